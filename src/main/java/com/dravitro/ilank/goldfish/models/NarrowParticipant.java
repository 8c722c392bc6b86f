/*
 * Holds a participant's competition, number, names and birth value parsed from JSON, and builds
 * arrays of them from a JSON array.
 */
package com.dravitro.ilank.goldfish.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NarrowParticipant {

    public int comp;
    public int number;
    public String Fname;
    public String Pname;
    public String birth;

    public NarrowParticipant(JSONObject jsnobject) throws JSONException {
        comp = jsnobject.getInt("comp");
        number = jsnobject.getInt("number");
        Fname = jsnobject.getString("Fname");
        Pname = jsnobject.getString("Pname");
        birth = jsnobject.getString("birth");
    }

    /**
     * Puts Pname before Fname, with one space between them.
     */
    public String fullName(){
        return Pname + " " + Fname;
    }

    /**
     * Any element that is not an object or lacks one of the five keys makes the whole call throw.
     */
    public static NarrowParticipant[] initFromJsArray(JSONArray inarray) throws JSONException {

        NarrowParticipant[] array = new NarrowParticipant[inarray.length()];

        for (int i =0 ; i < inarray.length(); i++) {
            array[i] = new NarrowParticipant(inarray.getJSONObject(i));
        }

        return array;
    }
}
