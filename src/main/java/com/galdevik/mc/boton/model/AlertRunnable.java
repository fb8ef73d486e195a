/*
 * Shows a one-button alert on the UI thread with the logo image, the title and the body, built on
 * the activity that AppState holds. The ACEPTAR button's listener gets this runnable so it can
 * reach the activity.
 */
package com.galdevik.mc.boton.model;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;

import com.galdevik.mc.boton.store.AppState;

final class AlertRunnable
  implements Runnable
{
  private final String title;
  private final String body;
  private final boolean finishOnAccept;
  /**
   * Package-private so AlertClickListener can call finishWithResult on it.
   */
  PaymentActivity activity;
  
  AlertRunnable(PaymentActivity activity, String title, String body, boolean finishOnAccept)
  {
    this.activity = activity;
    this.title = title;
    this.body = body;
    this.finishOnAccept = finishOnAccept;
  }
  
  public final void run()
  {
    AlertDialog.Builder dlg = new AlertDialog.Builder(AppState
      .getActivity());
    dlg.setPositiveButton("ACEPTAR", new AlertClickListener(this, this.finishOnAccept));
    
    Drawable drawable = this.activity.loadImage("mc_logo.png");
    dlg.setIcon(drawable);
    
    dlg.setTitle(this.title);
    dlg.setMessage(this.body);
    dlg.show();
  }
}
