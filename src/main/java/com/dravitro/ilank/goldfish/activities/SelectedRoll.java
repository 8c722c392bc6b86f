/*
 * Holds a roll-or-type number and a union flag; ziro resets them to 0 and false.
 */
package com.dravitro.ilank.goldfish.activities;

class SelectedRoll {
    int RollOrType = 0;
    boolean isUnion = false;

    public void ziro(){
        RollOrType = 0;
        isUnion = false;
    }
}
