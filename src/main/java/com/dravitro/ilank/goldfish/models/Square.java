/*
 * Represents one tile parsed from JSON, with an image URL that carries its version, a label chosen
 * by app language and a formatted date.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Square {

    public int squareId;
    public String dsecription;
    public Integer parentId = null;
    public String link = null;
    public String subTitle;
    public int redirect;
    public int visible;
    public String date;
    public int v;
    public String englishSubTitle;
    public Integer comp = null;
    public Integer organizer = null;

    /**
     * squareId, dsecription, redirect, visible and v are required and throw when missing. Every
     * other key is read inside its own try, so a missing value leaves that field at its default.
     */
    public Square(JSONObject jsnobject) throws JSONException {
        squareId = jsnobject.getInt("squareId");
        dsecription = jsnobject.getString("dsecription");
        try {
            parentId = jsnobject.getInt("parentId");
        }catch (Exception e){}
        try {
            link = jsnobject.getString("link");
            // A literal "null" string is stored as a real null.
            if(link.equals("null"))
                link = null;
        }catch (Exception e){}
        try {
            subTitle = jsnobject.getString("subTitle");
            // A value equal to its own key name is treated as absent; date and englishSubTitle
            // below follow the same rule.
            if(subTitle.equals("subTitle"))
                subTitle = null;
        }catch (Exception e){}
        redirect = jsnobject.getInt("redirect");
        visible = jsnobject.getInt("visible");
        try {
            date = jsnobject.getString("date");
            if(date.equals("date"))
                date = null;
        }catch (Exception e){}
        v = jsnobject.getInt("v");
        try {
            englishSubTitle = jsnobject.getString("englishSubTitle");
            if(englishSubTitle.equals("englishSubTitle"))
                englishSubTitle = null;
        } catch (Exception e){}
        try {
            // comp and organizer stay null when absent or not integers.
            comp = jsnobject.getInt("comp");
        } catch (Exception e){}
        try {
            organizer = jsnobject.getInt("organizer");
        } catch (Exception e){}
    }

    public static Square[] initFromJsArray(JSONArray inarray) throws JSONException {
        Square[] array = new Square[inarray.length()];
        for (int i = 0; i < inarray.length(); i++) {
            array[i] = new Square(inarray.getJSONObject(i));
        }
        return array;
    }

    public boolean isRedirecrt(){
        return redirect == 1;
    }

    public String getImageUrl() {
        // Including v makes the URL change whenever v changes.
        return "http://www.4sport.co.il/squares/" + squareId + ".png?v=" + v;
    }

    public String getRegistrationLabel(){
        // Hebrew selects subTitle and any other language englishSubTitle; either may be null.
        return (SharedPreferencesManager.isHebrew()) ? subTitle : englishSubTitle;
    }

    public String getDate(){
        // A null date gives an empty string without calling the formatter.
        if(date == null)
            return "";
        return Utils.mysqDateToMine(date);
    }
}
