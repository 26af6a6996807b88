/*
 * Small number helpers: a check that text parses as a float, and a minutes and seconds formatter.
 */
package com.pritelio.turismo.util;

import java.util.Locale;

public class NumberUtils {

    /**
     * True when Float.parseFloat accepts the text.
     */
    public static boolean isFloat(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * "m:ss", e.g. 65000 ms gives "1:05".
     */
    public static String millisecondsToMinuteSecond(int milliseconds) {
        // Integer division drops leftover milliseconds, so 65999 ms still gives "1:05".
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
