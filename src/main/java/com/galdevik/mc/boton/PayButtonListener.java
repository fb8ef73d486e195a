/*
 * Starts a payment when the button is pressed, passing whichever card is currently selected in
 * shared state to processPayment.
 */
package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.store.AppState;

final class PayButtonListener implements View.OnClickListener {

    private Mediospago01thirdparties activity;

    PayButtonListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.processPayment(AppState.getSelectedCard());
    }
}
