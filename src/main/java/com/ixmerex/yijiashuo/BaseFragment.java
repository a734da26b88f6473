/*
 * Base class for the app's fragments. It fills a shared page header (title, left text, right text
 * or icon, back button) by looking up fixed view ids in the fragment's own view. It keeps the
 * screen DisplayMetrics for size conversions and listens for two unread-message broadcasts,
 * routing each to an empty hook that subclasses override. It carries the logged-in user model and
 * the HttpProxy credentials through saved instance state, fills profile views in updateUserInfo,
 * and wires EasyPermissions camera requests. The header and profile helpers work only after
 * onCreateView, because every lookup goes through getView().
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.userInfo.IUser;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 提供对共同的属性（布局标题，标题右侧，返回按钮提示等），行为（登录信息处理）等处理功能，其它的fragment不要再重复实现
 */
public class BaseFragment extends Fragment implements IUser, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Set in onCreate from the resources; the conversion helpers and subclasses that size views
     * read it, so they must not run before onCreate.
     */
    protected DisplayMetrics displayMetrics;// 当前手机屏幕参数

    /**
     * Looks up the view in the fragment's inflated layout and returns null before onCreateView or
     * after the view is destroyed; the cast is unchecked, so a wrong target type fails only where
     * the result is used.
     */
    public <T extends View> T findViewById(int id) {
        return getView() != null ? (T) getView().findViewById(id) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = getResources().getDisplayMetrics();

        // 消息改变通知广播
        receiver = new BaseFragmentBroadCastReceiver();
        // Both actions go through one receiver, and onReceive tells them apart by action.
        IntentFilter intentFilter = new IntentFilter("HX_MESSAGE_UNREAD_NOTIFY");
        intentFilter.addAction("MESSAGE_UNREAD_NOTIFY");
        // The permission argument restricts delivery to senders holding
        // Constants.BROADCAST_PERMISSION; registration is on the host activity, which is why
        // onDestroy unregisters through getActivity().
        getActivity().registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    /**
     * 广播接收器 监听消息未读数改变
     */
    private class BaseFragmentBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the two registered actions goes to its own hook; any other action is
            // ignored.
            String action = intent.getAction();
            if ("HX_MESSAGE_UNREAD_NOTIFY".equals(action)) {
                // 环信聊天消息
                refreshHxMessage();
            } else if ("MESSAGE_UNREAD_NOTIFY".equals(action)) {
                // 平台消息 行程相关消息
                refreshOtherMessage();
            }
        }

    }

    private BaseFragmentBroadCastReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the activity does not keep delivering to a
        // destroyed fragment.
        if (null != receiver) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    protected int convertDP2PX(int sizeDP) {
        // Multiplies by the density factor and truncates: at density 2.0, 16dp gives 32px; at 1.5,
        // 15dp gives 22 (22.5 truncated).
        return (int) (sizeDP * displayMetrics.density);// 将dp转换为对应当前手机的像素pix

    }

    /**
     * 平分宽度
     *
     * @param sizeDP
     * @return
     */
    protected int convertDPToPX(int sizeDP) {

        // Divides the screen width by the argument: on a 1080-pixel-wide screen, 3 gives 360, the
        // width of one of three equal columns; an argument of 0 throws ArithmeticException.
        return displayMetrics.widthPixels / sizeDP;

    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setPageTitle(String title) {

        // Each header setter looks up its view on every call, so it applies to whatever layout is
        // currently inflated and does nothing here when that layout has no title view.
        TextView titleText = findViewById(R.id.pagehead_tv_pagetitle);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * 设置标题颜色
     */
    public void setPageTitleColor(int pageTitleColor) {
        TextView titleText = findViewById(R.id.pagehead_tv_pagetitle);
        if (titleText != null) {
            titleText.setTextColor(pageTitleColor);
        }
    }

    public void setPageTitle(int titleId) {
        TextView titleText = findViewById(R.id.pagehead_tv_pagetitle);
        if (titleText != null) {
            titleText.setText(titleId);
        }
    }

    public void setPageTvLeft(String title) {

        TextView titleText = findViewById(R.id.pagehead_tv_left);
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(title);
    }

    public void setPageTvLeft(int titleId) {

        TextView titleText = findViewById(R.id.pagehead_tv_left);
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(titleId);
    }

    /**
     * 右侧创建一个文字按钮
     *
     * @param title txt
     */
    public void setPageTvRight(String title) {

        TextView titleText = findViewById(R.id.pagehead_tv_right);
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(title);
    }

    public void setPageTvRight(String title, int colorId, float size) {

        TextView titleText = findViewById(R.id.pagehead_tv_right);
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(title);
        titleText.setTextColor(colorId);
        titleText.setTextSize(size);
        // Of the right-text setters, only this overload registers the fragment as the click
        // listener, so onClick receives right-text taps only after it is used.
        titleText.setOnClickListener(this);
    }

    public void setPageTvRight(int titleId) {

        TextView titleText = findViewById(R.id.pagehead_tv_right);
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(titleId);
    }

    /***
     * 在标题右边设置一个icon
     *
     * @param @param iconId
     */
    public void setPageImageRight(int iconId) {
        ImageView rightImg = findViewById(R.id.pagehead_btn_right);
        if (rightImg != null) {
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setImageResource(iconId);
        }
    }

    public void setPageLeft(String info, int iconId) {

        // iconId is not read; only the text is set.
        TextView titleLeftText = findViewById(R.id.pagehead_btn_pageback_text);
        if (titleLeftText != null) {
            titleLeftText.setVisibility(View.VISIBLE);
        }
        titleLeftText.setText(info);
    }

    public void setPageTitleReturnListener(View.OnClickListener listener) {

        View btnBack = findViewById(R.id.pagehead_btn_pageback);

        if (btnBack != null) {

            // A null listener is replaced with an empty one, so the back button is still made
            // visible but taps on it do nothing.
            if (null == listener) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
            }

            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(listener);

        }
    }

    public void toastMessage(String msg) {

        ToastUitls.toastMessage(msg, getActivity());

    }

    /**
     * 具体的itme点击处理
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * fragment 在横竖屏转化的时候回自动销毁和创建，（fragment生命周期）为了保存掉重要的使用信息和参数，在此保存：如登录信息
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only when a user model exists; the model and the three HttpProxy values
        // are stored under fixed keys that onViewStateRestored and onActivityCreated read back.
        UserInfoModel model = LoginPrensenter.getUserInfomation();
        if (null != model) {
            outState.putSerializable("SAVEINSTANCESINFO", model);
            outState.putString("ACCOUNT", HttpProxy.get_account());
            outState.putString("PASSWORD", HttpProxy.get_password());
            outState.putString("TOKEN", HttpProxy.get_token());
            super.onSaveInstanceState(outState);
        }


    }

    /**
     * fragment 在横竖屏转化的时候回自动销毁和创建，为了保存掉重要的使用信息和参数，在此恢复数据
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            // Performs the same restore as onActivityCreated; both run on recreation, so the same
            // values are applied twice, and the credentials are restored only when a model was
            // saved.
            UserInfoModel model = (UserInfoModel) savedInstanceState.getSerializable("SAVEINSTANCESINFO");
            if (null != model) {
                LoginPrensenter.setUserInfoModel(model);
                HttpProxy.set_account(savedInstanceState.getString("ACCOUNT"));
                HttpProxy.set_password(savedInstanceState.getString("PASSWORD"));
                HttpProxy.set_token(savedInstanceState.getString("TOKEN"));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != savedInstanceState) {
            UserInfoModel model = (UserInfoModel) savedInstanceState.getSerializable("SAVEINSTANCESINFO");
            if (null != model) {
                LoginPrensenter.setUserInfoModel(model);
                HttpProxy.set_account(savedInstanceState.getString("ACCOUNT"));
                HttpProxy.set_password(savedInstanceState.getString("PASSWORD"));
                HttpProxy.set_token(savedInstanceState.getString("TOKEN"));
            }
        }

    }

    @Override
    public void getFirendInfo(UserInfoModel model) {

    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void addFirend(String status) {

    }

    @Override
    public void updateUserInfo() {

        // When Constants.IF_PASSENGER_LOGIN is set the profile views are reset to the signed-out
        // look; these lookups assume the profile layout ids are present in this fragment's view.
        if (Constants.IF_PASSENGER_LOGIN) {

            TextView nickname = findViewById(R.id.my_nickname);

            ImageView me_status = findViewById(R.id.me_status);
            ImageView me_next = findViewById(R.id.me_next);

            nickname.setText("请点击登录");
            nickname.setTextSize(24);
            nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            me_status.setVisibility(View.GONE);
            me_next.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.tel)).setVisibility(View.GONE);

            LinearLayout spokeman = findViewById(R.id.spokeman);
            TextView my_group = findViewById(R.id.my_group);
            spokeman.setVisibility(View.GONE);
            my_group.setVisibility(View.GONE);

        } else {
            UserInfoModel model = LoginPrensenter.getUserInfomation();
            if (null != model) {
                ImageView headIcon = findViewById(R.id.home_user_icon);
                // The head icon serves as the check that the profile layout is present; the views
                // used below it are then assumed to exist too.
                if (null != headIcon) {

                    ImageCache.displayImage(model.getImageUrl(), headIcon, R.mipmap.yjs_img_me_headicon);
                    TextView nickname = findViewById(R.id.my_nickname);
                    // Falls back to the HttpProxy account when the model has no name.
                    if (Utils.isEmpty(model.getName())) {
                        nickname.setText(HttpProxy.get_account());
                    } else {
                        nickname.setText(model.getName());
                    }
                    TextView tel = findViewById(R.id.tel);
                    // The phone line shows the LoginManager account, or a placeholder label when
                    // it is empty.
                    if (Utils.isEmpty(LoginManager.getAccount())) {
                        tel.setText("帐号暂无");
                    } else {
                        tel.setText(LoginManager.getAccount());
                    }
                    TextView jifen = findViewById(R.id.jifen);
                    // Points are divided by 100 as a float: a stored 250 shows "2.5" and 100 shows
                    // "1.0".
                    jifen.setText(Float.valueOf(model.getValidVantages()) / 100 + "");
                    TextView jinbi = findViewById(R.id.jinbi);
                    jinbi.setText(model.getGolds());
                    TextView kaquan = findViewById(R.id.kaquan);
                    kaquan.setText(model.getCardNumber());
                    TextView status = findViewById(R.id.status);
                    String indentityStatus = model.getIndentityStatus();
                    // Maps the identity status string: "0" unverified, "1" under review, "2"
                    // rejected, and any other value, null included, shows as verified.
                    status.setText("0".equals(indentityStatus) ? "未实名" : "1".equals(indentityStatus) ? "审核中"
                            : "2".equals(indentityStatus) ? "审核未通过" : "已实名");
                    // Only "3" hides the status text and its icon; any other unrecognised value
                    // still shows the verified label.
                    if ("3".equals(indentityStatus)) {
                        ImageView me_status = findViewById(R.id.me_status);
                        me_status.setVisibility(View.GONE);
                        status.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    /************************************* 消息变更业务处理 *************************************/

    /**
     * 更新环信消息聊天
     */
    protected void refreshHxMessage() {

    }

    /**
     * 更新行程相关消息
     */
    protected void refreshOtherMessage() {

    }

    /**
     * pub.devrel.easypermissions 使用
     */
    private static final int RC_CAMERA_PERM = 122;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * 权限请求过后的回调
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    protected void cameraTask() {

    }

    /**
     * 申请camera的权限
     */
    protected void requestCameraPer() {
        // Requests CAMERA under RC_CAMERA_PERM; once granted, EasyPermissions invokes the method
        // annotated with that code, cameraTask, which subclasses override to do the camera work.
        EasyPermissions.requestPermissions(this, "是否允许获取摄像头权限", RC_CAMERA_PERM, Manifest.permission.CAMERA);
    }

    /**
     * 校验camera的权限
     *
     * @return boolean
     */
    protected boolean hasCameraPermission() {
        // True only when CAMERA is already granted; it does not prompt the user.
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results must be forwarded to EasyPermissions for onPermissionsGranted,
        // onPermissionsDenied and the annotated cameraTask to be called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
