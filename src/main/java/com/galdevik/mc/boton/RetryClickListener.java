package com.galdevik.mc.boton;

import android.view.View;

final class RetryClickListener implements android.view.View.OnClickListener {
    private Mediospago01thirdparties activity;

    RetryClickListener(Mediospago01thirdparties activity2) {
        this.activity = activity2;
    }

    /**
     * Delegates to the activity's static retryPayment for this instance.
     */
    public final void onClick(View v) {
        this.activity.processPayment(null);
    }
}
