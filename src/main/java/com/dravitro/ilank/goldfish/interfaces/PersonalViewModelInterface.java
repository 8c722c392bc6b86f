/*
 * Hooks a personal-view model calls on its host to refresh the selfie and split tables, broadcast
 * selfie changes and set the estimated finish time.
 */
package com.dravitro.ilank.goldfish.interfaces;

import com.dravitro.ilank.goldfish.models.LineInMain;

public interface PersonalViewModelInterface {
    void selfieImageAdded ();
    void sendSelfiesChangedBroadCast ();
    LineInMain getCompline();
    void setEstimateFinishTime(String time);
    void selfieTableDataChanged();
    void splitsTableDataChanged();
    void showSplitsGraphBtn();
}
