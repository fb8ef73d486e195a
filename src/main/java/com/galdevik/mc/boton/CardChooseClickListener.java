/*
 * Reacts to a tap on a saved-card row. The row's tag carries the CardData, which becomes
 * AppState's selected card, and the card's brand decides the next screen. A NONE brand leads to
 * the card-data screen when the brand map holds exactly one entry, and to the brand chooser
 * otherwise. A known brand is looked up by its code and leads to confirmation. The activity's
 * static clickInProgress flag blocks a second tap while one is handled.
 */
package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.CardE;
import com.galdevik.mc.boton.model.CardBrand;

final class CardChooseClickListener implements android.view.View.OnClickListener {
    private Mediospago01thirdparties activity;

    CardChooseClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // clickInProgress is also checked and set by CardLongClickListener, so both handlers share
        // one guard.
        if (!Mediospago01thirdparties.clickInProgress) {
            CardData cardData = (CardData) v.getTag();
            // A row without a tag gets a message and leaves the flag untouched.
            if (cardData == null) {
                this.activity.showMessage("VERIFICAR");
                return;
            }
            Mediospago01thirdparties.clickInProgress = true;
            AppState.setSelectedCard(cardData);
            if (cardData.getBrand() == CardBrand.NONE) {
                // With a single brand there is nothing to choose, so that brand becomes the card
                // info directly.
                if (AppState.getBrands().size() == 1) {
                    AppState.getTransactionData().setCardInfo((CardE) AppState.getBrands().values().iterator().next());
                    this.activity.showScreen( this.activity.buildCardDataScreen(), true);
                } else {
                    this.activity.showScreen( this.activity.buildCardBrandScreen(), true);
                }
            } else if (!AppState.getTransactionData().isRegistration()) {
                CardE card = (CardE) AppState.getBrands().get(cardData.getBrand().getCode());
                if (card != null) {
                    AppState.getTransactionData().setCardInfo(card);
                    this.activity.showScreen( this.activity.buildConfirmScreen(), true);
                } else {
                    // A brand code missing from the server's brand map keeps the user on the
                    // current screen with a message.
                    this.activity.showMessage("MARCA NO ENCONTRADA EN LA LISTA DEL SERVIDOR");
                }
            }
            Mediospago01thirdparties.clickInProgress = false;
        }
    }
}
