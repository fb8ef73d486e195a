/*
 * Pairs an instalment count with a currency; with no setters the values are fixed at construction,
 * and the no-argument constructor leaves them 0 and null.
 */
package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.model.Record;

public final class CuotaE extends Record {
    public static int defaultCuotas = 3;
    private int cuotasNumber;
    private String currency;

    public CuotaE(){}

    public CuotaE(int cuotas, String currency){
        this.cuotasNumber = cuotas;
        this.currency = currency;
    }

    public final int getCuotasNumber(){
        return this.cuotasNumber;
    }

    public final String getCurrency(){
        return this.currency;
    }

}
