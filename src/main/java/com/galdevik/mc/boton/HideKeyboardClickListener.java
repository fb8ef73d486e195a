/*
 * On click, hides the soft keyboard using the document-type field's window token, with no extra
 * hide flags. It then opens the activity's document-type dialog.
 */
package com.galdevik.mc.boton;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardClickListener implements android.view.View.OnClickListener {
    private Mediospago01thirdparties activity;

    HideKeyboardClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        InputMethodManager keyboard = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(this.activity.docTypeField.getWindowToken(), 0);
        this.activity.showDocTypesDialog();
    }
}
