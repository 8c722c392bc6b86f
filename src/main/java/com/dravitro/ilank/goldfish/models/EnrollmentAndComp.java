/*
 * Joins each enrollment line to a main competition line with the same comp, both parsed from one
 * JSON object holding lineInMain and lineInEnrollment arrays. The pairs carry a bitmap slot that
 * this class never assigns.
 */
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

    public EnrollmentAndComp(LineInEnrollment lineInEnrollment, LineInMain compline) {
        this.lineInEnrollment = lineInEnrollment;
        this.compline = compline;
    }

    public static EnrollmentAndComp[] instantiateArray(JSONObject jsObj) throws JSONException {
        JSONArray compArray = jsObj.getJSONArray("lineInMain");
        JSONArray enrollmentArray = jsObj.getJSONArray("lineInEnrollment");

        int compCnt = compArray.length();
        LineInMain[] compLines = new LineInMain[compCnt];
        int enrollmentCnt = enrollmentArray.length();
        LineInEnrollment[] enrollments = new LineInEnrollment[enrollmentCnt];

        for (int i = 0; i < compArray.length(); i++) {
            compLines[i] = new LineInMain(compArray.getJSONObject(i));
        }
        for (int i = 0; i < enrollmentArray.length(); i++) {
            enrollments[i] = new LineInEnrollment(enrollmentArray.getJSONObject(i));
        }

        LinkedList<EnrollmentAndComp> pairs = new LinkedList<>();
        for (int i = 0; i < enrollmentCnt; i++) {    // for each enrollment, pair it with the first competition of the same comp
            LineInEnrollment enrollment = enrollments[i];
            for (int j = 0; j < compCnt; j++) {
                LineInMain compline = compLines[j];
                if (compline.comp == enrollment.comp) {
                    pairs.add(new EnrollmentAndComp(enrollment, compline));
                    // Setting j to compCnt ends the inner loop, so only the first matching comp
                    // line is used. An enrollment with no match produces no pair, so the result
                    // can be shorter than the enrollment array. For example, comps [5, 7, 5] with
                    // enrollments of comp 5 and comp 9 yield one pair, holding the first comp-5
                    // line.
                    j = compCnt;
                }
            }
        }
        return pairs.toArray(new EnrollmentAndComp[pairs.size()]);
    }


}
