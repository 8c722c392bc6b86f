/*
 * Host callbacks for row and image taps in a leaders list.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface LeadersAdapterInteface {
    void cellClicked(int position);
    void imgClicked(int position);
    Context getContext();
}
