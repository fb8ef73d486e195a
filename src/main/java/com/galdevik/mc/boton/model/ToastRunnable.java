/*
 * Shows one toast at a time on the UI thread. It cancels the shared current toast, enlarges the
 * whole message 1.3 times and centers the toast with its default offsets halved. The new toast is
 * kept in PaymentActivity.currentToast, so the next toast or onResume can cancel it.
 */
package com.galdevik.mc.boton.model;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.Toast;

import com.galdevik.mc.boton.store.AppState;

final class ToastRunnable
  implements Runnable
{
  private final String message;
  private final int duration;
  
  ToastRunnable(PaymentActivity activity, String message, int duration)
  {
    this.message = message;
    this.duration = duration;
  }
  
  public final void run()
  {
    if (PaymentActivity.currentToast != null) {
      PaymentActivity.currentToast.cancel();
    }
    SpannableStringBuilder str = new SpannableStringBuilder(this.message);
    str.setSpan(new RelativeSizeSpan(1.3F), 0, this.message.length(), 0);
    
    PaymentActivity.currentToast = Toast.makeText(AppState.getContext(), str, this.duration);
    
    PaymentActivity.currentToast.setGravity(Gravity.CENTER, PaymentActivity.currentToast.getXOffset() / 2, PaymentActivity.currentToast.getYOffset() / 2);
    
    PaymentActivity.currentToast.show();
  }
}
