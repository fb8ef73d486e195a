/*
 * Two currencies, each with an ISO letter code and a display symbol. fromCode reads the ISO
 * numeric code instead, so "604" and "840" come in while "PEN" and "USD" go out.
 */
package com.galdevik.mc.boton.model;

public enum Currency {
        SOLES,
        DOLARES;

        public final String getCurrencyCode (){
                switch (this){
                        case SOLES:
                                return "PEN";
                        case DOLARES:
                                return "USD";
                                    }
                // Not reached for the two constants; the method still needs a return after the
                // switch.
                return "PEN";
        }

        public final String getSymbol (){
                switch (this){
                        case SOLES:
                                return "S/.";
                        case DOLARES:
                                return "U$.";
                }
                return "";
        }

        /**
         * Compares the code against "604" for SOLES and "840" for DOLARES, ignoring case; null or
         * any other code falls back to SOLES. Example: "840" gives DOLARES, "978" gives SOLES.
         */
        public static Currency fromCode(  String code) {

                Currency[] arrayOfCurrency = Currency.values();
                Currency currency = Currency.SOLES;
                if (code != null) {

                        for (Currency curr : arrayOfCurrency) {
                                String currencyCode = "";
                                switch (curr) {
                                        case SOLES:
                                                currencyCode = "604";
                                                break;
                                        case DOLARES:
                                                currencyCode = "840";
                                                break;
                                }

                                if (currencyCode.equalsIgnoreCase(code)) {
                                        currency = curr;
                                        return currency;
                                }
                        }
                }
                return currency;
        }

        public String toString(){
                return this.name();
        }

}
