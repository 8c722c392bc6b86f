/*
 * Builds a sign-up value of the form month/year from two separately set parts.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.enums.FieldKind;

public class TokeField extends SignUpField {

    public TokeField(FieldKind fieldKind, String fieldValue) {
        super(fieldKind, fieldValue);
    }

    private String month;
    private String year;

    public void setYear(String year) {
        this.year = year;
        setFieldValue();
    }

    public void setMonth(String month) {
        this.month = month;
        setFieldValue();
    }

    /**
     * Rebuilt on each setter call, so after only setMonth("04") the value reads "04/null".
     */
    private void setFieldValue() {
       this.fieldValue = this.month + "/" + this.year;
    }

}
