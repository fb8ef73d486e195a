package com.galdevik.mc.boton;

import android.graphics.drawable.Drawable;
import android.view.View;

final class CheckToggleClickListener implements android.view.View.OnClickListener {
    private Mediospago01thirdparties activity;

    CheckToggleClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    /**
     * The view tag holds the state as "1" or "0" and must be a non-null String. Checked shows
     * aliasField; unchecked makes it INVISIBLE, keeping its space.
     */
    public final void onClick(View v) {
        Drawable checkImage;
        String tag = (String) v.getTag();
        if (tag.equals("1")) {
            checkImage = this.activity.loadImage("check_off.png");
            v.setTag("0");
            this.activity.aliasField.setVisibility(View.INVISIBLE);
        } else {
            checkImage = this.activity.loadImage("check_on.png");
            v.setTag("1");
            this.activity.aliasField.setVisibility(View.VISIBLE);
        }
        // setCompoundDrawables draws nothing without bounds, so a fixed 60×60 pixel box is set.
        checkImage.setBounds(0, 0, 60, 60);
        this.activity.rememberCheck.setCompoundDrawables(checkImage, null, null, null);
    }
}
