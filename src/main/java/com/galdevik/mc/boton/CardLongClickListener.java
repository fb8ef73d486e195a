/*
 * Handles a long press on a saved-card row. It reads the CardData tag, makes that card and its
 * brand entry the current selection in AppState, refreshes the activity and opens a yes/no dialog.
 * The dialog's listeners receive this object, and the "yes" listener also receives the card. The
 * static clickInProgress flag, shared with the tap handler, is set on entry and cleared in finally
 * on every return path.
 */
package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.entidades.CardE;
import com.galdevik.mc.boton.model.CardBrand;

final class CardLongClickListener implements android.view.View.OnLongClickListener {
    Mediospago01thirdparties activity;

    CardLongClickListener(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    /**
     * A long press offers to delete a saved card. Only the press that opens the delete dialog is
     * reported as consumed, so the row's click does not follow it.
     */
    public final boolean onLongClick(View v) {
        // A press that arrives while the flag is set is returned unconsumed.
        if (Mediospago01thirdparties.clickInProgress) {
            return false;
        }
        Mediospago01thirdparties.clickInProgress = true;
        try {
            final CardData cardData = (CardData) v.getTag();
            // Rows without a tag, or with the NONE brand, return false, so the long press is not
            // consumed and opens no dialog.
            if (cardData == null || cardData.getBrand() == CardBrand.NONE) {
                return false;
            }
            // The brand map is keyed by the brand's code, the same key CardChooseClickListener
            // uses.
            final CardE card = (CardE) AppState.getBrands().get(cardData.getBrand().getCode());
            AppState.setSelectedCard(cardData);
            AppState.getTransactionData().setCardInfo(card);
            this.activity.refreshView();
            // The "\r\n" splits the question over two lines, followed by brand label, masked PAN
            // and alias in parentheses.
            this.activity.showConfirmDialog("ELIMINAR TARJETA", "¿ Está seguro que desea Eliminar\r\nde su lista la tarjeta " + cardData.getBrand().getLabel() + " " + cardData.getMaskedPan() + " (" + cardData.getValue() + ") ?", new ConfirmYesListener(this, cardData), new ConfirmNoListener(this));
            return true;
        } finally {
            Mediospago01thirdparties.clickInProgress = false;
        }
    }
}
