/*
 * Marker interface shared by Cabinet, Condition and Record, carrying only the constant ready.
 */
package com.galdevik.mc.boton.model;

public interface Storable {
    public static final boolean ready = true;
}
