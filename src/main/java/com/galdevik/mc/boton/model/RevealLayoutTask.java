/*
 * Posted by showLayout to make the root layout fully opaque and enable every leaf view under it;
 * does nothing if there is no root layout.
 */
package com.galdevik.mc.boton.model;

import android.widget.RelativeLayout;

final class RevealLayoutTask
  implements Runnable
{
  private PaymentActivity activity;
  
  RevealLayoutTask(PaymentActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    RelativeLayout relativeLayout = this.activity.rootLayout;
    if (relativeLayout != null)
    {
      relativeLayout.setAlpha(1.0F);
      this.activity.setEnabledRecursive(relativeLayout, true);
    }
  }
}
