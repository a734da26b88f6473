/*
 * Opens the AddressList route of the yjsPersonal RN component. It passes the account, the token
 * and the open mode from Constants.ADDRESS_IF_COME_WEBVIEW as launch props.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.http.HttpProxy;

/**
 * 收货地址列表（RN页面）。
 * 从网页打开（Constants.ADDRESS_IF_COME_WEBVIEW == 1）时是选择地址：RN调用RNManager.chooseAddress，
 * 以resultCode 1和ADDRESS_INFO_*带回所选地址并关闭本页；从个人信息打开（0）时只管理地址。
 */
public class AddressListActy extends BaseRnActy {
    @Override
    protected String getMainComponentName() {
        return "yjsPersonal";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                // Read when the delegate starts the React view, so callers must set
                // Constants.ADDRESS_IF_COME_WEBVIEW before starting this page.
                Bundle initialProps = new Bundle();
                initialProps.putString("routeName", "AddressList");
                // The account and token are read from HttpProxy at that moment.
                initialProps.putString("userId", HttpProxy.get_account());
                initialProps.putString("loginToken", HttpProxy.get_token());
                initialProps.putInt("ifComeWebview", Constants.ADDRESS_IF_COME_WEBVIEW);
                return initialProps;
            }
        };
    }
}
