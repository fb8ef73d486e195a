package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.Record;

import java.util.ArrayList;

public final class CardE extends Record {
    private CardBrand brand = CardBrand.MASTERCARD;
    private int maxCuotas = 3;
    private ArrayList items;
    private int numberAttemptDeniedDay = 0;
    private int numberAttemptApprovedDay = 0;

    public CardE() {
        items = new ArrayList<>();
    }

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

    public final int getMaxCuotas() {
        return maxCuotas;
    }

    public final void setMaxCuotas(int maxCuotas) {
        this.maxCuotas = maxCuotas;
    }

    public final ArrayList getItems() {
        return items;
    }

    public final int getNumberAttemptDeniedDay() {
        return numberAttemptDeniedDay;
    }

    public final void setNumberAttemptDeniedDay(int numberAttemptDeniedDay) {
        this.numberAttemptDeniedDay = numberAttemptDeniedDay;
    }

    public final int getNumberAttemptApprovedDay() {
        return numberAttemptApprovedDay;
    }

    public final void setNumberAttemptApprovedDay(int numberAttemptApprovedDay) {
        this.numberAttemptApprovedDay = numberAttemptApprovedDay;
    }
}
