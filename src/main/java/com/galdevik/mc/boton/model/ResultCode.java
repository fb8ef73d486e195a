/*
 * Outcomes the app reports, each with a Spanish user message and a short code. Codes run from M1
 * to M7 in declaration order, and EXCEPCION falls to the defaults: an empty message and "MX".
 */
package com.galdevik.mc.boton.model;

public enum ResultCode {

    OPERACION_CANCELADA,
    NO_HAY_INTERNET,
    NO_PARAMETROS,
    FECHA_HORA_INVALIDOS,
    ACCION_NO_PERMITIDA,
    NO_TARJETAS_VALIDAS,
    TIMEOUT_OPERACION,
    EXCEPCION;

    /**
     * Returns the user-facing text; EXCEPCION reaches the default and gets an empty string, so
     * callers needing text for it must supply their own.
     */
    public final String getMessage (){
        switch (this){
            case OPERACION_CANCELADA:
                return "Operación cancelada por el usuario";
            case NO_HAY_INTERNET:
                return "No se ha detectado acceso a Internet";
            case NO_PARAMETROS:
                return "No se recibieron parámetros";
            case FECHA_HORA_INVALIDOS:
                return "Parámetros de Fecha/Hora inválidos";
            case ACCION_NO_PERMITIDA:
                return "Acción no permitida";
            case NO_TARJETAS_VALIDAS:
                return "No se han recibido marcas de tarjetas válidas";
            case TIMEOUT_OPERACION:
                return "Se ha excedido el tiempo limite de espera";

            default:
                return "";
        }
    }

    /**
     * Short codes; any constant not listed, here only EXCEPCION, maps to "MX".
     */
    public final String getCode (){
        switch (this){
            case OPERACION_CANCELADA:
                return "M1";
            case NO_HAY_INTERNET:
                return "M2";
            case NO_PARAMETROS:
                return "M3";
            case FECHA_HORA_INVALIDOS:
                return "M4";
            case ACCION_NO_PERMITIDA:
                return "M5";
            case NO_TARJETAS_VALIDAS:
                return "M6";
            case TIMEOUT_OPERACION:
                return "M7";
            default:
                return "MX";
        }
    }

}
