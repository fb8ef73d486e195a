/*
 * Does nothing when run; refreshView posts it to the UI thread.
 */
package com.galdevik.mc.boton.model;

final class RefreshViewTask
  implements Runnable
{
  RefreshViewTask(PaymentActivity activity) {}
  
  public final void run() {}
}
