/*
 * Declines a deletion prompt: the shared selected card is cleared and the dialog cancelled,
 * leaving the stored cards untouched.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;

import com.galdevik.mc.boton.store.AppState;

final class ConfirmNoListener implements DialogInterface.OnClickListener {
    ConfirmNoListener(CardLongClickListener parent) {
    }

    public void onClick(DialogInterface dialog, int id) {
        AppState.setSelectedCard(null);
        dialog.cancel();
    }
}
