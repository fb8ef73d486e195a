/*
 * Click listener that passes every tap to the activity's handleBack, so on-screen back controls
 * follow the same navigation rules as the back key.
 */
package com.galdevik.mc.boton;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    
    private Mediospago01thirdparties activity;

    BackClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    /**
     * Goes back one screen, as the back key does.
     */
    public void onClick(View v) {
        this.activity.handleBack();
    }
}
