/*
 * Formats seconds as zero-padded hours, minutes and seconds; hours do not wrap, so 90000 gives
 * "25:00:00".
 */
package com.jieli.JLTuringAi.utils;

import java.util.Locale;

public class TimeFormat {
    /**
     * Seconds as HH:MM:SS, e.g. 3725 gives "01:02:05".
     */
    public static String getHHMMSSFormatValue(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
