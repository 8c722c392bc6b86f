/*
 * Bundles a string with the color and typeface to draw it with.
 */
package com.dravitro.ilank.goldfish.models;

import android.graphics.Typeface;

public class RichText {
    public String text;
    public int color;
    public Typeface typeface;

    public RichText(String text, int color, Typeface typface) {
        this.text = text;
        this.color = color;
        this.typeface = typface;
    }
}
