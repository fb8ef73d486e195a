package com.galdevik.mc.boton.libreria;

import com.galdevik.mc.boton.util.Logger;

/**
 * Runnable posted by LoadingDialog.showMessage that sets the message and shows the dialog on the
 * UI thread.
 */
final class UpdateMessageTask implements Runnable {
private final String message;
private LoadingDialog owner;

UpdateMessageTask(LoadingDialog owner, String message) {
	this.owner = owner;
	this.message = message;
}

@Override
public final void run() {
    Logger.logDebug("showInUIThread="+message);

    // A null message hides the text view, but the dialog is still shown.
    if (message != null) {
        owner.messageView.setText(message);
        owner.messageView.setVisibility(android.view.View.VISIBLE);
    } else {
        owner.messageView.setVisibility(android.view.View.GONE);
    }

	owner.dialog.show();
}
}
