/*
 * Keeps the CVC field within the length the selected brand allows, with the same logic as
 * ClipLengthWatcher. Each change rewrites the field and moves the cursor to the end.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.store.AppState;

/**
 * Truncates cvcField to the brand's getCvcLength(). A limit of zero or less means no truncation.
 */
final class MaxLengthWatcher implements TextWatcher {
    private Mediospago01thirdparties activity;
    /**
     * Set while this watcher calls setText, so the change that call triggers is not handled again.
     */
    private boolean updating;

    MaxLengthWatcher(Mediospago01thirdparties activity) {
        this.activity = activity;
        this.updating = false;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.updating) {
            String temp = s.toString();
            // The limit is read from the current card info on every change. For example, a limit
            // of 4 with "12345" typed leaves "1234".
            if (AppState.getTransactionData().getCardInfo().getCvcLength() > 0 && temp.length() > AppState.getTransactionData().getCardInfo().getCvcLength()) {
                temp = temp.substring(0, AppState.getTransactionData().getCardInfo().getCvcLength());
            }
            this.updating = true;
            this.activity.cvcField.setText(temp);
            this.activity.cvcField.setSelection(this.activity.cvcField.getText().length());
            this.updating = false;
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
