package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.store.AppState;

/**
 * Truncates codeField to the brand's getMaxCuotas(). A limit of zero or less means no truncation.
 */
final class MaxLengthWatcher implements TextWatcher {
    private Mediospago01thirdparties activity;
    private boolean updating;

    MaxLengthWatcher(Mediospago01thirdparties activity2) {
        this.activity = activity2;
        this.updating = false;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.updating) {
            String temp = s.toString();
            if (AppState.getTransactionData().getBrandInfo().getMaxCuotas() > 0 && temp.length() > AppState.getTransactionData().getBrandInfo().getMaxCuotas()) {
                temp = temp.substring(0, AppState.getTransactionData().getBrandInfo().getMaxCuotas());
            }
            // The flag makes the re-entrant call from setText do nothing. The cursor is then put
            // back at the end.
            this.updating = true;
            this.activity.codeField.setText(temp);
            this.activity.codeField.setSelection(this.activity.codeField.getText().length());
            this.updating = false;
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
