/*
 * Handles an alert's accept button by cancelling the dialog and, only when finishOnAccept is set,
 * ending the flow through finishWithResult on the activity held by the AlertRunnable.
 */
package com.galdevik.mc.boton.model;

import android.content.DialogInterface;

final class AlertClickListener
  implements DialogInterface.OnClickListener
{
  private AlertRunnable alertRunnable;
  private final boolean finishOnAccept;
  
  AlertClickListener(AlertRunnable alertRunnable, boolean finishOnAccept)
  {
    this.alertRunnable = alertRunnable;
    this.finishOnAccept = finishOnAccept;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    if (this.finishOnAccept) {
      this.alertRunnable.activity.finishWithResult();
    }
  }
}
