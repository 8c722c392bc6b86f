/*
 * Builds a yellow, full-width banner label inside a given RelativeLayout and toggles it with show
 * and hide. The constructor styles the label, adds it hidden, raises it above its siblings and
 * pins it to the parent's top.
 */
package com.dravitro.ilank.goldfish.cusomviews;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.utils.Utils;

public class NoInternetView {

    private TextView label;

    public NoInternetView(RelativeLayout parentView) {
        this.label = new TextView(MyApplication.factory().getAppContext());
        this.label.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(35)));
        this.label.setText("no internet conection");
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        this.label.setBackgroundColor(Color.YELLOW);
        this.label.setTextColor(Color.BLACK);
        this.label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Starts GONE, so it takes no space until show() is called.
        this.label.setVisibility(View.GONE);
        parentView.addView(this.label);
        parentView.bringChildToFront(this.label);
        // The cast holds because the params set above are RelativeLayout.LayoutParams and addView
        // keeps them. They are edited in place here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.label.getLayoutParams();
        layoutParams.setMargins(0,Utils.convertDpToPixel(4.375f),0,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    }

    public void show() {
        this.label.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.label.setVisibility(View.GONE);
    }

}
