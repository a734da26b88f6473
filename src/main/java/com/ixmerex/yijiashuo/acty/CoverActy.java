package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.talterel.android.util.ApkUtils;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.http.HttpProxy;

/**
 * Same "yjsPersonal" app as the other activities, routed to the "Cover" screen.
 */
public class CoverActy extends BaseRnActy {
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
            // Values are copied into the bundle when the React view starts, so the ad fields in
            // Constants must be filled before launch.
            @Override
            protected Bundle getLaunchOptions() {
                Bundle proPertyBundle = new Bundle();
                proPertyBundle.putString("routeName", "Cover");//如果你的RN页面很多，所以你需要选择一个渲染页面
                proPertyBundle.putString("userId", HttpProxy.get_account());
                proPertyBundle.putString("loginToken", HttpProxy.get_token());
                proPertyBundle.putString("devId",  ApkUtils.getDevId());
                proPertyBundle.putString("adImage", Constants.adImage);
                proPertyBundle.putString("adUrl", Constants.adUrl);
                proPertyBundle.putString("adId", Constants.adId);
                return proPertyBundle;
            }
        };
    }
}
