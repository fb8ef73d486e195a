/*
 * Formats the expiry field while typing. Slashes are removed, at most four characters are kept,
 * the first two are capped at 12 and a slash is inserted after them. The updating flag makes the
 * watcher skip the change caused by its own setText, and the cursor is then moved to the end.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;

import com.galdevik.mc.boton.libreria.StringUtils;

final class ExpiryDateWatcher implements TextWatcher {
    private Mediospago01thirdparties activity;
    private boolean updating;

    ExpiryDateWatcher(Mediospago01thirdparties activity) {
        this.activity = activity;
        this.updating = false;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.updating) {
            String temp = s.toString();
            String currentNumber = temp.replace("/", "").trim();
            if (currentNumber.length() > 4) {
                currentNumber = currentNumber.substring(0, 4);
            }
            // With exactly two characters no slash is added, so deleting the third character also
            // removes the slash.
            if (currentNumber.length() >= 2) {
                String month = currentNumber.substring(0, 2);
                // For example, "1525" becomes "12/25", while "07" stays "07" until a third
                // character arrives. A month of "00" is not changed.
                if (StringUtils.parseInt(month) > 12) {
                    month = "12";
                }
                if (currentNumber.length() > 2) {
                    currentNumber = month + "/" + currentNumber.substring(2);
                } else {
                    currentNumber = month;
                }
            }
            this.updating = true;
            this.activity.expiryField.setText(currentNumber);
            this.activity.expiryField.setSelection(this.activity.expiryField.getText().length());
            this.updating = false;
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
