/*
 * Runnable posted by LoadingDialog.hide that hides the owner's dialog on the UI thread.
 */
package com.galdevik.mc.boton.libreria;

final class HideDialogTask implements Runnable {

private LoadingDialog owner;

HideDialogTask(LoadingDialog owner) {
	this.owner = owner;
}

@Override
public final void run() {
	owner.dialog.hide();
}
}
