/*
 * Host callbacks for a sign-up field row: text edits by position, plus the current DetailState.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

import com.dravitro.ilank.goldfish.enums.DetailState;

public interface SignUpFieldInterface {
    Context getContext();
    void valueEdited(int position, String text);
    DetailState getState();
}
