/*
 * Holds a Volley response string together with a VolleyError as one package-visible value.
 */
package com.dravitro.ilank.goldfish.repositories;

import com.android.volley.VolleyError;

public class VolleyResponse {
    String response;
    VolleyError error;

    public VolleyResponse(String response, VolleyError error) {
        this.response = response;
        this.error = error;
    }
}
