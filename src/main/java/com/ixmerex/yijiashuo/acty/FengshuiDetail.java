package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.http.HttpProxy;

public class FengshuiDetail extends BaseRnActy {
    /**
     * Read only in getLaunchOptions at launch, so set it before starting this activity.
     */
    public  static String  FSID = "";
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
            @Override
            protected Bundle getLaunchOptions() {
                Bundle proPertyBundle = new Bundle();
                proPertyBundle.putString("routeName", "FamilyArticleDetail");//如果你的RN页面很多，所以你需要选择一个渲染页面
                proPertyBundle.putString("userId", HttpProxy.get_account());
                proPertyBundle.putString("loginToken", HttpProxy.get_token());
                proPertyBundle.putString("id", FSID);
                // Shares the FamilyArticleDetail route with FangchanDetail; this type value is
                // what distinguishes the two.
                proPertyBundle.putString("type", "fengshui");
                return proPertyBundle;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset after close so a stale id never reaches a later launch that skips setting it.
        FSID = "";
        sendBroadcast(new Intent("FRESH_MOBILE_RECHANGE_PAGE"));
    }
}
