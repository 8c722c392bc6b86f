/*
 * Describes one roll of a competition, parsed from JSON, and exposes its Rolls id and description
 * to a roll picker through RollsPickerViewItem. Static helpers build arrays from JSON and find a
 * roll by its id.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.interfaces.RollsPickerViewItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInComproll extends BaseLine implements RollsPickerViewItem {
    public int Rolls = 0;
    public String TimeStart = "";
    public String Description = "";
    public int ShowPersonal = 0;
    public int rollTypForSite = 0;

    public LineInComproll() {
    }

    /**
     * Every key is required, so any missing one throws JSONException. The lowercase "description"
     * key fills Description.
     */
    public LineInComproll(JSONObject jso) throws JSONException {
        this.Description = jso.getString("description");
        this.Rolls = jso.getInt("Rolls");
        this.TimeStart = jso.getString("TimeStart");
        this.ShowPersonal = jso.getInt("ShowPersonal");
        this.rollTypForSite = jso.getInt("rollTypForSite");
    }

    @Override
    public int valueForRollsPickerView() {
        return Rolls;
    }

    @Override
    public String Description() {
        return Description;
    }

    /**
     * Any positive rollTypForSite counts as membership in a union roll; zero or a negative value
     * does not.
     */
    public boolean belongToUnionRoll() {
        return rollTypForSite > 0;
    }

    public static LineInComproll[] initFromJsArray(JSONArray jsonArray) throws JSONException {
        LineInComproll[] lines = new LineInComproll[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            lines[i] = new LineInComproll(jsonArray.getJSONObject(i));
        }

        return lines;
    }

    /**
     * Returns the first roll whose Rolls equals rollID, or null for a null array or no match.
     */
    public static LineInComproll getCompRollLine(LineInComproll[] rolls, int rollID) {
        if (rolls == null) return null;

        for (LineInComproll r:rolls) {
            if (r.Rolls == rollID) return r;
        }

        return null;
    }

}
