// Stand-in for the iFly speech SDK (com.iflytek.cloud), which is not served: what its recogniser and
// synthesiser share, their parameters and how their creation is reported.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechEngine {
    final Handler main = new Handler(Looper.getMainLooper());
    final Map<String, String> params = new HashMap<>();

    /** Creation needs SpeechUtility; the listener hears 0, or 21001 without it, on the main looper. */
    static boolean reportInit(final InitListener initListener) {
        final boolean ok = SpeechUtility.getUtility() != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(ok ? 0 : 21001);
            }
        });
        return ok;
    }

    /** "params" with null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }
}
