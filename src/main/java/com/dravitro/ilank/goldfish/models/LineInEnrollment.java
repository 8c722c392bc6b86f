/*
 * Holds one participant's registration and result, parsed leniently from server JSON or seeded
 * from a NarrowParticipant. Parsing runs in stages: SectionName, then a block of required keys
 * with optional ones folded in, then the splits array, then CompDate and compName. A missing
 * required key sets parsingSuccess to false and stops parsing. Helper methods derive display
 * values such as the personal result time, the club label and localized sex text.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Culculator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInEnrollment extends BaseLine {
    public int comp = 0;
    public int number = 0;
    public String chip = "";
    public int SectionPlace = 0;
    public int RollPlaceSex = 0;
    public String Fname = "";
    public String Pname = "";
    public int Rolls = 0;
    public String sex = "";
    public String birth = "";
    public String unfit = "";
    public int section = 0;
    public String startTime = "";
    public String endTime = "";
    public String score = "";
    public String BstartTime = "";
    public String phone = "";
    public String Language = "";
    public String sectionName = "";
    public String img = "";
    public String club = "";
    public String video = "";
    public String Field41 = "";
    public String Field42 = "";
    public String rem = "";
    public int laps = 0;
    public int comments = 0;
    public String CompDate = "";
    public String compName = "";
    public int aguda = 0;
    public boolean isFavorite = false;
    /**
     * Stays true unless a required key in the main block is missing or mistyped. After such a
     * failure, fields parsed earlier keep their values and all later ones keep their defaults.
     */
    public boolean parsingSuccess = true;
    public String efresh = "";
    public String city = "";
    public String swim = "";
    public String bike = "";
    public String run = "";
    public String T1 = "";
    public String T2 = "";

    public int MainPlaceSex = 0;
    public int timeMinus = 0;
    /**
     * Null when the key is absent or its text is not the name of a TimeMinusType constant.
     */
    public TimeMinusType timeMinusType = null;
    public int haveSelfie = 0;

    /**
     * Stays null when the JSON has no splits array.
     */
    public LineInChipAllTimes[] splits;
    public String RollName = "";

    public LineInEnrollment() {
    }

    /**
     * Only five identity fields are copied. section and Rolls stay 0, so isReal returns false for
     * such an object.
     */
    public LineInEnrollment(NarrowParticipant narrowParticipant) {
        this.comp = narrowParticipant.comp;
        this.number = narrowParticipant.number;
        this.Fname = narrowParticipant.Fname;
        this.Pname = narrowParticipant.Pname;
        this.birth = narrowParticipant.birth;
    }

    public LineInEnrollment(JSONObject jso) {
        // A missing SectionName becomes an empty string and parsing continues.
        try {
            this.sectionName = jso.getString("SectionName");
        } catch (Exception nullJso) {
            try {
                this.sectionName = "";
            } catch (Exception e) {
                parsingSuccess = false;
                return;
            }
        }
        // These keys, plus video, are required. The first missing one jumps to the catch below,
        // which marks the parse as failed and skips the splits, CompDate and compName stages.
        try {
            this.comp = jso.getInt("comp");
            this.number = jso.getInt("number");
            this.chip = jso.getString("chip");
            this.SectionPlace = jso.getInt("SectionPlace");
            this.RollPlaceSex = jso.getInt("RollPlaceSex");
            this.Fname = jso.getString("Fname");
            this.Pname = jso.getString("Pname");
            this.Rolls = jso.getInt("Rolls");
            this.sex = jso.getString("sex");
            this.birth = jso.getString("birth");
            this.unfit = jso.getString("unfit");
            this.section = jso.getInt("section");
            this.img = jso.getString("img");
            this.startTime = jso.getString("startTime");
            this.endTime = jso.getString("endTime");
            this.score = jso.getString("score");
            this.BstartTime = jso.getString("BstartTime");

            // Optional keys each have their own try and fall back to the field's default. phone is
            // read from the "mobile" key.
            try { this.phone = jso.getString("mobile"); } catch (Exception e) { this.phone = ""; }
            try { this.Language = jso.getString("Language"); } catch (Exception e) { this.Language = ""; }
            try { this.club = jso.getString("club"); } catch (Exception e) { this.club = ""; }
            // video has no try of its own, so its absence fails the whole parse like the required
            // keys above.
            this.video = jso.getString("video");
            try { this.Field41 = jso.getString("Field41"); } catch (Exception e) { this.Field41 = ""; }
            try { this.Field42 = jso.getString("Field42"); } catch (Exception e) { this.Field42 = ""; }
            try { this.aguda = jso.getInt("aguda"); } catch (Exception e) { this.aguda = 0; }
            try { this.rem = jso.getString("rem"); } catch (Exception e) { this.rem = ""; }
            try { this.laps = jso.getInt("laps"); } catch (Exception e) { this.laps = 0; }
            try { this.comments = jso.getInt("comments"); } catch (Exception e) { this.comments = 0; }
            try { this.city = jso.getString("city"); } catch (Exception e) { this.city = ""; }
            try { this.MainPlaceSex = jso.getInt("MainPlaceSex"); } catch (Exception e) { this.MainPlaceSex = 0; }
            try { this.timeMinus = jso.getInt("timeMinus"); } catch (Exception e) { this.timeMinus = 0; }
            // valueOf throws for an unknown name, which lands in the fallback to null.
            try { this.timeMinusType = TimeMinusType.valueOf(jso.getString("timeMinusType")); } catch (Exception e) { this.timeMinusType = null; }
            try { this.haveSelfie = jso.getInt("haveSelfie"); } catch (Exception e) { this.haveSelfie = 0; }

        } catch (Exception ec) {
            this.parsingSuccess = false;
            return;
        }

        // The array slots are allocated first. A bad element stops the loop and leaves its slot
        // and all later slots null, while splits itself stays set.
        try {
            JSONArray splitsArray = jso.getJSONArray("splits");
            this.splits = new LineInChipAllTimes[splitsArray.length()];
            for (int i = 0; i < splitsArray.length(); i++) {
                this.splits[i] = new LineInChipAllTimes(splitsArray.getJSONObject(i));
            }
        } catch (Exception e2) {}

        // CompDate and compName are optional and default to empty strings.
        try {
            this.CompDate = jso.getString("CompDate");
        } catch (Exception nullJso) {
            try {
                this.CompDate = "";
            } catch (Exception e) {
                parsingSuccess = false;
                return;
            }
        }
        try {
            this.compName = jso.getString("compName");
        } catch (Exception nullJso) {
            try {
                this.compName = "";
            } catch (Exception e) {
                parsingSuccess = false;
            }
        }
    }

    /**
     * Each element becomes an object even when its parse failed, so failed entries stay in the
     * array with parsingSuccess false.
     */
    public static LineInEnrollment[] initFromJsArray(JSONArray array) throws JSONException {
        LineInEnrollment[] tr = new LineInEnrollment[array.length()];

        for (int i = 0; i < array.length(); i++) {
            tr[i] = new LineInEnrollment(array.getJSONObject(i));
        }

        return tr;
    }

    public boolean isUnfit() {
        // Needs an exact, case-sensitive match with "True"; "true" or an empty string gives false.
        return unfit.equals("True");
    }

    public String personalRes() {
        // Elapsed time between BstartTime and endTime from Culculator.sandwich. It falls back to
        // score when that result is empty.
        String time = Culculator.sandwich(this.BstartTime, this.endTime);
        if (time.equals("")){
            time = this.score;
        }
        return time;
    }

    /**
     * All four ids must be positive, so a default-constructed object or one built from a
     * NarrowParticipant fails.
     */
    public boolean isReal() {
        return ((number > 0) && (comp > 0) && (section > 0) && (Rolls > 0));
    }

    public String getTextForClubLabel() {
        // Prefers club and shows city only when club is empty.
        return (club.isEmpty()) ? city : club;
    }

    public boolean havePodium() {
        // True only for places 1 to 3.
        return ((SectionPlace > 0) && (SectionPlace < 4));
    }

    public String getFullNAme() {
        // Pname comes first, separated from Fname by one space.
        return Pname + " " + Fname;
    }

    public boolean isHaveSelfie() {
        return  haveSelfie == 1 ? true : false;
    }

    /**
     * Only "M" selects the men's label. Any other value, including an empty one, gets the women's
     * label, in Hebrew or English according to the app setting.
     */
    public String getSexDescription() {
        if (SharedPreferencesManager.isHebrew()) {
            return (sex.equals("M")) ? "גברים" : "נשים";
        } else {
            return (sex.equals("M")) ? "Men" : "Female";
        }
    }
}
