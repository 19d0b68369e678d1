/*
 * Formats the message with String.format and logs it at debug level under the tag Logger2.
 */
package unnamed;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "Logger2";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
