/*
 * Card kinds, each printed by its constant name.
 */
package com.galdevik.mc.boton.model;

public enum  CardType {
        GENERICO,
        MASTERDEBIT,
        DEBITO,
        CREDITO,
        UNIONPAY,
        NONE;

        public String toString(){
                return this.name();
        }
}
