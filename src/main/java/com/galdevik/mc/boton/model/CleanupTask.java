/*
 * Runs on a background thread that finishWithResult starts: it resets the AppState operation,
 * clears the busy flag, stops any timer, deletes both signature files and hides the loading
 * dialog.
 */
package com.galdevik.mc.boton.model;

import com.galdevik.mc.boton.entidades.PaymentRequest;
import com.galdevik.mc.boton.libreria.FileUtils;
import com.galdevik.mc.boton.store.AppState;

final class CleanupTask
  implements Runnable
{
  private PaymentActivity activity;
  
  CleanupTask(PaymentActivity activity)
  {
    this.activity = activity;
  }
  
  public final void run()
  {
    AppState.resetOperation();
    AppState.setBusy(false);
    this.activity.markTimerDone();
    
    FileUtils.deleteFile(PaymentRequest.getSignaturePath());
    FileUtils.deleteFile(PaymentRequest.getSignatureArchivePath());
    
    this.activity.resetLibrary();
  }
}
