/*
 * Adds an image-loaded notice to the position click callback of RecyclerViewInterface.
 */
package com.dravitro.ilank.goldfish.interfaces;

public interface SquareAdapterInterface extends RecyclerViewInterface {

    void imageDidLoad();
}
