/*
 * Base of the React Native pages: it registers a receiver for the FINISH_ACTIVITY broadcast in
 * onCreate and unregisters it in onDestroy, so each open RN page closes on that broadcast.
 * Subclasses supply the component name and the launch props.
 */
package com.ixmerex.yijiashuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * React Native页面的基类：子类给出组件名和启动参数（routeName等）。
 * 重新登录或登录成功时（FINISH_ACTIVITY广播）关闭页面；登录页UserLoginActy不继承此类，不会被关闭。
 */
public abstract class BaseRnActy extends ReactActivity {

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only senders holding BROADCAST_PERMISSION reach this receiver, as in BaseActivity.
        registerReceiver(finishReceiver, new IntentFilter("FINISH_ACTIVITY"), Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
