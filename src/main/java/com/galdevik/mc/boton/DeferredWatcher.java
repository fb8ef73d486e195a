/*
 * Watcher that keeps deferredField a positive whole number no larger than the deferred limit in
 * the shared installment info, rewriting the field after every change.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.libreria.StringUtils;

/**
 * Caps deferredField at the installment info's getDeferred() value. For example, with a maximum of
 * 3, typing 7 shows "3".
 */
final class DeferredWatcher implements TextWatcher {
    private Mediospago01thirdparties activity;
    /**
     * Set only around the rewrite, so the onTextChanged call that setText triggers is skipped.
     */
    private boolean updating;

    DeferredWatcher(Mediospago01thirdparties activity) {
        this.activity = activity;
        this.updating = false;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.updating) {
            // A value of zero or less empties the field. Installment info is dereferenced without
            // a null check.
            int deferred = StringUtils.parseInt(s.toString());
            // The parse above trims surrounding spaces, so " 2" is shown as "2"; text that doesn't
            // parse counts as 0.
            int maxDeferred = AppState.getTransactionData().getInstallmentInfo().getDeferred();
            if (deferred > maxDeferred) {
                deferred = maxDeferred;
            }
            this.updating = true;
            this.activity.deferredField.setText(deferred > 0 ? String.valueOf(deferred) : "");
            // Moves the cursor to the end of the rewritten text.
            this.activity.deferredField.setSelection(this.activity.deferredField.getText().length());
            this.updating = false;
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
