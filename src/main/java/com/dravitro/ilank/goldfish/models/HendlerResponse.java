/*
 * Pairs an arbitrary result object with an integer error code in one returned value.
 */
package com.dravitro.ilank.goldfish.models;

public final class HendlerResponse {
    public Object data;
    public int errorCode;

    public HendlerResponse(Object data, int errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }
}
