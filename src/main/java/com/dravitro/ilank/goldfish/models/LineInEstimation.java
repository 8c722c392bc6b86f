/*
 * Parses estimation rows from JSON and looks up the meters recorded for a given rolls and step
 * pair.
 */
package com.dravitro.ilank.goldfish.models;

import org.json.JSONException;
import org.json.JSONObject;

public class LineInEstimation  extends BaseLine {
    int     comp;
    int     Rolls;
    int     step;
    int     meters;

    public LineInEstimation(JSONObject jsnobject) throws JSONException {
        comp = jsnobject.getInt("comp");
        Rolls = jsnobject.getInt("Rolls");
        step = jsnobject.getInt("step");
        meters = jsnobject.getInt("meters");
    }

    /**
     * Scans the array in order and returns the meters of the first row whose Rolls and step both
     * match, or 0 when none does.
     */
    public static int getMetersFor(int rolls,int step,LineInEstimation[] estimations){
        for (LineInEstimation estimation : estimations){
            if(estimation.Rolls == rolls && estimation.step == step){
                return estimation.meters;
            }
        }
        return 0;
    }

}
