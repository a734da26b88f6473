package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.http.HttpProxy;

/**
 * Hosts the shared "yjsPersonal" React Native app; the launch options below pick the coupon screen
 * and pass its ids as initial props.
 */
public class CouponDetailActy extends BaseRnActy {
    @Override
    protected String getMainComponentName() {
        return "yjsPersonal";
    }

    /**
     * Returns an instance of {@link ReactActivityDelegate} which will be the delegate for {@link
     * ReactActivity}. You can override this to change the delegate or the parameters passed to the
     * parent constructor.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            // Read once when the React view starts, so Constants.COUPON_ID and COUPON_BUILD must
            // be set before this activity is launched.
            @Override
            protected Bundle getLaunchOptions() {
                Bundle proPertyBundle = new Bundle();
                proPertyBundle.putString("routeName", "Coupon_detail");//如果你的RN页面很多，所以你需要选择一个渲染页面
                proPertyBundle.putString("userId", HttpProxy.get_account());
                proPertyBundle.putString("loginToken", HttpProxy.get_token());
                proPertyBundle.putString("id", Constants.COUPON_ID);
                proPertyBundle.putString("buildId", Constants.COUPON_BUILD);
                proPertyBundle.putBoolean("canSetTouchId", false);
                return proPertyBundle;
            }
        };
    }
}
