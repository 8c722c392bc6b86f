/*
 * A single callback reporting which list position was clicked.
 */
package com.dravitro.ilank.goldfish.interfaces;

public interface RecyclerViewInterface {
    void click(int position);
}
