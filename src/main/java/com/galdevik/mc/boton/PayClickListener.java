/*
 * Pay button listener: each tap calls processPayment with a null argument, and the tests use it
 * both to pay and to register a card.
 */
package com.galdevik.mc.boton;

import android.view.View;

final class PayClickListener implements android.view.View.OnClickListener {
    private Mediospago01thirdparties activity;

    PayClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    /**
     * Pays, or registers, the card typed on the card-data screen.
     */
    public final void onClick(View v) {
        this.activity.processPayment(null);
    }
}
