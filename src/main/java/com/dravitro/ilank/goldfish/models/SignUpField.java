/*
 * Holds one sign-up form value together with its kind and checks it against that kind's rules.
 * errorMessage defers to the kind for the text to show.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.utils.Utils;

public class SignUpField {

    public FieldKind fieldKind;
    public String fieldValue;


    public SignUpField(FieldKind fieldKind, String fieldValue) {
        this.fieldKind = fieldKind;
        this.fieldValue = fieldValue;
    }

    public String errorMessage() {
        return fieldKind.errorMessage();
    }

    public boolean isValid() {
        // Kinds not listed here are rejected. email, club, cvv, tokef and aguda accept any value,
        // even null.
        switch (fieldKind) {
            case first_name:
            // Names need at least two characters and must pass the alphanumeric check.
            case last_name: {
                if (fieldValue == null) return false;
                if (fieldValue.length() <= 1) return false;
                if (!Utils.isAlphaNumeric(fieldValue, true)) return false;
                return true;
            }
            case username: {
                if (fieldValue == null) return false;
                if (fieldValue.length() < 3) return false;
                if (!Utils.isAlphaNumeric(fieldValue, false)) return false;
                return true;
            }
            case password: {
                if (fieldValue == null) return false;
                if (fieldValue.length() < 8) return false;
                if (!Utils.isAlphaNumeric(fieldValue, false)) return false;
                return true;
            }
            // The length check runs first, so fewer than six characters never reach the checksum.
            case idd:
                if (fieldValue == null || fieldValue.length() < 6) return false;
                return isIdValid(fieldValue);
            // With current year Y, only the years Y-99 through Y pass.
            case birth: {
                if (!Utils.isNumeric(fieldValue)) return false;
                int year = Integer.parseInt(fieldValue);
                int currentYear = Utils.getCurrenyYear();
                if (year > currentYear) return false;
                if (year <= currentYear - 100) return false;
                return true;
            }
            case email:
            case club:
                return true;
            case card:
                // At least six digits are needed.
                if (!Utils.isNumeric(fieldValue)) return false;
                if (fieldValue.length() <= 5) return false;
                return true;
            case cvv:
            case tokef:
            case aguda:
                return true;
            default:
                return false;
        }
    }

    /**
     * Pads to nine digits with leading zeros and rejects longer input or non-digits. It then
     * doubles every second digit, subtracts 9 when a product exceeds 9, and requires the sum to
     * end in 0. Example: "123456782" sums 1+4+3+8+5+3+7+7+2 = 40, so it passes.
     */
    private static boolean isIdValid(String id) {
        while (id.length() < 9)
            id = "0" + id;
        if (id.length() != 9)
            return false;
        if (!Utils.isNumeric(id))
            return false;

        int sum = 0, incNum;
        for (int i = 0; i < id.length(); i++) {
            incNum = Integer.parseInt(String.valueOf(id.charAt(i)));
            incNum *= (i % 2) + 1;
            if (incNum > 9)
                incNum -= 9;
            sum += incNum;
        }
        return (sum % 10 == 0);
    }
}
