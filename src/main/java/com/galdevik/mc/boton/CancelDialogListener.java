/*
 * Dismisses a dialog by cancelling it when its button is pressed; the activity passed to the
 * constructor is not kept.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    CancelDialogListener(Mediospago01thirdparties activity) {
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
