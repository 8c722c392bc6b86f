/*
 * Product variant that carries an in-memory Bitmap and returns it from getImage; the other values
 * go to the Product constructor.
 */
package com.dravitro.ilank.goldfish.models;

import android.graphics.Bitmap;

import com.dravitro.ilank.goldfish.enums.ProductKind;

public class ImageProduct extends Product {

    private Bitmap bitmap;

    public ImageProduct(ProductKind kind, String code, int access, Bitmap bitmap, String description) {
        super(kind, code, access, description);
        this.bitmap = bitmap;

    }

    @Override
    public Bitmap getImage() {
        return bitmap;
    }
}
