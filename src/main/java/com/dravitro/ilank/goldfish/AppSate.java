/*
 * Enum of three states: creation, foreground and background.
 */
package com.dravitro.ilank.goldfish;

public enum AppSate {
    creation,
    foreground,
    background
}
