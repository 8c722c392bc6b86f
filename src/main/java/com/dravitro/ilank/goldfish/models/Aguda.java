/*
 * Holds one aguda entry parsed from JSON and builds arrays of them. Looks an entry up by number in
 * the shared MyApplication.agudaTti collection, which must already be loaded for a lookup to find
 * anything.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aguda {

    public int aguda;
    public String name;

    public Aguda(JSONObject jsObj) throws JSONException {
        this.aguda = jsObj.getInt("aguda");
        this.name = jsObj.getString("name");
    }

    public static Aguda[] initFromJsArray(JSONArray array) throws JSONException {
        Aguda[] agudas = new Aguda[array.length()];

        for (int i = 0; i < array.length(); i++) {
            agudas[i] = new Aguda(array.getJSONObject(i));
        }

        return agudas;
    }

    /**
     * Scans agudaTti in order and returns the first entry whose aguda equals the number. Null
     * input, an unloaded collection or no match all give null.
     */
    public static Aguda getAgudaByNumber(Integer agudaNumber) {
        if (agudaNumber == null) {
            return null;
        }
        if (MyApplication.agudaTti == null) {
            return null;
        }
        for (Aguda item:MyApplication.agudaTti) {
            if (item.aguda == agudaNumber) {
                return item;
            }
        }
        return null;

    }

}
