/*
 * Numeric helpers: converting dp to pixels and pulling a number out of mixed text.
 */
package com.jieli.component.utils;

import android.content.Context;

public class ValueUtil {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The digits of the string as a number; 0 when it has none.
     */
    public static long stringNumToNum(String str) {
        if (str == null) return 0;
        StringBuilder digits = new StringBuilder();
        // Digits are joined across any gaps, so "a1-2b3" gives 123.
        for (char c : str.toCharArray()) {
            if (c >= '0' && c <= '9') digits.append(c);
        }
        if (digits.length() == 0) return 0;
        try {
            return Long.parseLong(digits.toString());
        } catch (NumberFormatException e) {
            // Reached when there are too many digits for a long.
            return 0;
        }
    }
}
