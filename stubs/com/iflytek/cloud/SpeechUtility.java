// Stand-in for the iFlytek speech SDK's set-up (com.iflytek.cloud.SpeechUtility), which no registry
// serves. The stand-in service has no accounts, so the app id in the parameters is not checked.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
