/*
 * Static string helpers for parsing typed fields, formatting amounts, padding, splitting and regex
 * extraction. The number parsers never throw: any failure, null input included, yields 0. The
 * regex helpers compile the pattern on every call and return null, not an empty result, when
 * nothing matches.
 */
package com.galdevik.mc.boton.libreria;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public static String defaultIfNull(String s, String def) {
        return s == null ? def : s;
    }

    public static String defaultIfEmpty(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    // entero del texto, 0 cuando no es un numero
    public static int toInt(String s) {
        return parseIntSafe(s, 10);
    }

    public static int parseInt(String s) {
        return parseIntSafe(s, 10);
    }

    public static int parseIntSafe(String s, int radix) {
        try {
            // Null input fails on trim and returns 0 through the RuntimeException catch. Bad text
            // and out-of-range values such as "99999999999" do the same.
            return Integer.parseInt(s.trim(), radix);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double toDouble(String s) {
        try {
            // Commas are dropped as thousands separators, so "1,234.50" parses as 1234.5; null or
            // bad text gives 0.
            return Double.parseDouble(s.trim().replace(",", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double parseAmount(String s) {
        return toDouble(s);
    }

    // monto con separador de miles y dos decimales: 1,234.50
    public static String formatAmount(double amount) {
        // Locale.US symbols keep "," and "." whatever the device locale. Rounding is
        // DecimalFormat's default half-even, so 0.125 gives "0.12".
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    // relleno a la izquierda hasta la longitud indicada
    public static String padLeft(String s, int length, String fill) {
        // Null starts from an empty builder, and the fill goes in front until the length is
        // reached, so padLeft("7", 3, "0") is "007". A longer fill can overshoot: padLeft("7", 4,
        // "00") gives "00007".
        StringBuilder res = new StringBuilder(emptyIfNull(s));
        while (res.length() < length) {
            res.insert(0, fill);
        }
        return res.toString();
    }

    public static String pad(String s, int length, String fill) {
        return padLeft(s, length, fill);
    }

    public static void padBufferRight(StringBuffer buffer, int length, String fill) {
        // Appends to the caller's buffer in place, with the same overshoot as padLeft.
        while (buffer.length() < length) {
            buffer.append(fill);
        }
    }

    // separa por un separador literal
    public static String[] split(String s, String separator) {
        // Pattern.quote makes the separator literal, and the limit of -1 keeps trailing empty
        // pieces: split("a||", "|") gives "a", "" and "".
        return s.split(Pattern.quote(separator), -1);
    }

    public static String replace(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    public static boolean regexFind(String regex, String text) {
        return text != null && Pattern.compile(regex).matcher(text).find();
    }

    // grupo 1 de la primera coincidencia, null si no hay
    public static String regexGroup(String regex, String text) {
        String[] groups = regexGroups(regex, text);
        return groups == null ? null : groups[0];
    }

    // grupo 1 de cada coincidencia, null si no hay; un grupo (.+) termina en la primera etiqueta de cierre
    public static String[] regexGroups(String regex, String text) {
        if (text == null) {
            return null;
        }
        // Making the groups lazy finds every tagged value separately: with "<b>(.+)</b>" on
        // "<b>x</b><b>y</b>" the matches are "x" and "y", not one long match. The pattern must
        // hold a group, since only group 1 is kept.
        Matcher matcher = Pattern.compile(regex.replace("(.+)", "(.+?)").replace("(.*)", "(.*?)")).matcher(text);
        ArrayList<String> groups = new ArrayList<String>();
        while (matcher.find()) {
            groups.add(matcher.group(1));
        }
        return groups.isEmpty() ? null : groups.toArray(new String[0]);
    }

    public static String[] findGroups(String regex, String text) {
        return regexGroups(regex, text);
    }

    public static boolean isValidEmail(String email) {
        return regexFind("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
    }

    // reduce cada secuencia de espacios a un solo espacio
    public static void normalizeWhitespace(StringBuffer text) {
        // The caller's buffer is emptied and refilled, and leading and trailing whitespace is
        // dropped as well.
        String normalized = text.toString().replaceAll("\\s+", " ").trim();
        text.setLength(0);
        text.append(normalized);
    }

    public static String unescapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
    }
}
