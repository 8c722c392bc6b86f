/*
 * Two timer callbacks: a regular tick and a separate sync tick.
 */
package com.dravitro.ilank.goldfish.interfaces;

public interface TimerManagerDelegate {

    void syncTick();
    void tick();
}
