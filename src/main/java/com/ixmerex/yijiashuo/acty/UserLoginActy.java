/*
 * Hosts the React Native component "yjsPersonal" at its phone-number login route. While the
 * activity is alive it keeps Constants.IS_FROM_RN_LOGIN true, and onDestroy clears it. The launch
 * props give the script the device id, account and login token.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.http.HttpProxy;

public class UserLoginActy extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised after super.onCreate, and cleared in onDestroy.
        Constants.IS_FROM_RN_LOGIN = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constants.IS_FROM_RN_LOGIN = false;
    }

    @Override
    protected String getMainComponentName() {
        return "yjsPersonal";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                Bundle initialProps = new Bundle();
                initialProps.putString("routeName", "PhoneNumLoginContainer");
                initialProps.putString("deviceId", ApkUtils.getDevId()); // 设备号
                // When Utils.isEmpty reports the account or token as empty, "" is passed instead.
                initialProps.putString("userId", Utils.isEmpty(HttpProxy.get_account()) ? "" : HttpProxy.get_account()); // 用户号
                initialProps.putString("loginToken", Utils.isEmpty(HttpProxy.get_token()) ? "" : HttpProxy.get_token()); // 登录的标志
                initialProps.putBoolean("canSetTouchId", false);
                return initialProps;
            }
        };
    }
}
