/*
 * Lists the card brands the app knows and maps each to a display label, a two-character code and
 * an icon file name; fromCode turns a code back into a brand. NONE stands for any unknown brand,
 * labelled "NUEVA" with code "new".
 */
package com.galdevik.mc.boton.model;

import java.util.Locale;

public enum CardBrand {
    MASTERCARD,
    AMERICAN_EXPRESS,
    DINERS,
    OH,
    CENCOSUD,
    RIPLEY,
    CMR,
    DISCOVER,
    JCB,
    NONE;

    public final String getIconName() {
        // Example: MASTERCARD gives "mc_on.png" and NONE gives "new_on.png".
        return getCode().toLowerCase(Locale.getDefault()) + "_on.png";
    }

    public final String getLabel() {
        switch (this) {
            case MASTERCARD:
                return "MASTERCARD";
            case AMERICAN_EXPRESS:
                return "AMERICAN EXPRESS";
            case DINERS:
                return "DINERS CLUB";
            case OH:
                return "OH";
            case CENCOSUD:
                return "CENCOSUD";
            case RIPLEY:
                return "RIPLEY";
            case CMR:
                return "CMR";
            case DISCOVER:
                return "DISCOVER";
            case JCB:
                return "JCB";
        }
        return "NUEVA";
    }

    public final String getCode() {
        switch (this) {
            case MASTERCARD:
                return "MC";
            case AMERICAN_EXPRESS:
                return "AE";
            case DINERS:
                return "DN";
            case OH:
                return "T0";
            case CENCOSUD:
                return "TM";
            case RIPLEY:
                return "RP";
            case CMR:
                return "BF";
            case DISCOVER:
                return "DV";
            case JCB:
                return "JC";
        }
        return "new";
    }

    /**
     * Compares the code against every brand's code, ignoring case, so "mc" gives MASTERCARD and
     * "new" gives NONE; null or an unknown code also gives NONE.
     */
    public static CardBrand fromCode(String code)
    {
        CardBrand[] cardBrands = values();
        int i = 0;

        for (int j = cardBrands.length; i < j; i++)
        {
            CardBrand cardBrand = cardBrands[i];
            if (cardBrand.getCode().equalsIgnoreCase(code)) {
                return cardBrand;
            }
        }
        return NONE;
    }

}
