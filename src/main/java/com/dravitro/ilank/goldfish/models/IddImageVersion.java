/*
 * Reads an image identifier string and an integer version from a JSON object; both keys are
 * required.
 */
package com.dravitro.ilank.goldfish.models;

import org.json.JSONException;
import org.json.JSONObject;

public class IddImageVersion {
    public String idd;
    public int v;


    public IddImageVersion(JSONObject jsObj) throws JSONException {
        this.idd = jsObj.getString("idd");
        this.v = jsObj.getInt("v");
    }
}
