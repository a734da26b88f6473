/*
 * Builds the personal tab: it inflates the layout, draws a shadow behind the income panel, sends
 * taps on its rows to other screens, and keeps the user header fresh. onActivityCreated sets up
 * the views, then registers the broadcast receiver, then creates loginPrensenter. Unless
 * IF_PASSENGER_LOGIN is set, it also asks the server for user info. onClick picks a destination by
 * view id. In passenger mode some rows call ApkUtils.passengerLogin instead, and others do
 * nothing. The receiver stays registered from onActivityCreated until onDestroy and calls back
 * into the same presenter and updateUserInfo.
 */
package com.ixmerex.yijiashuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.DensityUtil;
import com.talterel.android.util.HttpUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.ShadowDrawable;
import com.ixmerex.yijiashuo.acty.BridgeWebViewActy;
import com.ixmerex.yijiashuo.acty.CouponListActy;
import com.ixmerex.yijiashuo.acty.MyWallertWebViewActy;
import com.ixmerex.yijiashuo.acty.SetActy;
import com.ixmerex.yijiashuo.acty.SpokeManActy;
import com.ixmerex.yijiashuo.acty.ThreeDistributionActy;
import com.ixmerex.yijiashuo.acty.UserInfoActy;
import com.ixmerex.yijiashuo.acty.UserQrActy;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

public class MeFragment extends BaseFragment {

    /**
     * Created in onActivityCreated right after the receiver is registered. Both that method and
     * the receiver use it to request user info with the account, password and token held by
     * HttpProxy.
     */
    private LoginPrensenter loginPrensenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.yjs_fragment_me_new, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updateUserInfo is inherited from BaseFragment, and the receiver calls it again on the
        // modify_user_info and fresh_user_info broadcasts.
        updateUserInfo();
        LinearLayout income = findViewById(R.id.income);
        // These sizes are in dp and go through DensityUtil.dip2px before use, so the shadow keeps
        // its proportions across screen densities.
        final float shadowOffset = 5.0f;
        final float radius = 4.0f;
        final float topMargin = 3.0f;
        final float edgeShadowSize = 4.0f;
        ShadowDrawable shadowDrawable = new ShadowDrawable();
        // The builder chain ends with attach(income).build(), which ties the drawable to the
        // income layout. The filter colour is ARGB: alpha 0x90 (144 of 255, roughly 56% opaque)
        // over white.
        shadowDrawable.setColor(ContextCompat
                .getColor(getActivity(), R.color.shadow_color_me))
                .setOffsetY(DensityUtil.dip2px(getActivity(), shadowOffset))
                .setRadius(DensityUtil.dip2px(getActivity(), radius))
                .setEdgeShadowWidth(
                        DensityUtil.dip2px(getActivity(), edgeShadowSize))
                .setFilterColor(0x90FFFFFF)
                .setTopMargin(
                        DensityUtil.dip2px(getActivity(), topMargin))
                .attach(income).build();

        // Each of these views routes to this fragment's onClick, which runs BaseFragment's handler
        // first and then switches on the id.
        findViewById(R.id.income_money).setOnClickListener(this);
        findViewById(R.id.income_jinbi).setOnClickListener(this);
        findViewById(R.id.income_kaquan).setOnClickListener(this);
        findViewById(R.id.pagehead_btn_right).setOnClickListener(this);
        findViewById(R.id.goto_userinfo_acty).setOnClickListener(this);
        findViewById(R.id.my_shop).setOnClickListener(this);
        findViewById(R.id.my_guide).setOnClickListener(this);
        findViewById(R.id.my_nickname).setOnClickListener(this);
        findViewById(R.id.spokeman).setOnClickListener(this);
        findViewById(R.id.my_group).setOnClickListener(this);
        findViewById(R.id.my_test).setOnClickListener(this);
        // 测试页面（局域网开发服务器的明文页面）只在可调试的包里显示，发布的包里不显示
        findViewById(R.id.my_test).setVisibility((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? View.VISIBLE : View.GONE);
        // An action matches only when the sender uses exactly one of these strings. The permission
        // argument admits only senders holding Constants.BROADCAST_PERMISSION. The null handler
        // makes onReceive run on the main thread.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("modify_user_info");
        mIntentFilter.addAction("fresh_user_info");
        mIntentFilter.addAction("fresh_page_info");
        mIntentFilter.addAction("FRESH_MOBILE_RECHANGE_PAGE");
        mIntentFilter.addAction("FINISH_WEBVIEW_BY_RENZHEGN");
        getActivity().registerReceiver(meFragmentBroadCastReceiver,
                mIntentFilter, Constants.BROADCAST_PERMISSION, null);
        loginPrensenter = new LoginPrensenter(getActivity(), this);
        // When IF_PASSENGER_LOGIN is set, no server request is made here, so the header shows only
        // what updateUserInfo already had.
        if (!Constants.IF_PASSENGER_LOGIN) {
            loginPrensenter.getUserInfo(HttpProxy.get_account(), HttpProxy.get_password(), HttpProxy.get_token());
        }
    }


    @Override
    public void onClick(View v) {
        // Calls the base handler before the switch, so BaseFragment still sees every click,
        // including ids this switch ignores.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pagehead_btn_right:
                Intent setActy = new Intent(this.getActivity(), SetActy.class);
                startActivity(setActy);
                break;
            // In passenger mode, the nickname, user-info and shop rows go to
            // ApkUtils.passengerLogin instead of opening their screen.
            case R.id.my_nickname:
                if (Constants.IF_PASSENGER_LOGIN) {
                    ApkUtils.passengerLogin(getActivity());
                } else {
                    Intent userQrActy = new Intent(getActivity(), UserQrActy.class);
                    getActivity().startActivity(userQrActy);
                }
                break;
            case R.id.goto_userinfo_acty:
                if (Constants.IF_PASSENGER_LOGIN) {
                    ApkUtils.passengerLogin(getActivity());
                } else {
                    Intent userInfoActy = new Intent(getActivity(), UserInfoActy.class);
                    startActivity(userInfoActy);
                }
                break;
            // testNetworkStatus gates screens that need the network. When it returns false,
            // nothing is started from this branch.
            case R.id.spokeman:
                if (NetworkUtils.testNetworkStatus(getActivity())) {
                    Intent intent = new Intent(getActivity(), SpokeManActy.class);
                    startActivity(intent);
                }
                break;
            // The money and jinbi rows share one destination. In passenger mode a tap on either
            // does nothing here, with no login prompt.
            case R.id.income_money:
            case R.id.income_jinbi:
                if (!Constants.IF_PASSENGER_LOGIN) {
                    Intent myWallertActy = new Intent(getActivity(), MyWallertWebViewActy.class);
                    startActivity(myWallertActy);
                }

                break;
            // The coupon list needs both a non-passenger session and a passing network check.
            case R.id.income_kaquan:
                if (!Constants.IF_PASSENGER_LOGIN) {
                    if (NetworkUtils.testNetworkStatus(getActivity())) {
                        Intent couponListActy = new Intent(getActivity(), CouponListActy.class);
                        startActivity(couponListActy);
                    }
                }
                break;
            case R.id.my_group:
                if (NetworkUtils.testNetworkStatus(getActivity())) {
                    Intent threeDistributionActy = new Intent(getActivity(), ThreeDistributionActy.class);
                    startActivity(threeDistributionActy);
                }
                break;
            case R.id.my_shop:
                if (Constants.IF_PASSENGER_LOGIN) {
                    ApkUtils.passengerLogin(getActivity());
                } else {
                    if (NetworkUtils.testNetworkStatus(getActivity())) {
                        Intent bridgeWebViewActy = new Intent(getActivity(), BridgeWebViewActy.class);
                        // The target page travels in the APP_OTHER_NUM_URL extra, the same key the
                        // guide and test rows use.
                        bridgeWebViewActy.putExtra("APP_OTHER_NUM_URL", "https://www.app-host.example/app/v1.4.7/ShoppingMall");
                        getActivity().startActivity(bridgeWebViewActy);
                    }
                }
                break;
            case R.id.my_guide:
                if (NetworkUtils.testNetworkStatus(getActivity())) {
                    Intent bridgeWebViewActy = new Intent(getActivity(), BridgeWebViewActy.class);
                    bridgeWebViewActy.putExtra("APP_OTHER_NUM_URL", "https://www.app-host.example/app/v1.4.7/guide");
                    getActivity().startActivity(bridgeWebViewActy);
                }
                break;
            // Unlike the other web rows, this one runs no network check. The address goes through
            // HttpUtils.backendUrl before being put in the extra.
            case R.id.my_test:
                Intent bridgeWebViewActys = new Intent(getActivity(), BridgeWebViewActy.class);
                bridgeWebViewActys.putExtra("APP_OTHER_NUM_URL", HttpUtils.backendUrl("http://192.168.3.142:3000/app/tlhBuildDetail"));
                getActivity().startActivity(bridgeWebViewActys);
                break;
            default:
                break;
        }

    }


    /**
     * Pairs with the registerReceiver call in onActivityCreated, so the receiver does not outlive
     * the fragment on the host activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (meFragmentBroadCastReceiver != null) {
            getActivity().unregisterReceiver(meFragmentBroadCastReceiver);
        }
    }

    /**
     * Handles three groups of actions. The two user-info actions redraw from local data.
     * fresh_page_info finishes the whole host activity, not just this fragment. The recharge and
     * certification actions refetch from the server. FRESH_MOBILE_RECHANGE_PAGE is also handled by
     * NewMakeItFragment, so one broadcast updates both.
     */
    public BroadcastReceiver meFragmentBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("modify_user_info".equals(action)
                    || "fresh_user_info".equals(action)) {
                updateUserInfo();
            } else if ("fresh_page_info".equals(action)) {// finish当前页面
                getActivity().finish();
            } else if ("FRESH_MOBILE_RECHANGE_PAGE".equals(action) ||
                    "FINISH_WEBVIEW_BY_RENZHEGN".equals(action)) {
                // An empty token means there is no session to query with, so the refetch is
                // skipped.
                if (!Utils.isEmpty(HttpProxy.get_token())) {
                    loginPrensenter.getUserInfo(HttpProxy.get_account(), HttpProxy.get_password(), HttpProxy.get_token());
                }
            }
        }
    };
}
