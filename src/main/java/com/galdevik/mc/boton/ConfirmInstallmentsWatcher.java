/*
 * Text watcher for the confirmation screen's instalments field: each edit is read as an integer,
 * clipped to getInstallments() from the shared installment info and written back.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.store.AppState;

/**
 * Keeps the typed number of instalments within the limit held in the transaction data.
 */
final class ConfirmInstallmentsWatcher implements TextWatcher {

    private Mediospago01thirdparties activity;

    /**
     * Guards against the watcher's own setText; it is set just before writing and cleared right
     * after.
     */
    private boolean updating;

    ConfirmInstallmentsWatcher(Mediospago01thirdparties activity) {
        this.activity = activity;
        this.updating = false;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The flag blocks re-entry, because setText below fires this watcher again and would
        // otherwise recurse.
        if (!this.updating) {
            int maxValueAlowed;
            // Because the text is rewritten on every edit, leading zeros vanish, so "05" becomes
            // "5". Non-numeric text parses as 0 and empties the field.
            int installments = StringUtils.toInt(s.toString());

            //Para evitar que se exceda se compara el valor ingresado con el
            //maximo permitido y se toma el menor valor
            maxValueAlowed = AppState.getTransactionData().getInstallmentInfo().getInstallments();
            // A limit of 0 or less clears any entry, since the capped value then fails the
            // greater-than-zero test below.
            if (installments > maxValueAlowed){
                installments = maxValueAlowed;
            }

            this.updating = true;
            // Zero or less leaves the field empty. For example, 12 typed against a limit of 5 is
            // rewritten as 5.
            this.activity.installmentsField.setText(installments > 0 ? "" + installments : "");
            // Puts the cursor back at the end after the rewrite.
            this.activity.installmentsField.setSelection(this.activity.installmentsField.getText().length());
            this.updating = false;
        }
    }
}
