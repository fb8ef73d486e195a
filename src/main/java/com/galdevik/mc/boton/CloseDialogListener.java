/*
 * Dismisses a dialog and clears the shared operationInProgress flag so another operation can
 * start.
 */
package com.galdevik.mc.boton;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    CloseDialogListener(Mediospago01thirdparties activity) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Mediospago01thirdparties.operationInProgress = false;
    }
}
