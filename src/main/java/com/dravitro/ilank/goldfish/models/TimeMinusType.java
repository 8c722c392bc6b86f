/*
 * Names the timed segments of a race: the three legs and the two transitions.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public enum TimeMinusType {
    SwimTime,
    SycleTime,
    RunTime,
    T1Time,
    T2Time;

    /**
     * A null argument falls back to the app's language setting. T1 and T2 read the same in both
     * languages, while each leg gives a Hebrew or an English word.
     */
    public String getName(Boolean getHebrewNullForLanguage){
        Boolean getHebrew = (getHebrewNullForLanguage == null) ? SharedPreferencesManager.isHebrew() : getHebrewNullForLanguage;
        switch (this) {
            case SwimTime:
                return (getHebrew) ? "שחייה" : "swim";
            case SycleTime:
                return (getHebrew) ? "אופניים" : "bike";
            case RunTime:
                return (getHebrew) ? "ריצה" : "run";
            case T1Time:
                return "T1";
            case T2Time:
                return "T2";

            default:
                return "";
        }
    }
}
