/*
 * Three sort keys, each with a fixed Hebrew label that ignores any language setting.
 */
package com.dravitro.ilank.goldfish.enums;

import java.util.Arrays;

public enum  SortType {

    Pname,
    Fname,
    birth;

    public String getDescription () {
        switch (this) {
            case Pname: {
                return "מיון לפי שם פרטי";
            }
            case Fname: {
                return "מיון לפי שם משפחה";
            }
            case birth: {
                return "מיון לפי שנת לידה";
            }
        }
        return null;
    }

    /**
     * Labels come out in declaration order, so index i matches SortType.values()[i]. The null
     * fallback in getDescription is never reached for the current constants.
     */
    public static String[] getDescriptions () {
        return Arrays.stream(SortType.values())
                .map(SortType::getDescription)
                .toArray(String[]::new);
    }

}
