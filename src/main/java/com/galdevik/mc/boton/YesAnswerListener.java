/*
 * Handles a yes answer to a prompt: sends "Screen:Rpta->Si" through the transaction data's
 * handler, records OPERACION_CANCELADA as the result, then finishes the activity.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;

import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;

final class YesAnswerListener implements DialogInterface.OnClickListener {

    private Mediospago01thirdparties activity;

    YesAnswerListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppState.getTransactionData().sendToHandler("Screen:Rpta->Si");
        // Set before finishWithResult so the cancellation is in place when the activity finishes.
        AppState.getTransactionData().applyResult(ResultCode.OPERACION_CANCELADA);
        this.activity.finishWithResult();
     }
}
