/*
 * Adds separate card month and year edit callbacks to the sign-up field callbacks.
 */
package com.dravitro.ilank.goldfish.interfaces;

public interface TokefFieldInterface extends SignUpFieldInterface {
    void cardMonthEdited(int position, String month);
    void cardYearEdited(int position, String year);
}
