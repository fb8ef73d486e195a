/*
 * Maps each palette constant to a fixed hex colour string and converts it with Color.parseColor
 * into an Android colour int.
 */
package com.galdevik.mc.boton.model;

import android.graphics.Color;

public enum ColorPalette {
    PANTONE, NAVY, FONDO, BLUE_PASTEL, GRAY34, LIGHTGRAY, ANOTHER;

    public final int parseColor() {
        // White is the fallback when a constant has no case; all seven constants have a case
        // today, so only a newly added one would fall back.
        String color = "#FFFFFF";
        switch (this) {
            case ANOTHER:
                color = "#F5ECCE";
                break;
            case BLUE_PASTEL:
                color = "#102540";
                break;
            case FONDO:
                color = "#FAFAFA";
                break;
            case NAVY:
                color = "#000033";
                break;
            case PANTONE:
                color = "#002080";
                break;
            case GRAY34:
                color = "#222222";
                break;
            case LIGHTGRAY:
                color = "#D3D3D3";
                break;
        }
        // Six-digit strings parse as fully opaque; for example, PANTONE's #002080 gives
        // 0xFF002080.
        return Color.parseColor(color);
    }
}
