/*
 * Host callbacks for a cart list's row and trash taps, plus a Context.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface CartAdapterInterface {

    void trashClicked (int position);
    Context getContext();
    void cellClicked(int position);
}
