package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.http.HttpProxy;

public class FangchanDetail extends BaseRnActy {
    /**
     * Article id read only when the React view launches, so callers must set it before starting
     * this activity.
     */
    public  static String  FCID = "";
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
                proPertyBundle.putString("id", FCID);
                proPertyBundle.putString("type", "lore");
                return proPertyBundle;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a later launch that skips setting it passes an empty id, not this stale one.
        FCID = "";
        // Notifies receivers of this action that the detail page has closed.
        sendBroadcast(new Intent("FRESH_MOBILE_RECHANGE_PAGE"));
    }
}
