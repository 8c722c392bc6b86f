/*
 * Describes a product shown as a slider item. Its image URL is built from access and code, and it
 * has a JSON form for saving.
 */
package com.dravitro.ilank.goldfish.models;

import android.graphics.Bitmap;

import com.dravitro.ilank.goldfish.enums.ProductKind;
import com.dravitro.ilank.goldfish.interfaces.SliderableItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements SliderableItem {

    public ProductKind kind;
    public String code;
    public int access;
    public String description;

    public Product(ProductKind kind, String code, int access, String description) {
        this.kind = kind;
        this.code = code;
        this.access = access;
        this.description = description;
    }

    public String getImgUrl() {
        return "http://www.4sport.co.il/cust/race/images/" + access + "/" + code;
    }

    /**
     * No bitmap is held here; the image is reached through getImgUrl instead.
     */
    public Bitmap getImage() { return null; }

    public String getImageDescription() { return description; }

    /**
     * Writes kind, code and access but leaves out description. On JSONException it returns null
     * instead of a partial object.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("kind", kind);
            obj.put("code", code);
            obj.put("access", access);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }
    /**
     * Entries follow the order of products, one put per product, including any null returned by
     * toJSONObject.
     */
    public static JSONArray toJSONArray(Product[] products) {
        JSONArray jsarray = new JSONArray();
        for (Product line : products) {
            jsarray.put(line.toJSONObject());
        }
        return jsarray;
    }
}
