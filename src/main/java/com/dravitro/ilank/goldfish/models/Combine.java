/*
 * Groups four arrays of race data: main lines, roll lines, sections and union rolls. Instances
 * come either from ready arrays or from one JSON object, whose arrays are each parsed by their
 * type's initFromJsArray.
 */
package com.dravitro.ilank.goldfish.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Combine extends BaseLine {

    public LineInMain[] lineInMain;

    public LineInComproll[] lineInComprolls;

    public CompSection[] compSections;
    public UnionRoll[] unionRolls;



    public Combine(LineInMain[] lineInMain, LineInComproll[] lineInComprolls, CompSection[] compSections, UnionRoll[] unionRolls) {
        this.lineInMain = lineInMain;
        this.lineInComprolls = lineInComprolls;
        this.compSections = compSections;
        this.unionRolls = unionRolls;

    }

    /**
     * The JSON keys are singular (lineInComproll, compSection, unionRoll), unlike the field names.
     * A missing key or a bad element throws JSONException and no object is built.
     */
    public Combine(JSONObject jso) throws JSONException {
        this.lineInMain = LineInMain.initFromJsArray(jso.getJSONArray("lineInMain"));
        this.lineInComprolls = LineInComproll.initFromJsArray(jso.getJSONArray("lineInComproll"));
        this.compSections = CompSection.initFromJsArray(jso.getJSONArray("compSection"));
        this.unionRolls = UnionRoll.initFromJsArray(jso.getJSONArray("unionRoll"));
    }

}
