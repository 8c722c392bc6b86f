/*
 * Pairs a competition and entry number with start and end times, and scores the pair only when
 * both times are present.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.utils.Culculator;

public class VirtualResult {

    public int comp;
    public int number;
    public String startTime;

    public VirtualResult(int comp, int number, String startTime, String endTime) {
        this.comp = comp;
        this.number = number;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String endTime;

    public String score() {
        if (startTime == null || endTime == null) return null;
        // The result comes from Culculator.sandwich applied to both times.
        return Culculator.sandwich(startTime, endTime);
    }
}
