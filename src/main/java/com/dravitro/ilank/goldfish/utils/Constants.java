/*
 * Holds one shared int constant, FINISH_ACTIVITY, with the value -1.
 */
package com.dravitro.ilank.goldfish.utils;

public class Constants {
    public static final int FINISH_ACTIVITY = -1;
}
