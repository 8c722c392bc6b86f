/*
 * Describes a selfie image by id, competition, participant number, description and name, with an
 * optional bitmap.
 */
package com.dravitro.ilank.goldfish.models;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieImg extends BaseLine implements Serializable {

    public int imgId;
    public int comp;
    public int number;
    public String description;
    public String name;
    public Bitmap bitmap;

    public SelfieImg(int imgId, int comp, int number, String description, String name, Bitmap bitmap) {
        this.imgId = imgId;
        this.comp = comp;
        this.number = number;
        this.description = description;
        this.name = name;
        this.bitmap = bitmap;
    }

    /**
     * Copies the metadata but not the bitmap, which stays null in the copy.
     */
    public SelfieImg(SelfieImg other){
        this.imgId = other.imgId;
        this.comp = other.comp;
        this.number = other.number;
        this.description = other.description;
        this.name = other.name;
    }

    /**
     * Parses the five metadata keys and throws if any of them is missing; bitmap is left null.
     */
    public SelfieImg(JSONObject jsnobject) throws JSONException {
        imgId = jsnobject.getInt("imgId");
        comp = jsnobject.getInt("comp");
        number = jsnobject.getInt("number");
        description = jsnobject.getString("description");
        name = jsnobject.getString("name");
    }


}
