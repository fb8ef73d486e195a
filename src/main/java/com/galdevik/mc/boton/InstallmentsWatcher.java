/*
 * Watcher that keeps installmentsField a positive whole number no greater than getInstallments()
 * from the shared installment info. It rewrites the field on every change and guards the rewrite
 * with a flag.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.libreria.StringUtils;

/**
 * Caps installmentsField at the installment info's getInstallments(). For example, with a maximum
 * of 6, typing 12 shows "6".
 */
final class InstallmentsWatcher implements TextWatcher {
    private Mediospago01thirdparties activity;
    /**
     * Stops the onTextChanged call fired by the watcher's own setText from running the cap again.
     */
    private boolean updating;

    InstallmentsWatcher(Mediospago01thirdparties activity) {
        this.activity = activity;
        this.updating = false;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.updating) {
            // A value of zero or less empties the field. Installment info is dereferenced without
            // a null check.
            int installments = StringUtils.parseInt(s.toString());
            // "+4" and " 4 " both parse to 4 and are shown as "4"; a negative or unparsable entry
            // is cleared.
            int maxInstallments = AppState.getTransactionData().getInstallmentInfo().getInstallments();
            if (installments > maxInstallments) {
                installments = maxInstallments;
            }
            this.updating = true;
            this.activity.installmentsField.setText(installments > 0 ? String.valueOf(installments) : "");
            // The cursor is put back at the end of the new text.
            this.activity.installmentsField.setSelection(this.activity.installmentsField.getText().length());
            this.updating = false;
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
