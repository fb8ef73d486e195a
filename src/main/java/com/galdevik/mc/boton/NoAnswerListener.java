/*
 * Handles a no answer to a prompt: closes the dialog and sends "Screen:Rpta->No" through the
 * transaction data's handler.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;

import com.galdevik.mc.boton.store.AppState;

final class NoAnswerListener implements DialogInterface.OnClickListener {

    NoAnswerListener(Mediospago01thirdparties activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppState.getTransactionData().sendToHandler("Screen:Rpta->No");
    }
}
