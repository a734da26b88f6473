/* Stand-in for Baidu mobstat's StatService (not served): page analytics; nothing is recorded or sent. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
