/*
 * Host hooks that a virtual race view model drives. They cover starting and stopping location
 * service, the map and upload buttons, locking and shaking, animation, the upload prompt, and the
 * clock, result and distance labels. They also cover alerts and opening a personal screen for an
 * enrollment line.
 */
package com.dravitro.ilank.goldfish.interfaces;

import com.dravitro.ilank.goldfish.enums.RaceState;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;

public interface VirtualViewModelDelegate {

    void startLocationService();
    void stopLocationService();

    void showMapBtn();
    void hideMapBtn();

    void lock();
    void unlock();
    void shakeLock();

    void askUserForUploadResult();
    void stopAnimate();
    void startAnimate();

    void setUploadBtnUI(boolean isHidden);
    void updateStartBtnUI(RaceState raceState);
    void upateResultLabel(String result);
    void setClockLabel(String clock);
    void displayAlert(String title, String message);
    void updateDistanceLabel(Double distance);
    void pushPersonal(LineInEnrollment line);
}
