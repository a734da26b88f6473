/*
 * Hosts the React Native component "yjsPersonal" opened at its AccountSafeContainer route. The
 * launch options carry the current account as userId, the login token, and touch ID flags that are
 * both false.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.http.HttpProxy;

/**
 *  设置支付密码（set_payment_password）
 */
public class SetPayPwdActy extends BaseRnActy {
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
                initialProps.putString("routeName", "AccountSafeContainer");
                // Account and token are read when the delegate builds its launch options, so they
                // reflect the session state at that moment.
                initialProps.putString("userId",  HttpProxy.get_account());	//userId
                initialProps.putString("loginToken", HttpProxy.get_token());	//loginToken
                initialProps.putBoolean("touchIDset", false);	//touchIDset
                initialProps.putBoolean("canSetTouchId", false);	//canSetTouchId
                return initialProps;
            }
        };
    }
}
