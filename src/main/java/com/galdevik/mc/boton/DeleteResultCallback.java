/*
 * Runs on the UI thread after a token delete reply is parsed, choosing the next screen from what
 * remains in shared app state.
 */
package com.galdevik.mc.boton;

import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.store.AppState;

final class DeleteResultCallback implements Runnable {
    private DeleteTokenTask parent;
    private final boolean succeeded;
    private final CardData transaction;

    DeleteResultCallback(DeleteTokenTask parent, boolean succeeded, CardData transaction) {
        this.parent = parent;
        this.succeeded = succeeded;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        if (this.succeeded) {
            // Cards are keyed by token id, so this drops the deleted card.
            AppState.getCards().remove(this.transaction.getTokenId());
            // With cards left the list is shown; with none and more than one brand, brand choice;
            // otherwise card entry, both of these passing true.
            if (AppState.getCards().size() > 0) {
                this.parent.activity.showScreen( this.parent.activity.buildCardListScreen(), false);
                return;
            } else if (AppState.getBrands().size() > 1) {
                this.parent.activity.showScreen( this.parent.activity.buildCardBrandScreen(), true);
                return;
            } else {
                this.parent.activity.showScreen( this.parent.activity.buildCardDataScreen(), true);
                return;
            }
        }
        // Reached only when the reply did not parse as success; shows the message parsing left in
        // the transaction data.
        this.parent.dialog.showDialog("AVISO IMPORTANTE", AppState.getTransactionData().getResponseMessage());
    }
}
