/*
 * Holds the signed-in user's profile as one shared instance whose fields mirror values stored
 * through SharedPreferencesManager. factory builds that instance lazily, and the private
 * constructor reloads every field from storage. Each setter updates its field and writes it to
 * storage at once, so memory and storage stay in step. setData fills the profile from a JSON
 * object through those setters, while the token is set on its own with setToken. clear wipes the
 * profile fields, their stored keys and the second-name prompt marker.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private static User shared;

    /**
     * Lazily creates the single instance without synchronization, so the first call should come
     * from one thread.
     */
    public static User factory() {
        if (shared == null) shared = new User();
        return shared;
    }
    /**
     * Plain string concatenation, so a missing name shows up as the text "null", for example "Dana
     * null".
     */
    public String fullName() {
        return first_name+" "+last_name;
    }

    /**
     * Constant names double as the storage keys and as the JSON field names read by setData.
     */
    public enum Keys {
        token,
        id,
        is_superuser,
        username,
        first_name,
        last_name,
        email,
        is_staff,
        is_active,
        birth,
        idd,
        club,
        aguda,
        first_name2,
        last_name2;

        /**
         * The token is stored under this separate key, not under the name of the token constant.
         */
        public static String tokenAuthName = "tokenAuth";
    } ;

    private String token;
    private Integer id;
    private Boolean is_superuser;
    private String username;
    private String first_name;
    private String last_name;
    private String email;
    private Boolean is_staff;
    private Boolean is_active;
    private Integer birth;
    private String idd;
    private String club;
    private Integer aguda;
    private String first_name2;
    private String last_name2;

    /**
     * Private so instances come only from factory; it restores the last values written by the
     * setters, or whatever the manager returns for keys never written.
     */
    private User() {
        token = SharedPreferencesManager.getString(Keys.tokenAuthName);
        id = SharedPreferencesManager.getInt(Keys.id.name());
        is_superuser = SharedPreferencesManager.getBool(Keys.is_superuser.name());
        username = SharedPreferencesManager.getString(Keys.username.name());
        first_name = SharedPreferencesManager.getString(Keys.first_name.name());
        last_name = SharedPreferencesManager.getString(Keys.last_name.name());
        email = SharedPreferencesManager.getString(Keys.email.name());
        is_staff = SharedPreferencesManager.getBool(Keys.is_staff.name());
        is_active = SharedPreferencesManager.getBool(Keys.is_active.name());
        birth = SharedPreferencesManager.getInt(Keys.birth.name());
        idd = SharedPreferencesManager.getString(Keys.idd.name());
        club = SharedPreferencesManager.getString(Keys.club.name());
        aguda = SharedPreferencesManager.getInt(Keys.aguda.name());
        first_name2 = SharedPreferencesManager.getString(Keys.first_name2.name());
        last_name2 = SharedPreferencesManager.getString(Keys.last_name2.name());
    }

    /**
     * Each getter throws JSONException if its key is missing or has the wrong type; setters called
     * before that point have already updated and stored their values. The token is not read here.
     */
    public void setData(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getInt(Keys.id.name()));
        setIs_superuser(jsonObject.getBoolean(Keys.is_superuser.name()));
        setUsername(jsonObject.getString(Keys.username.name()));
        setFirst_name(jsonObject.getString(Keys.first_name.name()));
        setLast_name(jsonObject.getString(Keys.last_name.name()));
        setEmail(jsonObject.getString(Keys.email.name()));
        setIs_staff(jsonObject.getBoolean(Keys.is_staff.name()));
        setIs_active(jsonObject.getBoolean(Keys.is_active.name()));
        setBirth(jsonObject.getInt(Keys.birth.name()));
        setIdd(jsonObject.getString(Keys.idd.name()));
        setClub(jsonObject.getString(Keys.club.name()));
        setAguda(jsonObject.getInt(Keys.aguda.name()));
        setFirst_name2(jsonObject.getString(Keys.first_name2.name()));
        setLast_name2(jsonObject.getString(Keys.last_name2.name()));

    }

    /**
     * Both the token and the first name are required; after clear the first name is null, so this
     * returns false even though the token is kept.
     */
    public boolean isLogedIn() {
        return token != null && first_name != null;
    }

    public String getToken() {
        return token;
    }

    /**
     * Unboxes the stored Integer, so id must be set before this is called.
     */
    public int getId() {
        return id;
    }

    public Boolean getIs_superuser() {
        return is_superuser;
    }

    public String getUsername() {
        return username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getIs_staff() {
        return is_staff;
    }

    public Boolean getIs_active() {
        return is_active;
    }

    public Integer getBirth() {
        return birth;
    }

    public String getIdd() {
        // For example "000123" becomes "123", and "000" becomes an empty string.
        if (idd == null) return idd;
        return StringUtils.stripStart(idd, "0");
    }

    public String getClub() {
        return club;
    }

    public Integer getAguda() {
        return aguda;
    }

    public String getFirst_name2() {
        return first_name2;
    }

    public String getLast_name2() {
        return last_name2;
    }

    public void setToken(String token) {
        this.token = token;
        SharedPreferencesManager.putString(Keys.tokenAuthName, token);
    }

    public void setId(int id) {
        this.id = id;
        SharedPreferencesManager.putInt(Keys.id.name(), id);
    }

    public void setIs_superuser(boolean is_superuser) {
        this.is_superuser = is_superuser;
        SharedPreferencesManager.putBool(Keys.is_superuser.name(), is_superuser);
    }

    public void setUsername(String username) {
        this.username = username;
        SharedPreferencesManager.putString(Keys.username.name(), username);
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
        SharedPreferencesManager.putString(Keys.first_name.name(), first_name);
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
        SharedPreferencesManager.putString(Keys.last_name.name(), last_name);
    }

    public void setEmail(String email) {
        this.email = email;
        SharedPreferencesManager.putString(Keys.email.name(), email);
    }

    public void setIs_staff(boolean is_staff) {
        this.is_staff = is_staff;
        SharedPreferencesManager.putBool(Keys.is_staff.name(), is_staff);
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
        SharedPreferencesManager.putBool(Keys.is_active.name(), is_active);
    }

    public void setBirth(int birth) {
        this.birth = birth;
        SharedPreferencesManager.putInt(Keys.birth.name(), birth);
    }

    public void setIdd(String idd) {
        this.idd = idd;
        SharedPreferencesManager.putString(Keys.idd.name(), idd);
    }

    public void setClub(String club) {
        this.club = club;
        SharedPreferencesManager.putString(Keys.club.name(), club);
    }

    public void setAguda(int aguda) {
        this.aguda = aguda;
        SharedPreferencesManager.putInt(Keys.aguda.name(), aguda);
    }

    public void setFirst_name2(String first_name2) {
        this.first_name2 = first_name2;
        SharedPreferencesManager.putString(Keys.first_name2.name(), first_name2);
    }

    public void setLast_name2(String last_name2) {
        this.last_name2 = last_name2;
        SharedPreferencesManager.putString(Keys.last_name2.name(), last_name2);
    }

    /**
     * Both parts must be non-null and non-empty; the null checks come first so isEmpty is never
     * called on null.
     */
    public boolean haveSecondName() {
        return last_name2 != null && first_name2 != null && !last_name2.isEmpty() && !first_name2.isEmpty();
    }

    public int getImageV() {
        // Stored under its own key, so clear does not delete it; clear resets it to 0 through
        // setImageV instead.
        Integer imageV = SharedPreferencesManager.getInt("getImageV");
        return imageV == null ? 0 : imageV;
    }

    public void setImageV(int imageV) {
        SharedPreferencesManager.putInt("getImageV", imageV);
    }

    /**
     * The token field and its tokenAuth entry are not touched here; only the keys named by the
     * enum constants are deleted.
     */
    public void clear() {
        id = null;
        is_superuser = null;
        username = null;
        first_name = null;
        last_name = null;
        email = null;
        is_staff = null;
        is_active = null;
        birth = null;
        idd = null;
        club = null;
        aguda = null;
        first_name2 = null;
        last_name2 = null;
        for (Keys k : Keys.values()) {
            SharedPreferencesManager.deleteKey(k.name());
        }
        // Deleting the marker lets askedForSecondName report false once more for the next user.
        SharedPreferencesManager.deleteKey("askedForSecondName");
        setImageV(0);
    }

    public void updateUserDetails(Map<String, String> params) {
        try {
            // A missing "aguda" entry or non-numeric text throws NumberFormatException, which is
            // swallowed, so aguda keeps its previous value.
            setAguda(Integer.parseInt(params.get("aguda")));
        } catch (Exception e) {

        }
    }

    /**
     * Reading has a side effect: the first call records the marker and returns false, and later
     * calls return true until clear removes the marker.
     */
    public boolean askedForSecondName() {
        if (SharedPreferencesManager.getString("askedForSecondName") != null) return true;
        SharedPreferencesManager.putString("askedForSecondName", "alreadyAsked");
        return false;
    }

    public Boolean isEnglishName() {
        // Returns null rather than false when either name is unknown, so callers must handle three
        // outcomes.
        if (first_name == null || last_name == null) return null;
        return Utils.isAlphaNumeric(first_name, false) && Utils.isAlphaNumeric(last_name, false);
    }
}
