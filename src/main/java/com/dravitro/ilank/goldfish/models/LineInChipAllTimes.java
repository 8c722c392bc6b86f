/*
 * Holds one timing record for a chip at a step, either from JSON or set directly, and formats its
 * distance. The constructors fill only some fields; raceTime, israelTime, legTime and meters keep
 * their defaults until other code assigns them.
 */
package com.dravitro.ilank.goldfish.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInChipAllTimes extends BaseLine {

    public String chipNumber = "";
    public int Step = 0;
    public String stepName = "";
    public String Time = "";
    public String triPlaces = "";
    public String raceTime = "";
    public String israelTime = "";
    public String legTime = "";
    public int meters = -1;

    public LineInChipAllTimes() {

    }

    public LineInChipAllTimes(String chipNumber, int step, String stepName, String time) {
        this.chipNumber = chipNumber;
        this.Step = step;
        this.stepName = stepName;
        this.Time = time;
    }

    /**
     * Each key is read in its own try, so a missing key leaves only that field at its default.
     * stepName comes from "description" and triPlaces from "competition".
     */
    public LineInChipAllTimes(JSONObject jsObj) {
        try { this.Time = jsObj.getString("Time"); } catch (Exception e) {}
        try { this.Step = jsObj.getInt("Step"); } catch (Exception e) {}
        try { this.chipNumber = jsObj.getString("chipNumber"); } catch (Exception e) {}
        try { this.stepName = jsObj.getString("description"); } catch (Exception e) {}
        try { this.triPlaces = jsObj.getString("competition"); } catch (Exception e) {}

    }

    public static LineInChipAllTimes[] initFromJsArray(JSONArray array) throws JSONException {
        LineInChipAllTimes[] tr = new LineInChipAllTimes[array.length()];

        for (int i = 0; i < array.length(); i++) {
            tr[i] = new LineInChipAllTimes(array.getJSONObject(i));
        }

        return tr;
    }

    public String getDistanceText() {
        // meters starts at -1, which yields null here; a value of 21097 would give "21.097K".
        if (meters < 0) {
            return null;
        }
        return (meters/1000f + "K").replace(".0K", "K");
    }


}
