package com.dravitro.ilank.goldfish.models;

import android.graphics.Bitmap;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentAndComp extends BaseLine {
    public LineInEnrollment lineInEnrollment;
    public LineInMain compline;
    public Bitmap bitmap;

    public EnrollmentAndComp(LineInEnrollment ife, LineInMain icm) {
        lineInEnrollment = ife;
        compline = icm;
    }

    /**
     * Requires both "lineInMain" and "lineInEnrollment" arrays; a missing one throws
     * JSONException.
     */
    public static EnrollmentAndComp[] instantiateArray(JSONObject jsObj) throws JSONException {
        JSONArray jsarray = jsObj.getJSONArray("lineInMain");
        JSONArray rarray = jsObj.getJSONArray("lineInEnrollment");

        int compCnt = jsarray.length();
        LineInMain[] compLines = new LineInMain[compCnt];
        int rcnt = rarray.length();
        LineInEnrollment[] rollLines = new LineInEnrollment[rcnt];

        for (int i = 0; i < jsarray.length(); i++) {
            compLines[i] = new LineInMain(jsarray.getJSONObject(i));
        }
        for (int i = 0; i < rarray.length(); i++) {
            rollLines[i] = new LineInEnrollment(rarray.getJSONObject(i));
        }

        LinkedList<EnrollmentAndComp> ll = new LinkedList<>();
        // Enrollments with no matching comp are dropped, so the result can be shorter than the
        // enrollment list and may be empty.
        for (int i = 0; i < rcnt; i++) {    // for each enrollment, pair it with the first competition of the same comp
            LineInEnrollment rl = rollLines[i];
            for (int j = 0; j < compCnt; j++) {
                LineInMain compline = compLines[j];
                if (compline.comp == rl.comp) {
                    ll.add(new EnrollmentAndComp(rl, compline));
                    // Pushes j past the bound to end the inner loop, so only the first matching
                    // comp line is used.
                    j = compCnt;
                }
            }
        }
        // Keeps the enrollment order from the JSON.
        return ll.toArray(new EnrollmentAndComp[ll.size()]);
    }


}
