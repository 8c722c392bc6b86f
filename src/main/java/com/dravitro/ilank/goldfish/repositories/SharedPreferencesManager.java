/*
 * Keeps app settings in one private SharedPreferences file named by MYPREFERENCE, reopened from
 * MyApplication.factory()'s context on every call, with helpers for a token, a language code and
 * generic string, int and boolean keys. The static appLanguage mirrors the stored code: persistLan
 * and readLan write it, while isHebrew and toggleLan read it. Writes use apply(), so the in-memory
 * store changes at once and the disk write follows in the background.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitro.ilank.goldfish.MyApplication;

public class SharedPreferencesManager {

    /**
     * The generic helpers below share this file, so putString or deleteKey called with "token" or
     * "lan" touch these same entries.
     */
    private static String KEY_TOKEN = "token";
    private static String KEY_LAN = "lan";
    private static String MYPREFERENCE = "MYPREFERENCE";

    /**
     * Stays "H" until readLan or persistLan runs, even if the store holds another code.
     */
    public static String appLanguage = "H";

    /**
     * True only for the exact code "H"; "E" or any other value gives false.
     */
    public static Boolean isHebrew() {
        return appLanguage.equals("H");
    }

    /********************************************/
    /*                  Token                   */
    /********************************************/

    public static void persistToken(String token) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }

    public static String readTokenFromStore() {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString(KEY_TOKEN, null);
    }

    /********************************************/
    /*                   Lan                    */
    /********************************************/

    public static void persistLan(String lan) {
        // Set before writing so isHebrew and toggleLan see the new code without waiting for the
        // store.
        SharedPreferencesManager.appLanguage = lan;
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAN, lan);
        editor.apply();
    }

    public static void toggleLan() {
        // Any code other than "H", not only "E", switches to "H".
        if (appLanguage.equals("H"))
            persistLan("E");
        else
            persistLan("H");
    }

    public static String readLan() {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        // A missing key yields "H", matching the field's initial value, and the read also
        // refreshes appLanguage.
        String lan = preferences.getString(KEY_LAN, "H");
        appLanguage = lan;
        return lan;
    }

    /********************************************/
    /*              Get And Save                */
    /********************************************/

    public static void putString(String key, String val) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putInt(String key, int val) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void putBool(String key, boolean val) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static String getString(String key) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static Integer getInt(String key) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        // The contains check lets callers tell an absent key (null) from a stored 0; a key stored
        // with another type makes getInt throw ClassCastException.
        if (!preferences.contains(key))
            return null;
        return preferences.getInt(key, 0);
    }

    public static Boolean getBool(String key) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        // Null means absent, so a stored false stays distinguishable from no value.
        if (!preferences.contains(key))
            return null;
        return preferences.getBoolean(key, false);
    }

    public static void deleteKey(String key) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
