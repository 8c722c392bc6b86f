package com.dravitro.ilank.goldfish.helpers;

import com.dravitro.ilank.goldfish.utils.Utils;

/**
 * Values for the credit-card expiry spinners of the payment form. The expiry is sent as
 * "MM/YY", so both arrays hold two-digit texts.
 */
public class StaticDataSources {
    public static String[] cardMonths;
    public static String[] cardYears;

    /**
     * Fills the months 01-12 and the current year and the nine years after it.
     */
    public static void setup() {
        cardMonths = new String[12];
        for (int i = 0; i < 12; i++) {
            cardMonths[i] = String.format("%02d", i + 1);
        }

        // Only the last two digits are kept; for example, 2024 gives 24.
        int year = Utils.getCurrenyYear() % 100;
        cardYears = new String[10];
        for (int i = 0; i < 10; i++) {
            // The % 100 wraps past a century: starting at 95, the years run 95 to 99, then 00 to
            // 04.
            cardYears[i] = String.format("%02d", (year + i) % 100);
        }
    }
}
