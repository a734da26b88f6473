/*
 * Opens the React Native component yjsPersonal with the Withdrawals route and the current account
 * and token from HttpProxy as its initial props.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.http.HttpProxy;

/**
 * 提现（RN页面）
 */
public class WithdrawalsActy extends BaseRnActy {
    @Override
    protected String getMainComponentName() {
        return "yjsPersonal";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                // The props are built each time the delegate asks for launch options, so userId
                // and loginToken are those HttpProxy holds at that moment.
                Bundle initialProps = new Bundle();
                initialProps.putString("routeName", "Withdrawals");
                initialProps.putString("userId", HttpProxy.get_account());
                initialProps.putString("loginToken", HttpProxy.get_token());
                return initialProps;
            }
        };
    }
}
