/*
 * Low-priority loop that runs until stop(): the first pass only sets started, and each later pass
 * sleeps about a second; entry and exit are logged.
 */
package com.galdevik.mc.boton.threads;

import com.galdevik.mc.boton.model.Storable;
import com.galdevik.mc.boton.store.Logger;

public final class ProcesosGlobalesThread implements Storable, Runnable {

private Thread worker;	
/**
 * Volatile so a stop() call from another thread is seen by the loop.
 */
private volatile boolean stopRequested;
private boolean started = false;

  /**
	 * This is the constructor.
	 */
public ProcesosGlobalesThread() {
  super();
  this.worker = new Thread(this);
  this.worker.setPriority(Thread.MIN_PRIORITY);
}
	
public void start () {
  this.stopRequested = false;
  // Single use: Thread.start throws on a second call.
  worker.start ();
}
	
public void stop () {
  stopRequested = true;
}
	  
public void run() {

	
	Logger.logWithDetail("PreExecute", "ProcesosGlobales - On pre Execute......");
	Logger.logWithDetail("DoINBackGround", "ProcesosGlobales - On doInBackground...");
	while(!stopRequested){
		if(!this.started) {
			//tareas iniciales del proceso
			this.started = true;
			
		}
		else {			
			com.galdevik.mc.boton.util.Logger.sleep(1000);  //segundo
	    }
	} 
  
  Logger.log("ProcesoGlobalThread.onPostExecute");
}
}
