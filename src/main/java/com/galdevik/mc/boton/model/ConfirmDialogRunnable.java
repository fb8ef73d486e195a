/*
 * Builds and shows a yes/no dialog on the UI thread, using the context that AppState holds and the
 * caller's listeners for SI and NO. The icon is the card brand's image when the transaction data
 * yields one, with the logo as the fallback. Once the dialog is shown, its window is fully opaque
 * and its message text is centered.
 */
package com.galdevik.mc.boton.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdevik.mc.boton.store.AppState;

final class ConfirmDialogRunnable
  implements Runnable
{
  private final String title;
  private final String body;
  private final DialogInterface.OnClickListener positiveListener;
  private final DialogInterface.OnClickListener negativeListener;
  private PaymentActivity activity;
  
  ConfirmDialogRunnable(PaymentActivity activity, String title, String body, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    this.activity = activity;
    this.title = title;
    this.body = body;
    this.positiveListener = positiveListener;
    this.negativeListener = negativeListener;
  }
  
  public final void run()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(AppState
      .getContext());
    
    Drawable drawable = null;
    // Any failure along the transaction, card and brand chain, or in loading the image, leaves
    // drawable null, so the logo is used instead.
    try
    {
      drawable = this.activity.loadImage(AppState.getTransactionData().getCardInfo().getBrand().getIconName());
    }
    catch (Exception ignored) {}
    if (drawable == null) {
      drawable = this.activity.loadImage("mc_logo.png");
    }
    builder.setTitle(this.title);
    builder.setMessage(this.body);
    builder.setPositiveButton("SI", this.positiveListener);
    builder.setNegativeButton("NO", this.negativeListener);
    AlertDialog alert = builder.create();
    alert.setIcon(drawable);
    
    // Window attributes are changed after create and before show, while the dialog window already
    // exists.
    WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
    lp.alpha = 1.0F;
    lp.verticalMargin = 0.0F;
    alert.getWindow().setAttributes(lp);
    alert.show();
    
    // The message view only exists once show has run, so its gravity can only be set afterwards.
    TextView textView = alert.findViewById(android.R.id.message);
    textView.setGravity(Gravity.CENTER);
  }
}
