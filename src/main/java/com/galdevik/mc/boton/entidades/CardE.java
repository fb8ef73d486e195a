/*
 * Describes one card brand's settings as a Record: the brand, the CVC length, two integer flags
 * and a list of items, all mutable and starting as Mastercard, 3, 0 and 0.
 */
package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.Record;

import java.util.ArrayList;

public final class CardE extends Record {
    private CardBrand brand = CardBrand.MASTERCARD;
    private int cvcLength = 3;
    private ArrayList items;
    private int validateCvc = 0;
    private int validateCardAmount = 0;

    public CardE() {
        items = new ArrayList<>();
    }

    /**
     * Keys the record by the brand's code, so two CardE objects of the same brand share a key, and
     * calling setBrand changes the key.
     */
    @Override
    public final String getKey() {
        return brand.getCode();
    }

    public final CardBrand getBrand() {
        return brand;
    }

    public final void setBrand(CardBrand brand) {
        this.brand = brand;
    }

    public final int getCvcLength() {
        return cvcLength;
    }

    public final void setCvcLength(int cvcLength) {
        this.cvcLength = cvcLength;
    }

    /**
     * Returns the list created in the constructor itself, so callers add or remove items on it
     * directly; with no setter it is never null.
     */
    public final ArrayList getItems() {
        return items;
    }

    public final int getValidateCvc() {
        return validateCvc;
    }

    public final void setValidateCvc(int validateCvc) {
        this.validateCvc = validateCvc;
    }

    public final int getValidateCardAmount() {
        return validateCardAmount;
    }

    public final void setValidateCardAmount(int validateCardAmount) {
        this.validateCardAmount = validateCardAmount;
    }
}
