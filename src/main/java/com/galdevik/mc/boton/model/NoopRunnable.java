/*
 * Does nothing when run; resetView posts it to the UI thread.
 */
package com.galdevik.mc.boton.model;

final class NoopRunnable
  implements Runnable
{
  NoopRunnable(PaymentActivity activity) {}
  
  public final void run() {}
}
