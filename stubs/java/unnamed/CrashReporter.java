// Plain stand-in for the crash-reporting cloud SDK (Tencent Bugly's CrashReport): nothing is uploaded; it only
// notes that it was started.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class CrashReporter {
    private CrashReporter() {
    }

    public static void init(Context context, String appId, boolean debug) {
        Log.i("CrashReporter", "crash reporting stand-in started, app id " + appId);
    }
}
