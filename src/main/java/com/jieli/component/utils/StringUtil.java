/*
 * Static helpers for cleaning and checking strings.
 */
package com.jieli.component.utils;

public class StringUtil {

    /**
     * The string without punctuation, symbols and spaces.
     */
    public static String removeAllMark(String str) {
        if (str == null) return null;
        return str.replaceAll("[\\p{P}\\p{S}\\s]", "");
    }

    public static boolean isAllLetterAndNum(String str) {
        // Null and empty strings give false, and so do letters outside ASCII.
        return str != null && str.matches("[a-zA-Z0-9]+");
    }
}
