/*
 * The two modes a detail screen can be in: registration or modifing.
 */
package com.dravitro.ilank.goldfish.enums;

public enum DetailState {
    registration,
    modifing;
}
