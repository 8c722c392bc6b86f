/*
 * Pairs a year with a count, one point of a distribution over years.
 */
package com.dravitro.ilank.goldfish.models;

public class TimeDistribution {

    public int year;

    public int count;

    public TimeDistribution(int year, int count) {
        this.year = year;
        this.count = count;
    }

}
