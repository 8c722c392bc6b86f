/*
 * Host callback for row taps in a history list, plus its Context.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface HistoryAdapterInterface {
    Context getContext();
    void cellClicked(int position);
}
