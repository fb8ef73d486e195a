/*
 * Confirms a deletion prompt by passing its card to the activity's deleteCard, then clearing the
 * shared selected card.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;

import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.store.AppState;

final class ConfirmYesListener implements DialogInterface.OnClickListener {
    private CardLongClickListener screen;
    private final CardData transaction;

    /**
     * Captured when the prompt is built, so the card deleted is the one the prompt showed.
     */
    ConfirmYesListener(CardLongClickListener parent, CardData transaction) {
        this.screen = parent;
        this.transaction = transaction;
    }

    public void onClick(DialogInterface dialog, int id) {
        this.screen.activity.deleteCard( this.transaction);
        AppState.setSelectedCard(null);
    }
}
