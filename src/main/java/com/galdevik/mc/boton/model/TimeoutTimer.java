package com.galdevik.mc.boton.model;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.util.Logger;

final class TimeoutTimer
  implements Runnable
{
  private final int seconds;
  private PaymentActivity activity;
  
  TimeoutTimer(PaymentActivity activity, int seconds)
  {
    this.activity = activity;
    this.seconds = seconds;
  }
  
  /**
   * Checks timerDone once a second. After seconds checks with no change, it marks a timeout and
   * finishes; timerDone set during the last second still wins. With seconds <= 0 it times out after
   * one second, unless timerDone was already true.
   */
  public final void run()
  {
    Logger.logDebug("Payment - init timer");
    int count = 0;
    boolean timedOut = false;
    Logger.logDebug("setTimer = " + this.seconds + " (_doneTimer==" + this.activity.timerDone + ")");
    while (!this.activity.timerDone)
    {
      Logger.sleep(1000L);
      count++;
      if (!this.activity.timerDone && count >= this.seconds)
      {
        timedOut = true;
        break;
      }
    }
    Logger.logDebug("Payment - end timer");
    if (timedOut)
    {
      Logger.logDebug("TimerOff = SI RESET ");
      AppState.getTransactionData().applyResult(ResultCode.TIMEOUT_OPERACION);
      this.activity.finishWithResult();
    }
    else
    {
      Logger.logDebug("TimerOff = NO RESET ");
    }
  }
}
