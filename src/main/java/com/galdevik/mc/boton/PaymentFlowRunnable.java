package com.galdevik.mc.boton;

import android.view.View;

import com.galdevik.mc.boton.model.ResultCode;
import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.store.AuthStatus;
import com.galdevik.mc.boton.entidades.CardE;

/**
 * Chooses the first payment screen. The options are the saved-card list, the brand list, the card
 * screen for the only brand, or ending the operation when there are no brands.
 */
final class PaymentFlowRunnable implements Runnable {
    private Mediospago01thirdparties activity;

    PaymentFlowRunnable(Mediospago01thirdparties activity2) {
        this.activity = activity2;
    }

    public final void run() {
        this.activity.loadingView.setVisibility(View.VISIBLE);
        // Saved cards are listed only when at least one exists and the card-on-file flag is
        // exactly 1. Otherwise the number of brands decides the screen.
        if (AppState.getCards().size() <= 0 || AppState.getCardOnFileFlag() != 1) {
            if (AppState.getBrands().size() > 1) {
                Mediospago01thirdparties.showScreen(this.activity, this.activity.buildBrandList(), true);
            } else if (AppState.getBrands().values().size() == 0) {
                // With zero brands the operation ends as not authorized with NO_TARJETAS_VALIDAS.
                AppState.setAuthStatus(AuthStatus.NO_AUTORIZADO);
                AppState.getTransactionData().setResultCode(ResultCode.NO_TARJETAS_VALIDAS);
                AppState.getActivity().finishWithResult();
            } else {
                // Only one brand available: go straight to the card screen
                AppState.getTransactionData().setCard((CardE) AppState.getBrands().values().iterator().next());
                Mediospago01thirdparties.showScreen(this.activity, Mediospago01thirdparties.buildCardScreen(this.activity), true);
            }
        } else {
            Mediospago01thirdparties.showScreen(this.activity, this.activity.buildCardList(), false);
        }
    }
}
