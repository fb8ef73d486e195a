/*
 * Cancel button of the confirmation screen: it stores OPERACION_CANCELADA in the shared
 * transaction data and then closes the activity, which the tests see as a cancelled result.
 */
package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;

final class ConfirmCancelClickListener implements View.OnClickListener {

    private Mediospago01thirdparties activity;

    ConfirmCancelClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    /**
     * The result is set to cancelled before finishWithResult runs, so the flow ends with that outcome.
     */
    public void onClick(View v) {
        AppState.getTransactionData().applyResult(ResultCode.OPERACION_CANCELADA);
        this.activity.finishWithResult();
    }
}
