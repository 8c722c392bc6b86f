/*
 * Records a timestamped position for a participant by comp, number and siduri, and measures the
 * distance between two records.
 */
package com.dravitro.ilank.goldfish.models;

import android.location.Location;

public class GpsLocation {
    int comp;
    int number;
    int siduri;
    double latitude;
    double longitude;
    long timeStamp;

    public GpsLocation(int siduri, int comp, int number, double latitude, double longitude, long timeStamp) {
        this.siduri = siduri;
        this.comp = comp;
        this.number = number;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStamp = timeStamp;
    }

    /**
     * distanceBetween writes metres into results[0]; dividing by 1000 returns kilometres, so 2500
     * m gives 2.5.
     */
    public double distance(GpsLocation gl) {
        float[] results = new float[1];
        Location.distanceBetween(this.latitude, this.longitude, gl.latitude, gl.longitude, results);
        return results[0]/1000;
    }
}
