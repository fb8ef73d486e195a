/*
 * Callback with one method that receives each progress message as text.
 */
package com.galdevik.mc.boton.entidades.interfaces;

/**
 * Recibe los mensajes de avance del pago ("PAYINFO|..."); lo implementa la aplicacion que llama.
 */
public interface PaymentInterface {

    void onPaymentHandle(String message);
}
