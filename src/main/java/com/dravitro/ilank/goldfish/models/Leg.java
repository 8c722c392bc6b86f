/*
 * Describes the stretch between two split records. Elapsed time comes from Culculator.sandwich,
 * distance is the difference of their meters, and the average speed is computed once in the
 * constructor.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.utils.Culculator;

public class Leg {
    public LineInChipAllTimes begin;
    public LineInChipAllTimes end;

    public float kmh = 0;
    public String time;
    public int meters;
    public LegQuality quality = LegQuality.regular;

    public enum LegQuality {fastets, regular, slower}
    public Leg(LineInChipAllTimes b, LineInChipAllTimes e) {
        this.begin = b; this.end = e;
        this.time = Culculator.sandwich(begin.Time, end.Time);
        this.meters = end.meters - begin.meters;

        this.culcFrequency();
    }

    public String distanceDescription() {
        // Distance in kilometres with a trailing ".0" dropped, e.g. 10000 gives "10K" and
        // 2500 gives "2.5K".
        return (meters/1000f + "K").replace(".0K", "K");
    }

    public String frequencyDescripyion() {
        return String.format("%.2f", kmh) + " km/h";

    }

    /**
     * Converts the time string to hours through StringToMills6; for example, 10000 m over
     * 3,000,000 ms (0.8333 h) gives 12 km/h. A zero duration yields an infinite or NaN speed under
     * float division.
     */
    private void culcFrequency() {
        float hours = Culculator.StringToMills6(time) / 3600000f;
        kmh = ((float)meters/1000) / hours ;
    }



}
