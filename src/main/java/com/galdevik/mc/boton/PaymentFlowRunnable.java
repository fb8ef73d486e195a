/*
 * Chooses the first payment screen when run, after making the activity's content layout visible.
 * If saved cards exist and the card-on-file flag is 1, it shows the saved-card list. Otherwise it
 * shows the brand chooser for several brands or the card-data screen for exactly one. With no
 * brands it finishes as not authorized with the no-valid-cards result.
 */
package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.store.AuthStatus;
import com.galdevik.mc.boton.entidades.CardE;

final class PaymentFlowRunnable implements Runnable {
    private Mediospago01thirdparties activity;

    PaymentFlowRunnable(Mediospago01thirdparties activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.contentLayout.setVisibility(View.VISIBLE);
        // Saved cards are ignored unless the card-on-file flag is exactly 1.
        if (AppState.getCards().size() <= 0 || AppState.getCardOnFileFlag() != 1) {
            if (AppState.getBrands().size() > 1) {
                this.activity.showScreen( this.activity.buildCardBrandScreen(), true);
            } else if (AppState.getBrands().values().size() == 0) {
                AppState.setAuthStatus(AuthStatus.NO_AUTORIZADO);
                AppState.getTransactionData().applyResult(ResultCode.NO_TARJETAS_VALIDAS);
                // This branch finishes through AppState.getActivity() rather than the activity
                // held by this runnable.
                AppState.getActivity().finishWithResult();
            } else {
                // Only one brand available: go straight to the card screen
                AppState.getTransactionData().setCardInfo((CardE) AppState.getBrands().values().iterator().next());
                this.activity.showScreen( this.activity.buildCardDataScreen(), true);
            }
        } else {
            this.activity.showScreen( this.activity.buildCardListScreen(), false);
        }
    }
}
