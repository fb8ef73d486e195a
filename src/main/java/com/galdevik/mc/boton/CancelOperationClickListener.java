/*
 * Cancels the payment operation on click. The shared transaction data first receives the
 * cancelled-operation result code, and then the activity finishes.
 */
package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;

final class CancelOperationClickListener implements android.view.View.OnClickListener {
    private Mediospago01thirdparties activity;

    CancelOperationClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // The result is stored before finishWithResult is called, so it is already in place when
        // the activity finishes.
        AppState.getTransactionData().applyResult(ResultCode.OPERACION_CANCELADA);
        this.activity.finishWithResult();
    }
}
