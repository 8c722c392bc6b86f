package com.dravitro.ilank.goldfish.enums;

public enum RaceState {
    runing,
    stoping;

    /**
     * Returns the button action for the next tap, so a race that is running shows "STOP".
     */
    public String getDescription() {
        return this == RaceState.runing ? "STOP" : "START";
    }
}
