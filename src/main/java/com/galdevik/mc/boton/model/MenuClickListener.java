/*
 * Opens the activity's options menu when the title view wired in onCreate is tapped.
 */
package com.galdevik.mc.boton.model;

import android.view.View;

final class MenuClickListener
  implements View.OnClickListener
{
  private PaymentActivity activity;
  
  MenuClickListener(PaymentActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View v)
  {
    this.activity.openOptionsMenu();
  }
}
