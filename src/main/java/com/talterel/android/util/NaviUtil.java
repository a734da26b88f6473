/*
 * Static helpers for starting driving navigation. One hands a direction URI to an installed Baidu
 * map app, and one opens the in-app route planning screen with the destination coordinates. The
 * third shows a bottom dialog whose three buttons all report to the caller's listener.
 */
package com.talterel.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.acty.RoutePlanningActy;

/**
 * @类描述 导航的工具类
 */
public class NaviUtil {
    /**
     * 启动百度地图导航
     */
    public static void startBaiduNavi(Context context, String desAddress) {
        // If the app is not installed, only a toast is shown and no intent is fired.
        if (!ApkUtils.isInstallByread("com.baidu.BaiduMap")) {
            ToastUitls.toastMessage(context.getResources().getString(R.string.baidu_is_not_installed), context);
        } else {
            // 调启百度地图客户端导航
                Intent naviIntent = new Intent();
                // The origin is the latitude,longitude pair last stored in Constants, so it is
                // only as current as those fields. desAddress is inserted as given.
                String navi = "baidumap://map/direction?region=" + Constants.currentAddress
                        + "&origin=" + Constants.latitude + "," + Constants.longitude
                        + "&destination=" + desAddress + "&mode=driving";
                naviIntent.setData(Uri.parse(navi));
                context.startActivity(naviIntent);
        }
    }

    /**
     * 启动高德地图导航
     */
    public static void startGaodeNavi(Context context, double mLat2, double mLon2) {
        // A toast shows the navigation SDK version before the route screen opens with the end
        // coordinates.
        ToastUitls.toastMessage("导航SDK" + AMapNavi.getVersion(), context);
        Intent intent = new Intent(context, RoutePlanningActy.class);
        intent.putExtra("ENDLAT", mLat2);
        intent.putExtra("ENDLON", mLon2);
        context.startActivity(intent);

    }

    /**
     * 弹出百度地图和高德地图
     */
    public static void bombBox(final Context context, final View.OnClickListener clickListener) {
        final SelfDialogBuilder photoDialog = new SelfDialogBuilder(context);
        photoDialog.setLayoutId(R.layout.yjs_fg_map_bottom_dialog);
        // All three buttons share one listener, which has to tell them apart by view id.
        photoDialog.setOnClickListener(R.id.start_baidu_map_nav, clickListener);
        photoDialog.setOnClickListener(R.id.start_gaode_map_nav, clickListener);
        photoDialog.setOnClickListener(R.id.cancle_photo, clickListener);
        photoDialog.show();
        photoDialog.setGravity(Gravity.BOTTOM);
        photoDialog.setCanceledOnTouchOutside(true);
    }

}
