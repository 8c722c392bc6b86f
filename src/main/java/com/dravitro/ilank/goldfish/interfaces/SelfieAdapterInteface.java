package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface SelfieAdapterInteface {
    void imgClicked(int position);
    void trashClicked(int position);
    /**
     * The host decides whether the selfie with the given file name is owned, for example before
     * showing trash.
     */
    boolean issOwned(String fileName);
    Context getContext();
}
