/*
 * Named states of an operation, with no behaviour attached.
 */
package com.galdevik.mc.boton.model;

public enum OperationState {
        NO_INICIADO,
        TERMINAL_INVALIDO,
        EN_LINEA,
        REQUEST_HOST;
}
