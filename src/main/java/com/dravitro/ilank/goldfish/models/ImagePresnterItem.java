/*
 * Serializable description of one image: its name, an access level and an optional title. A shared
 * base URL is kept in a static mutable field.
 */
package com.dravitro.ilank.goldfish.models;

import java.io.Serializable;

public class ImagePresnterItem implements Serializable {

    public String imgName;
    public String title = null;
    public static String baseImageUrl = "http://images.racephotos.example/cust/race/images";
    public int access;

    public ImagePresnterItem(String imgName, int access, String nullableTitle) {
        this.imgName = imgName;
        this.access = access;
        this.title = nullableTitle;

    }

    // zero-pads the number to four digits
    public static String toImgNumberString(int n)  {
        // Negative input gives null. An input of 7 gives "0007", and numbers above 999 are
        // returned unpadded, so 12345 stays "12345".
        if (n < 0) { return null;}
        String tr;
        if (n > 999)  tr = ""+n;
        else
            if (n > 99)  tr = "0"+n;
        else
            if (n > 9)  tr = "00"+n;
            else
                tr = "000"+n;
        return tr;
    }
}
