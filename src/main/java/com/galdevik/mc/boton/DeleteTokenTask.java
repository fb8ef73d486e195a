/*
 * Background job that asks the remote service to delete a card's token, then hands the parsed
 * result to the UI thread. It checks connectivity, builds the request XML, shows a wait message,
 * calls the Elimina_Token_Card operation and posts a DeleteResultCallback with the outcome. The
 * shared operationInProgress flag is cleared in the outer finally, so it is reset on every path
 * out of run.
 */
package com.galdevik.mc.boton;

import com.galdevik.mc.boton.util.LogBuffer;
import com.galdevik.mc.boton.util.Logger;
import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.PaymentRequest;
import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.PaymentActivity;
import com.galdevik.mc.boton.store.AppState;

final class DeleteTokenTask implements Runnable {
    final Mediospago01thirdparties activity;
    final PaymentActivity dialog;
    private final CardData transaction;

    DeleteTokenTask(Mediospago01thirdparties activity, CardData transaction) {
        this.activity = activity;
        this.transaction = transaction;
        // The dialog host is read from shared state when the task is constructed, not when it
        // runs.
        this.dialog = AppState.getActivity();
    }

    @Override
    public void run() {
        try {
            if (AppState.hasInternet()) {
                LogBuffer buffer = null;
                String parameters = PaymentRequest.buildDeleteTokenXml(this.transaction);
                this.dialog.showLibraryMessage("Un momento por favor...");
                Logger.logDebug("ELIMINA ENVIADOS: " + parameters.length() + " bytes");
                try {
                    buffer = Cabinet.callService(Mediospago01thirdparties.serviceUrl + "/Service.svc", "Elimina_Token_Card", parameters, true);
                } catch (Exception e) {
                    // On a call failure the error is shown and buffer stays null, so run ends
                    // without posting a result.
                    this.dialog.resetLibrary();
                    this.dialog.showDialog("Acme Pagos", "Conectividad:" + e.getMessage());
                } finally {
                    this.dialog.resetLibrary();
                }
                if (buffer != null) {
                    String rpta = buffer.toEncodedString();
                    Logger.logDebug("ELIMINA RECIBIDOS: " + buffer.size() + " bytes");
                    Logger.logDebug("RESULTADO");
                    Logger.logDebug("*********");
                    // parseResponse fills the shared transaction data, which DeleteResultCallback
                    // later reads for its error message.
                    boolean ok = AppState.getTransactionData().parseResponse(rpta);
                    this.activity.runOnUiThread(new DeleteResultCallback(this, ok, this.transaction));
                    return;
                }
                return;
            }
            this.dialog.showDialog("AVISO IMPORTANTE", "NO HAY CONEXION CON EL SERVIDOR");
        } finally {
            Mediospago01thirdparties.operationInProgress = false;
        }
    }
}
