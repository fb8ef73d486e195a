/*
 * Builds text forms of the current date and time, or of a given Date, in fixed patterns. Most
 * methods go through formatNow, which creates a new SimpleDateFormat on each call and formats the
 * current time taken from toCalendar. getCurrentDateTime instead reads the Calendar fields and
 * zero-pads each one by hand.
 */
package com.galdevik.mc.boton.libreria;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateUtil {

    /**
     * An off greater than zero sets that epoch-millisecond time; zero or a negative value keeps
     * the current time, so every caller here, passing 0, gets now.
     */
    private static Calendar toCalendar(long off) {
        Calendar c = new GregorianCalendar();
        Date d = new Date();
        if (off > 0) {
            d.setTime(off);
        }
        c.setTime(d);
        return c;
    }

    public static String getCurrentDateTime() {
        Calendar c;
        String res = "";
        c = toCalendar(0);
        String s_day = "";
        String s_month = "";
        String s_hour = "";
        String s_minute = "";
        String s_second = "";

        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            s_day = "0";
        }
        // Calendar.MONTH counts from zero, hence the +1 here and below; a month field of 2 is
        // printed as "03".
        if ((c.get(Calendar.MONTH) + 1) < 10) {
            s_month = "0";
        }
        res = c.get(Calendar.YEAR) + "/" + s_month + (c.get(Calendar.MONTH) + 1) + "/"
                + s_day + c.get(Calendar.DAY_OF_MONTH);

        if (c.get(Calendar.SECOND) < 10) {
            s_second = "0";
        }
        if (c.get(Calendar.MINUTE) < 10) {
            s_minute = "0";
        }
        if (c.get(Calendar.HOUR_OF_DAY) < 10) {
            s_hour = "0";
        }
        // Hour uses HOUR_OF_DAY, so the result is in 24-hour form, for example " 09:07:03".
        res += " " + s_hour + c.get(Calendar.HOUR_OF_DAY) + ":" + s_minute + c.get(Calendar.MINUTE)
                + ":" + s_second + c.get(Calendar.SECOND);

        return res;
    }

    public static String getCompactTimestamp() {
        StringBuffer res = new StringBuffer("");

        // SS prints milliseconds with at least two digits, so this text is 14 or 15 characters
        // long before padBufferRight gets the buffer with 15 and "0".
        res.append(formatNow("yyMMddHHmmssSS"));
        res.append("");
        StringUtils.padBufferRight( res, 15, "0");
        return res.toString();
    }
    public static String getShortDate() {
        return formatNow("yyMMdd");
    }
    public static String getTimeHHmmss() {
        return formatNow("HHmmss");
    }

    public static String getTodayDate(){
        Calendar hoy = Calendar.getInstance();
        Date date = new Date(hoy.getTime().getTime());
        return formatDate(date);
    }

    public static String formatDate(Date date) {
        // A null date gives an empty string, never the " / / " text below.
        if (date == null) {
            return "";
        }
        String format = "yyyyMMdd";
        if (date == null) {
            return " / / ";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    private static String formatNow(String f) {
        SimpleDateFormat aFormat = new SimpleDateFormat(f);
        Calendar hoy = toCalendar(0);
        return aFormat.format(hoy.getTime());
    }

}
