/*
 * Wraps an untitled, non-cancelable Dialog whose content comes from
 * PaymentActivity.createProgressRow. showMessage and hide post UpdateMessageTask or HideDialogTask
 * to the UI thread, which reach the package-private dialog and messageView fields; dismiss acts
 * directly on the calling thread.
 */
package com.galdevik.mc.boton.libreria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galdevik.mc.boton.model.PaymentActivity;

public final class LoadingDialog {
    private Context context;
	Dialog dialog;
	TextView messageView;
	
	/**
	 * The context is cast to Activity in showMessage and hide, so a non-Activity context fails
	 * there with ClassCastException.
	 */
	public LoadingDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(
				PaymentActivity.createProgressRow(context, "", 20));
        dialog.setCancelable(false);
        
        messageView = (TextView) dialog.findViewById(1000);

        // The dialog starts hidden, through a task posted to the UI thread.
        hide();
	}
	
	public final void showMessage(String message) {
		((Activity) this.context).runOnUiThread(new UpdateMessageTask (this, message));  
	}
	public final void hide() {
		((Activity) this.context).runOnUiThread(new HideDialogTask(this));  
	}
	
	public final void dismiss() {
		dialog.dismiss();
	}
}
