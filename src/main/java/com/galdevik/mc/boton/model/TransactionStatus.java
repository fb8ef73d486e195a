/*
 * Named stages that a transaction's status can take.
 */
package com.galdevik.mc.boton.model;

public enum TransactionStatus {
    NO_INICIADO,
    REQUIRED,
    RECEIVED,
    TERMINAL_NOT_VALID,
    SUCCESS,
    NOT_RESPONSE,

}
