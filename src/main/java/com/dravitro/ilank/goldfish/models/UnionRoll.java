/*
 * Parses from JSON a group of rolls sharing one description and roll type, each roll becoming a
 * LineInComproll, and exposes the type and description to a picker.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.interfaces.RollsPickerViewItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionRoll extends  BaseLine  implements RollsPickerViewItem {

    public String Description;
    public int    rollType;
    public  LineInComproll[] lineInComproll;

    public static UnionRoll[] initFromJsArray(JSONArray jsonArray)  throws JSONException  {

        UnionRoll[] unionRolls = new UnionRoll[jsonArray.length()];

        for (int i = 0 ; i < jsonArray.length(); i++){
            unionRolls[i] = new UnionRoll(jsonArray.getJSONObject(i));
        }
        return unionRolls;
    }

    /**
     * Reads the keys description, RollType and rolls; a missing key or a non-object roll throws.
     */
    public UnionRoll(JSONObject json) throws JSONException {

        Description = json.getString("description");
        rollType = json.getInt("RollType");
        JSONArray jsonArray =json.getJSONArray("rolls");

        lineInComproll = new LineInComproll[jsonArray.length()];

        for (int i = 0 ; i < jsonArray.length(); i++){
            lineInComproll[i] = new LineInComproll(jsonArray.getJSONObject(i));
        }

    }

    /**
     * The picker value is the roll type.
     */
    public int valueForRollsPickerView() { return rollType; }

    public String Description() { return Description; }

    /**
     * Returns the first entry whose rollType matches, or null when none does or the array itself
     * is null.
     */
    public static UnionRoll getUnionRoll(UnionRoll[] unionrolls, int rolltype) {
        if (unionrolls == null) return null;
        for (UnionRoll unionRoll : unionrolls)
            if (unionRoll.rollType == rolltype)
                return unionRoll;
        return null;
    }
}
