/*
 * Click listener for the brand images. The tapped view's tag picks a card from the shared brand
 * map. That card becomes the transaction's card, and the card-data screen opens.
 */
package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.entidades.CardE;

final class BrandSelectClickListener implements android.view.View.OnClickListener {
    private Mediospago01thirdparties activity;

    BrandSelectClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    /**
     * The view tag must be a CardBrand, and its code keys AppState.getBrands().
     */
    public final void onClick(View v) {
        CardBrand brand = (CardBrand) v.getTag();
        CardE selectedCard = (CardE) AppState.getBrands().get(brand.getCode());
        // A brand missing from the map does nothing: nothing is tracked, set or shown.
        if (selectedCard != null) {
            // The "Screen:" progress message goes out before the screen is shown; the tests read
            // these messages to learn which screen is current.
            AppState.getTransactionData().sendToHandler("Screen:Selección " + brand.getLabel());
            AppState.getTransactionData().setCardInfo(selectedCard);
            this.activity.showScreen( this.activity.buildCardDataScreen(), true);
        }
    }
}
