/*
 * Hosts the React Native component yjsPersonal on its MsgContainer route as a message center,
 * passing the login token and the HxUtil unread count for the user's Hx account as launch props.
 * On restart it asks the app's RN manager to refresh both message sources, and on destroy it
 * broadcasts MESSAGE_UNREAD_NOTIFY.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.talterel.android.util.HxUtil;
import com.ixmerex.yijiashuo.AApplication;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

/**
 * 消息中心RN容器
 */

public class MsgCenterActy extends BaseRnActy {
    @Override
    protected String getMainComponentName() {
        return "yjsPersonal";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                Bundle initialProps=new Bundle();
                initialProps.putString("routeName","MsgContainer");
                initialProps.putString("loginToken", HttpProxy.get_token());
                // Launch props are read when the component starts, so this count is a snapshot
                // taken at launch.
                initialProps.putInt("HXunReadCount", HxUtil.getHxUnreadMsgCount(LoginPrensenter.getUserInfomation().getHxAccount()));
                return initialProps;
            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AApplication.getAppReactPackage().getRnManager().updataMsg("");
        AApplication.getAppReactPackage().getRnManager().updataHXMsg("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent after teardown each time this screen is destroyed, as a plain broadcast with no
        // extras.
        this.sendBroadcast(new Intent("MESSAGE_UNREAD_NOTIFY"));
    }
}
