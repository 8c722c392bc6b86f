/*
 * Lets a splits graph adapter get a Context from its host.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface SplitsGraphAdapterInterface {
    Context getContext();
}
