package com.galdevik.mc.boton;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    
    private Mediospago01thirdparties activity;

    ReloadClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    /**
     * Any click on this view reloads the activity.
     */
    public void onClick(View v) {
        this.activity.handleBack();
    }
}
