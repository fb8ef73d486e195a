/*
 * Reformats the card-number field as the user types and ties the typed BIN to the brand's allowed
 * ranges and to installment options. onTextChanged strips spaces and caps the length. It checks
 * the first six characters against the brand's ranges and, outside registration, loads installment
 * data. For MASTERCARD it regroups the digits, then writes the result back into cardNumberField.
 * All state lives in AppState's transaction data and in views owned by the activity.
 */
package com.galdevik.mc.boton;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.entidades.installments.InstallmentInfo;
import com.galdevik.mc.boton.libreria.StringUtils;

import java.util.Iterator;

final class CardNumberWatcher implements TextWatcher {
    private Mediospago01thirdparties activity;
    /**
     * True only while this watcher writes to the field itself, so the callback triggered by its
     * own setText is skipped.
     */
    private boolean updating;

    CardNumberWatcher(Mediospago01thirdparties activity) {
        this.activity = activity;
        this.updating = false;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.updating) {
            String tmp = s.toString();
            // Spaces added by earlier grouping are removed first, so the length limits count only
            // the typed characters.
            String currentNumber = tmp.replace(" ", "").trim();
            // MASTERCARD numbers are capped at 16 characters and all others at 20. For example, 17
            // typed MASTERCARD characters keep the first 16.
            if (AppState.getTransactionData().getCardInfo().getBrand() == CardBrand.MASTERCARD) {
                if (currentNumber.length() > 16) {
                    currentNumber = currentNumber.substring(0, 16);
                }
            } else if (currentNumber.length() > 20) {
                currentNumber = currentNumber.substring(0, 20);
            }
            // Under six digits there is no BIN, so installment info is cleared and the row is
            // hidden.
            if (currentNumber.length() < 6) {
                AppState.getTransactionData().setInstallmentInfo(null);
                this.activity.installmentsLayout.setVisibility(View.GONE);
            } else if (AppState.getTransactionData().getInstallmentInfo() == null) {
                String currentBin = currentNumber.substring(0, 6);
                boolean binFound = false;
                // Check the BIN against the ranges allowed for the brand
                Iterator it = AppState.getTransactionData().getCardInfo().getItems().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    // Each item is a two-element array of lower and upper BIN bounds, compared as
                    // integers inclusive at both ends. For example, BIN 123456 matches the range
                    // 123000 to 123999.
                    String[] factor = (String[]) it.next();
                    if (StringUtils.parseInt(currentBin) >= StringUtils.parseInt(factor[0]) && StringUtils.parseInt(currentBin) <= StringUtils.parseInt(factor[1])) {
                        binFound = true;
                        break;
                    }
                }
                if (!binFound) {
                    this.activity.showToast("TARJETA NO PERMITIDA PARA ESTA MARCA", Toast.LENGTH_LONG);
                    // A BIN outside every range empties the number, so the field is cleared after
                    // the toast.
                    currentNumber = "";
                } else if (!AppState.getTransactionData().isRegistration()) {
                    // Installment data is keyed by the six-character BIN string.
                    InstallmentInfo installmentInfo = (InstallmentInfo) AppState.getInstallments().get(currentBin);
                    if (installmentInfo != null) {
                        AppState.getTransactionData().setInstallmentInfo(installmentInfo);
                        // A newly stored BIN resets the chosen installments and deferral to "0".
                        AppState.getTransactionData().setInstallments("0");
                        AppState.getTransactionData().setDeferred("0");
                        if (installmentInfo.getInstallments() > 0 || installmentInfo.getDeferred() > 0) {
                            // The row appears only when the installments flag is 1. Each field is
                            // VISIBLE when its count is positive, otherwise INVISIBLE.
                            if (AppState.getInstallmentsFlag() == 1) {
                                this.activity.installmentsLayout.setVisibility(View.VISIBLE);
                            }
                            this.activity.installmentsField.setVisibility(installmentInfo.getInstallments() > 0 ? View.VISIBLE : View.INVISIBLE);
                            this.activity.deferredField.setVisibility(installmentInfo.getDeferred() > 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                }
            }
            // Group the digits in blocks of four
            if (AppState.getTransactionData().getCardInfo().getBrand() == CardBrand.MASTERCARD && currentNumber.length() > 4) {
                StringBuilder builder = new StringBuilder();
                int i = 0;
                for (char c : currentNumber.toCharArray()) {
                    builder.append(c);
                    i++;
                    if (i % 4 == 0 && i + 1 <= currentNumber.length()) {
                        builder.append(" ");
                    }
                }
                currentNumber = builder.toString();
            }
            this.updating = true;
            this.activity.cardNumberField.setText(currentNumber);
            // The caret is moved to the end after every rewrite, because setText replaces the
            // whole content.
            this.activity.cardNumberField.setSelection(this.activity.cardNumberField.getText().length());
            this.updating = false;
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
