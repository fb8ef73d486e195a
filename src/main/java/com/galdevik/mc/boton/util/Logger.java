/*
 * Static helpers: debug logging to Android's log under the tag "debug" with a "BOTON:" prefix,
 * blank-string checks, a sleep wrapper and byte-to-string decoding. logError and info both pass
 * their text on to logDebug.
 */
package com.galdevik.mc.boton.util;

import android.util.Log;

import java.nio.charset.Charset;

public final class Logger {

    public static void logError(String errorName, Exception e) {
        // Calls e.toString(), so e must not be null.
        Logger.logDebug(errorName + " : " + e.toString());
    }

    public static void logDebug(String logMessage) {
        String tag = "debug";
        logMessage = "BOTON:" + logMessage;
        Log.d(tag, logMessage);
    }

    public static void info(String data) {
        Logger.logDebug(data);
    }

    public static boolean isEmptyString(String input) {
        return isNullOrBlank(input);
    }

    /**
     * Whitespace-only input counts as blank: "  " and null return true, " a " returns false.
     */
    public static boolean isNullOrBlank(String input) {
        boolean isEmpty = false;
        if (input == null || input.trim().length() == 0) {
            isEmpty = true;
        }
        return isEmpty;
    }

    public static void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // keeps the interruption for the caller
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Null bytes give an empty string; if offset and length do not fit the array, the fallback
     * throws too and the exception reaches the caller.
     */
    public static String decodeUtf8(byte[] bytes, int offset, int length) {
        String result = "";

        if (bytes != null) {
            try {
                result = new String(bytes, offset, length, Charset.forName("UTF-8"));
            } catch (Exception e) {
                result = new String(bytes, offset, length);
            }
        }
        return result;
    }

    /**
     * Works like decodeUtf8 but maps each byte to exactly one character, so length bytes always
     * yield length characters.
     */
    public static String decodeLatin1(byte[] bytes, int offset, int length) {
        String result = "";

        if (bytes != null) {
            try {
                result = new String(bytes, offset, length, Charset.forName("ISO-8859-1"));
            } catch (Exception e) {
                result = new String(bytes, offset, length);
            }
        }
        return result;
    }
}
