/*
 * Payment options, each printed by its constant name.
 */
package com.galdevik.mc.boton.model;

public enum PaymentType {
        CRED_SIN_CUOTAS,
        CRED_CON_CUOTAS,
        DEBITO;

        public String toString(){
                return this.name();
        }
}
