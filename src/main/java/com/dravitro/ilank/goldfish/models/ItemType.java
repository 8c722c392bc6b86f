/*
 * Lists the menu entries and maps an Android MenuItem to one of them by its condensed title. Gives
 * each entry a label in the app's current language. nada is returned for any unrecognised item and
 * has an empty label.
 */
package com.dravitro.ilank.goldfish.models;

import android.view.MenuItem;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public enum ItemType {
    eventDetailsItem,
    findResultsItem,
    berorimItem,
    languageItem,
    cartItem,
    privacyPolicyItem,
    nada;

    /**
     * Reads the static SharedPreferencesManager.appLanguage at each call, so labels follow a
     * language change. "H" selects Hebrew text and any other value selects English. languageItem
     * shows the name of the language not in use, and privacyPolicyItem has the same text in both.
     */
    public String getDescription() {
        String tr = "";
        String lang = SharedPreferencesManager.appLanguage;
        switch (this) {
            case eventDetailsItem:
                tr = (lang.equals("H")) ? "נתוני אירוע" : "Event Details";
                break;
            case findResultsItem:
                tr =  (lang.equals("H")) ? "מצא את כל התוצאות שלך" : "Find All Your Results";
                break;
            case berorimItem:
                tr =  (lang.equals("H")) ? "לבירורים לגבי תוצאה" : "Support For Results";
                break;
            case languageItem:
                tr =  (lang.equals("H")) ? "English" : "עברית";
                break;
            case cartItem:
                tr =  (lang.equals("H")) ? "עגלת קניות" : "Shopping Cart";
                break;
            case privacyPolicyItem:
                tr =  (lang.equals("H")) ? "Privacy Policy" : "Privacy Policy";
                break;
        }
        return tr;
    }
    /**
     * The condensed title must equal the constant's name exactly; for example "cartItem" maps to
     * cartItem, and anything else gives nada.
     */
    public static ItemType getItemType(MenuItem item) {
        String title = item.getTitleCondensed().toString();
        ItemType tr;
        switch (title) {
            case "eventDetailsItem":
                tr = eventDetailsItem;
                break;
            case "findResultsItem":
                tr = findResultsItem;
                break;
            case "berorimItem":
                tr = berorimItem;
                break;
            case "languageItem":
                tr = languageItem;
                break;
            case "cartItem":
                tr = cartItem;
                break;
            case "privacyPolicyItem":
                tr = privacyPolicyItem;
                break;
            default:
                tr = nada;
        }
        return tr;
    }
}
