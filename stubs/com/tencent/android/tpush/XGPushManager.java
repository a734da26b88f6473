/* Stand-in for XG push's XGPushManager (push service, not served). */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/**
 * There is no push server, so registering succeeds at once with a device token made on the device; no push
 * message ever arrives.
 */
public class XGPushManager {
    private static String account;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        synchronized (XGPushConfig.class) {
            if (XGPushConfig.token == null) {
                XGPushConfig.token = UUID.randomUUID().toString().replace("-", "");
            }
            XGPushManager.account = account;
        }
        callback.onSuccess(XGPushConfig.token, 0);
    }

    /** The account the push server has bound to this device's token (as the server keeps it). */
    public static String boundAccount() {
        synchronized (XGPushConfig.class) {
            return account;
        }
    }
}
