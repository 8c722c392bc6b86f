/*
 * Lists sport kinds and gives each a display label: the Hebrew word when lan is "H", the English
 * name for any other value, and "0" for nada.
 */
package com.dravitro.ilank.goldfish.activities;

enum Type {

    run, bike, swim, triathlon, nada;

    String get(String lan) {

        switch (this) {
            case bike:
                // lan must not be null, since equals is called on it.
                if (lan.equals("H")) {
                    return "אופניים";
                }
                return "bike";
            case swim:
                if (lan.equals("H")) {
                    return "שחיה";
                }
                return "swim";
            case run:
                if (lan.equals("H")) {
                    return "ריצה";
                }
                return "run";
            case triathlon:
                if (lan.equals("H")) {
                    return "טריאתלון";
                }
                return "triathlon";
            case nada:
                return "0";
        }
        // Every constant returns earlier; this only satisfies the compiler.
        return "";
    }
}
