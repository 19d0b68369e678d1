// Stand-in for the iFly speech SDK (com.iflytek.cloud), which is not served: see SpeechRecognizer and SpeechSynthesizer.
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

/** The SDK's set-up: it takes the app id ("appid=...") and refuses an empty one. */
public class SpeechUtility {
    private static SpeechUtility utility;
    final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = params == null ? "" : params.replaceFirst("^.*appid=([^,]*).*$", "$1");
        utility = TextUtils.isEmpty(appId) || !params.contains("appid=") ? null : new SpeechUtility(appId);
        return utility;
    }
}
