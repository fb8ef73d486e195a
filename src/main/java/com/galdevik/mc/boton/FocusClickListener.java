/*
 * When the watched view gains focus, it clicks the activity's document-type field so the same
 * click handler runs. Losing focus does nothing.
 */
package com.galdevik.mc.boton;

import android.view.View;

final class FocusClickListener implements android.view.View.OnFocusChangeListener {
    private Mediospago01thirdparties activity;

    FocusClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    public final void onFocusChange(View v, boolean focused) {
        if (focused) {
            this.activity.docTypeField.performClick();
        }
    }
}
