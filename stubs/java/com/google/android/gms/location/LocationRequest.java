/*
 * Stand-in for Play services' LocationRequest (Play services location needs the Play services app,
 * which Robolectric does not have). It only carries the settings the caller gives.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;
    long fastestInterval;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
