/*
 * Background job that sends a card registration or purchase authorization to the remote service
 * and ends the activity with the result. It starts the activity's timer, builds the request XML
 * for the chosen operation, shows a progress message, calls the service and parses the reply into
 * shared transaction data before calling finishWithResult. Without connectivity it only shows a
 * warning; on every path the outer finally resets the operationInProgress flag and the activity's
 * library state.
 */
package com.galdevik.mc.boton;

import com.galdevik.mc.boton.util.LogBuffer;
import com.galdevik.mc.boton.util.Logger;
import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.PaymentRequest;
import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.PaymentActivity;
import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;

import java.util.Locale;

final class SendRequestTask implements Runnable {
    private Mediospago01thirdparties activity;
    private final CardData transaction;
    private PaymentActivity dialog;

    SendRequestTask(Mediospago01thirdparties activity, CardData transaction) {
        this.activity = activity;
        this.transaction = transaction;
        this.dialog = AppState.getActivity();
    }

    @Override
    public void run() {
        try {
            if (AppState.hasInternet()) {
                // The timer is started with the timeout held in shared state, before the request
                // is built.
                this.activity.startTimer(AppState.getTimeoutSeconds());
                String method;
                // Shared transaction data picks the operation: a registration sends Registra_Card,
                // anything else Autoriza_Purchase.
                if (AppState.getTransactionData().isRegistration()) {
                    method = "Registra_Card";
                } else {
                    method = "Autoriza_Purchase";
                }
                String parameters = PaymentRequest.buildRequestXml(method, this.transaction);
                Logger.logDebug(method.toUpperCase(Locale.getDefault()) + " ENVIADOS: " + parameters.length() + " bytes");
                if (method.equals("Registra_Card")) {
                    this.dialog.showLibraryMessage("Registrando Tarjeta");
                } else {
                    this.dialog.showLibraryMessage("Procesando Compra");
                }
                LogBuffer buffer = null;
                try {
                    buffer = Cabinet.callService(Mediospago01thirdparties.serviceUrl + "/Service.svc", method, parameters, true);
                } catch (Exception e) {
            	    // A failed call records an EXCEPCION result with the error text and finishes
            	    // the activity; both finally blocks still run before the return completes.
            	    this.dialog.resetLibrary();
            	    AppState.getTransactionData().applyResult(ResultCode.EXCEPCION, e.getMessage());
            	    this.activity.finishWithResult();
            	    return;
                } finally {
		            this.dialog.resetLibrary();
                }
                String rpta = buffer.toEncodedString();
                Logger.logDebug(method.toUpperCase(Locale.getDefault()) + 
                        " RECIBIDOS: " + buffer.size() + " bytes");
                Logger.logDebug("RESULTADO");
                Logger.logDebug("*********");
                // The boolean from parseResponse is not checked; finishWithResult is called
                // whatever it returned.
                AppState.getTransactionData().parseResponse(rpta);
                this.activity.finishWithResult();
                return;
            }
            this.dialog.showDialog("AVISO IMPORTANTE", "NO HAY CONEXION CON EL SERVIDOR");
        } finally {
            Mediospago01thirdparties.operationInProgress = false;
            this.activity.resetLibrary();
        }
    }
}
