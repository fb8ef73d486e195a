/*
 * Watcher that cuts docNumberField to the chosen document type's maximum length and upper-cases it
 * on each change. A document type must already be set in the transaction data when it runs.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.store.AppState;

import java.util.Locale;

/**
 * Limits the document number to the document type's maximum length and shows it in upper case.
 */
final class DocNumberWatcher implements TextWatcher {
    private Mediospago01thirdparties activity;
    private boolean updating;

    DocNumberWatcher(Mediospago01thirdparties activity) {
        this.activity = activity;
        this.updating = false;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.updating) {
            String tmp = s.toString();
            // Truncation happens before uppercasing, which uses the device's default locale. The
            // flag stops setText from re-entering.
            if (tmp.length() > AppState.getTransactionData().getDocType().getMaxLength()) {
                // For a type with a maximum of 9, "abc1234567" is cut to "abc123456" and then
                // shown as "ABC123456".
                tmp = tmp.substring(0, AppState.getTransactionData().getDocType().getMaxLength());
            }
            this.updating = true;
            this.activity.docNumberField.setText(tmp.toUpperCase(Locale.getDefault()));
            // Keeps the cursor at the end after the text is replaced.
            this.activity.docNumberField.setSelection(this.activity.docNumberField.getText().length());
            this.updating = false;
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
