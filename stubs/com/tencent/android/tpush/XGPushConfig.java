/* Stand-in for XG push's XGPushConfig (not served): push settings and the device token (null until registered). */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static String token;

    public static void enableDebug(Context context, boolean debugMode) {
    }

    public static String getToken(Context context) {
        return token;
    }
}
