/*
 * Models one competition parsed from JSON, with integer flags where 1 means on, and derives dates,
 * images and registration links from its fields. initFromJsArray builds the rows, and setUnion
 * then links each row to the row its union value names through other, dropping the linked rows
 * from the returned array. setFieldsFromJson fills the fields in a fixed order, and the copy
 * constructor duplicates them while sharing the other reference. The date string, read as
 * day/month/two-digit year, feeds dateToMills, isRegistration, getYear and sortableDate.
 */
package com.dravitro.ilank.goldfish.models;

import android.graphics.Point;
import android.os.Build;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInMain extends BaseLine {

    public int     comp = 0;
    public String  description = "";
    public int     OnStart = 0;
    public String  DBname = "";
    public String  date = "";
    public int     showImages = 0;
    public int     showVideos = 0;
    public int     showPersonal = 0;
    public int     isTriathlon = 0;
    public int     T1_T2 = 0;
    public int     showLeaders = 0;
    /**
     * Unlike the other flags these default to 1, which they keep when no JSON is applied or
     * parsing stops before their keys.
     */
    public int     EbikeFirst = 1;
    public int     EswimFirst = 1;
    public int     SplitsPersonal = 0;
    public String  Field7 = "";
    public String  Type = "";
    public String  Field9 = "";
    public int     union = 0;
    public int     access = 0;
    public int     ShowMap = 0;
    public int     estimateFinishTime = 0;
    public int     v = 0;
    public int     showDiploama = 0;
    public int     diplomaX = 0;
    public int     diplomaY = 0;
    public int     diplomaFont = 0;
    public String  status = "";
    public String  website = "";
    public int     redirect = 0;
    public int     supportUnionRolls = 1;
    public String  swim = "swim";
    public String  bike = "bike";
    public String  run  = "run";
    public int     bikeLapsStyle = 0;
    public int     selfResults = 0;
    public int     virtual = 0;
    public boolean isSupportUnionRolls(){
        return supportUnionRolls == 1;
    }
    public boolean isTri(){
        return isTriathlon == 1;
    }
    public boolean hasT1T2(){
        return T1_T2 == 1;
    }
    public boolean isBikeLapsStyle(){
        return bikeLapsStyle == 1;
    }
    public boolean isSelfResults() {
        return selfResults == 1;
    }
    public boolean isVirtual() {
        return virtual == 1;
    }

    /**
     * Set by setUnion to the row whose comp equals this row's union; stays null when nothing links
     * it.
     */
    public LineInMain other = null;
    /**
     * Copies each field declared here one by one; other is shared rather than cloned, so both
     * copies point at the same linked row.
     */
    public LineInMain(LineInMain linein){
        comp = linein.comp;
        description = linein.description;
        OnStart = linein.OnStart;
        DBname = linein.DBname;
        date = linein.date;
        showImages = linein.showImages;
        showVideos = linein.showVideos;
        showPersonal = linein.showPersonal;
        isTriathlon = linein.isTriathlon;
        T1_T2 = linein.T1_T2;
        showLeaders = linein.showLeaders;
        EbikeFirst = linein.EbikeFirst;
        EswimFirst = linein.EswimFirst;
        SplitsPersonal = linein.SplitsPersonal;
        Field7 = linein.Field7;
        Type = linein.Type;
        Field9 = linein.Field9;
        union = linein.union;
        other = linein.other;
        access = linein.access;
        ShowMap = linein.ShowMap;
        estimateFinishTime = linein.estimateFinishTime;
        v = linein.v;
        showDiploama = linein.showDiploama;
        diplomaX = linein.diplomaX;
        diplomaY = linein.diplomaY;
        diplomaFont = linein.diplomaFont ;
        status = linein.status;
        website = linein.website;
        redirect = linein.redirect;
        supportUnionRolls = linein.supportUnionRolls;
        swim = linein.swim;
        bike = linein.bike;
        run  = linein.run;
        bikeLapsStyle = linein.bikeLapsStyle;
        selfResults = linein.selfResults;
        virtual = linein.virtual;
    }

    public LineInMain(){
    }

    /**
     * The boolean from setFieldsFromJson is ignored, so a missing or mistyped key leaves a partly
     * filled object instead of throwing.
     */
    public LineInMain(JSONObject jsnobject) {

        setFieldsFromJson(jsnobject);

    }

    /**
     * A non-object element makes getJSONObject throw, while a bad field inside an object only
     * leaves that row partly filled.
     */
    public static LineInMain[] initFromJsArray(JSONArray inarray) throws JSONException {

        LineInMain[] array = new LineInMain[inarray.length()];

        for (int i =0 ; i < inarray.length(); i++) {
            array[i] = new LineInMain(inarray.getJSONObject(i));
        }

        return array;
    }

    /**
     * Example: rows A{comp 10, union 20}, B{comp 20, union 0} and C{comp 30, union 0}. The first
     * pass sets A.other to B and records 20, and the second keeps only rows whose comp was not
     * recorded, so the result is [A, C]. A union value that matches no comp links nothing. The
     * input rows are changed in place.
     */
    public static LineInMain[] setUnion(LineInMain[] inarray){

        int cou = 0;
        LinkedList<LineInMain> lineInMains = new LinkedList<LineInMain>();
        // Holds every referenced comp value.
        LinkedList<Integer> comps = new LinkedList<Integer>();

        // If several rows share the referenced comp, each is recorded and the last one scanned
        // ends up in other.
        for (LineInMain line : inarray) {
            if (line.union > 0) {
                for (LineInMain secline : inarray) {
                    if (secline.comp == line.union) {
                        line.other = secline;
                        comps.add(secline.comp);
                    }
                }
            }
        }

        for (LineInMain line : inarray) {
            if(!comps.contains(line.comp)){
                lineInMains.add(line);
            }
        }

        LineInMain[] array = new LineInMain[lineInMains.size()];

        for(LineInMain line : lineInMains){
            array[cou] = line;
            cou++;
        }

        return array;

    }

    /**
     * Reads the keys in a fixed order and returns false at the first missing or mistyped one.
     * Fields read before it keep their new values, and the rest keep whatever they held before.
     */
    public boolean  setFieldsFromJson (JSONObject jsnobject){
        try {
            comp = jsnobject.getInt("comp");
            description = jsnobject.getString("description");
            OnStart = jsnobject.getInt("OnStart");
            DBname = jsnobject.getString("DBname");
            date = jsnobject.getString("date");
            showImages = jsnobject.getInt("showImages");
            showVideos = jsnobject.getInt("showVideos");
            showPersonal = jsnobject.getInt("showPersonal");
            isTriathlon =  jsnobject.getInt("isTriathlon");
            T1_T2 =  jsnobject.getInt("T1_T2");
            showLeaders = jsnobject.getInt("showLeaders");
            EbikeFirst  = jsnobject.getInt("EbikeFirst");
            EswimFirst = jsnobject.getInt("EswimFirst");
            SplitsPersonal = jsnobject.getInt("SplitsPersonal");
            Field7 = jsnobject.getString("Field7");
            Type = jsnobject.getString("Type");
            union = jsnobject.getInt("union");
            access = jsnobject.getInt("access");
            ShowMap =  jsnobject.getInt("ShowMap");
            estimateFinishTime = jsnobject.getInt("estimateFinishTime");
            v = jsnobject.getInt("v");
            showDiploama = jsnobject.getInt("showDiploama");
            diplomaX = jsnobject.getInt("diplomaX");
            diplomaY = jsnobject.getInt("diplomaY");
            diplomaFont = jsnobject.getInt("diplomaFont");
            status = jsnobject.getString("status");
            website = jsnobject.getString("website");
            redirect = jsnobject.getInt("redirect");
            // The JSON key is unionRolls, not the field name.
            supportUnionRolls = jsnobject.getInt("unionRolls");
            swim = jsnobject.getString("swim");
            bike = jsnobject.getString("bike");
            run =  jsnobject.getString("run");
            bikeLapsStyle =  jsnobject.getInt("bikeLapsStyle");
            selfResults = jsnobject.getInt("selfResults");
            virtual = jsnobject.getInt("virtual");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Point getDiplomaPoint(){
        return new Point(diplomaX,diplomaY);
    }

    public boolean isRegistration(){
        if(!(status.equals("registration")))
            return false;

        // Registration stays open only while the event's midnight is still in the future. Below
        // API level O, dateToMills gives 0, so this returns false there.
        return dateToMills() > System.currentTimeMillis();
    }

    public int getEventTypeImageResource(){
        // Any Type other than bike, tri or swim, including an empty one, falls back to the run
        // image.
        return switch (Type) {
            case "bike" -> R.mipmap.biketype;
            case "tri" -> R.mipmap.tritype;
            case "swim" -> R.mipmap.swimtype;
            default -> R.mipmap.runtype;
        };
    }

    /**
     * Returns null unless status is registration. With redirect 1 it returns the event's own
     * website; otherwise it builds a URL from comp and the app language.
     */
    public String getRegistrationUrl(){
        if(!(status.equals("registration")))
            return null;
        if(redirect == 1){
            return website;
        }else{
            return "https://www.4sport-live.com/registration/preHome2?event=" + comp + "&lan=" + SharedPreferencesManager.appLanguage;
        }

    }

    public long dateToMills(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needs API level O for java.time. The date is split as day/month/two-digit year, and
            // a shorter or non-numeric date throws. The year always gets 2000 added, so "5/3/24"
            // becomes day 5, month 3, year 2024, at midnight in a fixed zone.
            String dateParts[] = date.split("/");

            int day = Integer.parseInt(dateParts[0]);
            int month = Integer.parseInt(dateParts[1]);
            int year = Integer.parseInt(dateParts[2]) + 2000;

            return LocalDateTime.of(year, month, day, 0, 0).atZone(ZoneId.of("Asia/Jerusalem")).toInstant().toEpochMilli();

        }

        return  0;
    }

    public int getYear(){
        try {
            String dateParts[] = date.split("/");
            int res = Integer.parseInt(dateParts[2]);
            // A two-digit year above the current two-digit year is taken as 19xx, otherwise as
            // 20xx. With the current two-digit year 24, "95" gives 1995 and "24" gives 2024. Any
            // split or parse failure returns 0.
            if (res > Utils.getCurrenyYear() - 2000)
                res = res + 1900;
            else
                res = res + 2000;
            return res;
        }catch (Exception e){

        }
        return 0;
    }

    /**
     * Concatenates year, month and day, month and day padded to two digits, so "5/3/24" gives
     * "240305".
     */
    public String sortableDate(){
        // Throws when date has fewer than three parts; the year part is used unpadded, as written.
        String dateParts[] = date.split("/");
        return  dateParts[2] + String.format("%2s%2s", dateParts[1], dateParts[0]).replace(' ', '0');
    }

}
