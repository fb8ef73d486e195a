/*
 * Text watcher for the confirmation screen's deferred-months field. Every edit is parsed, capped
 * at the allowed maximum from the shared installment info and written back. A flag stops the
 * watcher's own rewrite from looping.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.store.AppState;

/**
 * Keeps the typed deferred months within the limit held in the transaction data.
 */
final class ConfirmDeferredWatcher implements TextWatcher {

    private Mediospago01thirdparties activity;

    /**
     * True only while this watcher is writing to the field itself; it is set and reset inside
     * onTextChanged.
     */
    private boolean updating;

    ConfirmDeferredWatcher(Mediospago01thirdparties activity) {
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
            // Text that isn't a whole number, such as "abc", parses as 0 and so clears the field.
            int deferred = StringUtils.toInt(s.toString());

            //Para evitar que se exceda se compara el valor ingresado con el
            //maximo permitido y se toma el menor valor
            maxValueAlowed = AppState.getTransactionData().getInstallmentInfo().getDeferred();
            // Only an upper bound is applied here; a negative entry such as "-2" stays negative
            // and is then cleared below.
            if (deferred > maxValueAlowed){
                deferred = maxValueAlowed;
            }
            this.updating = true;
            // Zero or less leaves the field empty. For example, 500 typed against a limit of 300
            // is rewritten as 300.
            this.activity.deferredField.setText(deferred > 0 ? "" + deferred : "");
            // Puts the cursor back at the end after the rewrite.
            this.activity.deferredField.setSelection(this.activity.deferredField.getText().length());
            this.updating = false;
        }
    }
}
