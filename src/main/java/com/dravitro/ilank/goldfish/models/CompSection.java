/*
 * Describes one competition section with its name, roll and sex, parsed from JSON singly or as an
 * array. A copy constructor duplicates the four field values into a new object.
 */
package com.dravitro.ilank.goldfish.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompSection extends BaseLine {
    public int section = 0;
    public String name = "";
    public int Rolls = 0;
    public String sex = "";

    public CompSection() {
        this.section = 0;
        this.name = "";
        this.Rolls = 0;
        this.sex = "";
    }

    /**
     * All four keys are required; a missing one throws JSONException.
     */
    public CompSection(JSONObject jsObj) throws JSONException {
        this.section = jsObj.getInt("section");
        this.name = jsObj.getString("name");
        this.Rolls = jsObj.getInt("Rolls");
        this.sex = jsObj.getString("sex");
    }

    public CompSection(CompSection sectionline) {
        this.section = sectionline.section;
        this.name = sectionline.name;
        this.Rolls = sectionline.Rolls;
        this.sex = sectionline.sex;
    }

    /**
     * Keeps the array's order; one bad element aborts the whole array.
     */
    public static CompSection[] initFromJsArray(JSONArray array) throws JSONException {
        CompSection[] sections = new CompSection[array.length()];

        for (int i = 0; i < array.length(); i++) {
            sections[i] = new CompSection(array.getJSONObject(i));
        }

        return sections;
    }
}
