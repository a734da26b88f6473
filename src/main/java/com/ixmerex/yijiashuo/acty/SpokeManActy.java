/*
 * Hosts the React Native component "yjsPersonal", opened at its "SpokesmanIndex" route with the
 * current account and login token as launch props. When destroyed, it broadcasts
 * "RECOVERY_TIME_TICK".
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.http.HttpProxy;

public class SpokeManActy extends BaseRnActy {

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
				initialProps.putString("routeName", "SpokesmanIndex");
				initialProps.putString("userId", HttpProxy.get_account());
				initialProps.putString("loginToken", HttpProxy.get_token());
				// Both touch-ID flags are always passed as false to this screen.
				initialProps.putBoolean("touchIDset", false);
				initialProps.putBoolean("canSetTouchId", false);

				return initialProps;
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendBroadcast(new Intent("RECOVERY_TIME_TICK"));
	}
}
