/*
 * Modes in which card data can be entered, with NONE for no mode.
 */
package com.galdevik.mc.boton.model;

public enum  EntryMode {
        NONE,
        BANDA,
        CHIP,
        FALLBACK;
}
