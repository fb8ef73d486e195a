/*
 * Supported languages, each with a two-letter code; fromCode maps a code back to its language.
 */
package com.galdevik.mc.boton.model;

public enum Language {
        ESPAÑOL,
        ENGLISH;

        public final String getCode (){
                switch (this){
                        case ESPAÑOL:
                                return "ES";
                        case ENGLISH:
                                return "US";

                        default: return "";}}

        /**
         * Matching is case-sensitive: "US" gives ENGLISH, but "us", null or any unknown code gives
         * ESPAÑOL.
         */
        public static Language fromCode(String code) {
                Language[] arrayOfLanguage;
                int j = (arrayOfLanguage = values()).length;
                for (int i = 0; i < j; i++) {
                        Language language;
                        if ((language = arrayOfLanguage[i]).getCode().equals(code)){ return language;}
                }
                return ESPAÑOL;
        }
}
