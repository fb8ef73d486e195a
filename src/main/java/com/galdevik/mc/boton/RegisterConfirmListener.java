/*
 * Positive-button listener of a confirmation dialog. It holds one CardData and, when pressed,
 * closes the dialog and starts the request for that card.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;

import com.galdevik.mc.boton.entidades.CardData;

final class RegisterConfirmListener implements DialogInterface.OnClickListener {
    private Mediospago01thirdparties activity;
    /**
     * Fixed at construction, so every press sends this same object.
     */
    private final CardData transaction;

    RegisterConfirmListener(Mediospago01thirdparties activity, CardData transaction) {
        this.activity = activity;
        this.transaction = transaction;
    }

    /**
     * The dialog is closed first, then the chosen card is passed on to the activity.
     */
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        this.activity.startRequest( this.transaction);
    }
}
