package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface SelfieAdapterInteface {
    void imgClicked(int position);
    void trashClicked(int position);
    /**
     * The host decides whether the given runner owns an item, for example before showing trash.
     */
    boolean issOwned(String runnerId);
    Context getContext();
}
