/*
 * An item a rolls picker view can show, as text and as an integer value.
 */
package com.dravitro.ilank.goldfish.interfaces;

public interface RollsPickerViewItem {
    String Description();
    int valueForRollsPickerView();
}
