/*
 * Shows the signed-in user's editable profile and applies the edits: avatar, nickname, sex,
 * real-name status and the pay-password rows. onCreate fills the views from
 * LoginPrensenter.getUserInfomation(), wires the row clicks and asks two presenters for identity
 * and security data, which come back through updateStatus and securityData. onClick routes both
 * row clicks and the clicks inside the dialogs it opens, so the dialog fields it sets are read
 * again on later clicks. baseReceiver refreshes the screen when other parts of the app broadcast
 * changes, and onDestroy unregisters it.
 */
package com.ixmerex.yijiashuo.acty;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.PermissionUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.ClippedImagePicker;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IUserSecurity;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.userInfo.IRenzheng;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class UserInfoActy extends BaseActivity implements
        ClippedImagePicker.OnImageObtainedListener, IRenzheng , IUserSecurity, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Last loaded profile; the nickname dialog prefills from it and rejects a new name equal to
     * its name.
     */
    private UserInfoModel model;
    /**
     * nickInput and delete belong to the nickname dialog and are reassigned each time that dialog
     * opens.
     */
    private EditText nickInput;
    private ImageView delete;
    private SelfDialogBuilder dialog;
    private ClippedImagePicker picker;

    /**
     * Three presenters, built with different callback targets in onCreate.
     */
    private UserInfoPrensenter prensenter, renzhengPresenter, userSecurityPrensenter;

    /**
     * Created with the activity; it carries the camera-permission result back to open the picker.
     */
    private MyHandler handler = new MyHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintBarWhite();
        setContentView(R.layout.yjs_acty_user_info_new);
        setPageTitle("编辑个人资料");
        setPageTitleReturnListener(null);

        model = LoginPrensenter.getUserInfomation();
        if (model != null) {
            ImageView image = findViewById(R.id.home_user_icon);
            ImageCache.displayImage(model.getImageUrl(), image,
                    R.mipmap.yjs_user_default_icon);

            TextView nickname = findViewById(R.id.nick);
            // An empty name falls back to the account id, so the row never shows blank when an
            // account is present.
            if (Utils.isEmpty(model.getName())) {
                nickname.setText(HttpProxy.get_account());
            } else {
                nickname.setText(model.getName());
            }

            // Only codes 1 and 2 set a label; any other value leaves the layout's default text.
            TextView sex = findViewById(R.id.sex);
            if (model.getSex() == 1) {
                sex.setText("男");
            } else if (model.getSex() == 2) {
                sex.setText("女");
            }

        }
        findViewById(R.id.title_line).setVisibility(View.GONE);
        findViewById(R.id.home_user_icon).setOnClickListener(this);
        findViewById(R.id.modify_nickname).setOnClickListener(this);
        findViewById(R.id.my_sex).setOnClickListener(this);
        findViewById(R.id.shimingrezheng).setOnClickListener(this);
        findViewById(R.id.my_address).setOnClickListener(this);
        findViewById(R.id.set_pwd).setOnClickListener(this);
        findViewById(R.id.modify_pwd).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("modify_user_info");// 修改用户信息
        filter.addAction("SHIMING_RENZHENG_NOTIFY");
        filter.addAction("UPDATE_ZHIFU_NOTIFY");
        filter.addAction("qunxianOK");
        // Only senders holding Constants.BROADCAST_PERMISSION can deliver these actions to this
        // receiver.
        registerReceiver(baseReceiver, filter, Constants.BROADCAST_PERMISSION, null);
        prensenter = new UserInfoPrensenter(context);
        // The casts pick the constructor overload, which sets the callback target. IRenzheng
        // replies reach updateStatus, and IUserSecurity replies reach securityData.
        renzhengPresenter = new UserInfoPrensenter(context, (IRenzheng) this);
        renzhengPresenter.getUserIdentity();
        userSecurityPrensenter = new UserInfoPrensenter(context, (IUserSecurity) this);
        userSecurityPrensenter.getUserSecurityInfo();
        // setListener(this) routes the clipped bitmap to onImageCliped.
        picker = new ClippedImagePicker();
        picker.setListener(this);
        picker.setIconType(1);
    }

    /**
     * Last known real-name code. It stays null until a reply or broadcast arrives, and it decides
     * which page the real-name row opens.
     */
    private String status_renzheng;

    public BroadcastReceiver baseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The status is always stored, but only "1" changes the label here; other codes just
            // affect the next click on the real-name row.
            if ("SHIMING_RENZHENG_NOTIFY".equals(action)) {    //实名认证
                Bundle bundle = intent.getExtras();
                String status = bundle.getString("SHIMING_RENZHENG_NOTIFY_VALUE");
                status_renzheng = status;
                //0： 未认证，1：待审核，2：被拒绝，3：已认证
                if ("1".equals(status)) {
                    TextView my_shenhe = findViewById(R.id.my_shenhe);
                    my_shenhe.setText("审核中");
                }
            } else if ("UPDATE_ZHIFU_NOTIFY".equals(action)) { //支付密码
                // Re-requests security data; the answer arrives in securityData and toggles the
                // password rows.
                userSecurityPrensenter.getUserSecurityInfo();
            } else if ("modify_user_info".equals(action)) { //更改用户信息
                // Reloads the profile. Unlike onCreate, the nickname is set from getName() with no
                // fallback to the account id.
                model = LoginPrensenter.getUserInfomation();
                if (model != null) {
                    ImageView home_user_icon = findViewById(R.id.home_user_icon);
                    ImageCache.displayImage(model.getImageUrl(), home_user_icon,
                            R.mipmap.yjs_user_default_icon);

                    TextView nickname = findViewById(R.id.nick);
                    nickname.setText(model.getName());

                    TextView sex = findViewById(R.id.sex);
                    if (model.getSex() == 1) {
                        sex.setText("男");
                    } else if (model.getSex() == 2) {
                        sex.setText("女");
                    }
                    // After the views are refreshed, a broadcast notifies other screens.
                    Intent actionNotify = new Intent();
                    actionNotify.setAction("modify_user_info");
                    actionNotify.setAction("fresh_home_wallet_page");
                    sendBroadcast(actionNotify);
                }

            }
        }
    };

    /**
     * Maps the code to a label. Example: "2" shows 审核未通过. An unknown code is still stored but
     * leaves the label unchanged.
     */
    @Override
    public void updateStatus(String status) {
        status_renzheng = status;
        TextView my_shenhe = findViewById(R.id.my_shenhe);
        if ("0".equals(status)) {
            my_shenhe.setText("未实名");
        }
        if ("1".equals(status)) {
            my_shenhe.setText("审核中");
        }
        if ("2".equals(status)) {
            my_shenhe.setText("审核未通过");
        }
        if ("3".equals(status)) {
            my_shenhe.setText("已实名");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baseReceiver != null) {
            unregisterReceiver(baseReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.home_user_icon:
                // 打开图像裁剪界面

                boolean needsCameraPermission = false;
                // Before API 23, permissions are granted at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    needsCameraPermission =  context.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED;
                }
                if(needsCameraPermission){
                    // The permission result comes back in onRequestPermissionsResult, which opens
                    // the picker if it was granted.
                    PermissionUtils.getCaremaPersimmions(context);
                }else {
                    picker.startAttach(getSupportFragmentManager());
                }

                break;
            case R.id.modify_nickname:

                // A new dialog is built on each click, so the dismiss, confirm and delete clicks
                // always refer to the latest instance.
                dialog = new SelfDialogBuilder(context);
                dialog.setLayoutId(R.layout.yjs_modify_nickname_dialog);
                dialog.setOnClickListener(R.id.dissmiss_dialog, this);
                dialog.setOnClickListener(R.id.confirm_modify_nick, this);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);

                delete = (ImageView) dialog.findViewById(R.id.delete);
                delete.setOnClickListener(this);

                nickInput = (EditText) dialog.findViewById(R.id.nickname);
                // The watcher is attached before the prefill, so the setText below already shows
                // or hides the delete icon.
                nickInput.addTextChangedListener(new MyTextWatcher(R.id.nickname));
                if (model != null) {
                    if (Utils.isEmpty(model.getName())) {
                        nickInput.setText(HttpProxy.get_account());
                    } else {
                        nickInput.setText(model.getName());
                    }

                }
                break;
            case R.id.account_safe:
                Intent intent = new Intent(context, SetPayPwdActy.class);
                startActivity(intent);
                break;
            case R.id.shimingrezheng: //实名认证
                Intent realNameIntent = new Intent(context, WebViewActy.class);
                realNameIntent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
                // Only an explicit "0" opens the materials page. Null (no reply yet) and codes 1
                // to 3 open the certification page.
                if ("0".equals(status_renzheng)) {
                    realNameIntent.putExtra("APP_OTHER_NUM_URL", "https://www.vendor.example/h5/v1.4.7/img/YJPersonal/realName/materials.html#baseInfo");
                } else {
                    realNameIntent.putExtra("APP_OTHER_NUM_URL", "https://www.vendor.example/h5/v1.4.7/img/YJPersonal/realName/certification.html");
                }
                startActivity(realNameIntent);
                break;
            case R.id.my_address:
                // Without network nothing opens. The shared static flag is reset to 0 before the
                // address list starts.
                if (NetworkUtils.testNetworkStatus(context)) {
                    Constants.ADDRESS_IF_COME_WEBVIEW = 0;
                    startActivity(new Intent(context, AddressListActy.class));
                }
                break;
            case R.id.my_sex: //性别

                // The male, female and cancel buttons route back into this onClick.
                SelfDialogBuilder selfDialogBuilder = new SelfDialogBuilder(context);
                selfDialogBuilder.setLayoutId(R.layout.yjs_fg_sex_dialog);
                selfDialogBuilder.setOnClickListener(R.id.male, this);
                selfDialogBuilder.setOnClickListener(R.id.female, this);
                selfDialogBuilder.setOnClickListener(R.id.cancle_sex, this);
                selfDialogBuilder.show();
                selfDialogBuilder.setCanceledOnTouchOutside(true);
                selfDialogBuilder.setGravity(Gravity.BOTTOM);


                break;
            case R.id.set_pwd: //设置密码
                startActivity(new Intent(context, SavePwdActy.class));
                break;
            case R.id.modify_pwd: //重置\修改密码
                startActivity(new Intent(context, ModifyPwdActy.class));
                break;
            case R.id.forget_password: //忘记密码
                startActivity(new Intent(context, ForgetPwdActy.class));
                break;
            // The sixth argument carries the sex code, matching getSex (1 male, 2 female); every
            // other field is passed as "".
            case R.id.male: //性别 - 男
                prensenter.modifyUserInfo("", "", "", "", "", "1", "", "", "", "", "", "");
                break;
            case R.id.female: //性别 - 女
                prensenter.modifyUserInfo("", "", "", "", "", "2", "", "", "", "", "", "");
                break;
            case R.id.dissmiss_dialog: //取消修改名称
                dialog.setClickDismiss(false);
                break;
            case R.id.delete: //清空名称
                nickInput.setText("");
                break;
            case R.id.confirm_modify_nick: //确定修改名称

                // Reads the field from the current dialog instance.
                nickInput = (EditText) dialog.findViewById(R.id.nickname);
                // The value is trimmed first, so "  " counts as empty and " Tom " is compared as
                // "Tom".
                String nickname = nickInput.getText().toString().trim();
                if (Utils.isEmpty(nickname)) {
                    toastMessage("输入不能为空");
                    dialog.setClickDismiss(true);
                    return;
                }
                // Compared against the latest saved name.
                if (model != null && nickname.equals(model.getName())) {
                    toastMessage("该昵称已经存在，请输入其他昵称");
                    dialog.setClickDismiss(true);
                    return;
                }
                // The first argument carries the nickname; the rest are "". Success is not
                // confirmed here.
                dialog.setClickDismiss(false);
                prensenter.modifyUserInfo(nickname, "", "", "", "", "", "", "", "", "", "", "");
                break;
        }
    }

    /**
     * Each clipped bitmap goes to a new presenter with no callback. Any resulting refresh would
     * come through the modify_user_info broadcast.
     */
    @Override
    public void onImageCliped(Bitmap bitmap) {
        UserInfoPrensenter iconPrensenter = new UserInfoPrensenter(context);
        iconPrensenter.setPublicIconUpload(bitmap);
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 127 is handled; results for other codes are ignored.
        switch (requestCode) {
            case 127:
                // An empty grantResults array, as when the request is cancelled, counts as denied.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted) {
                    // The picker is opened through the handler, on a later pass of the main
                    // looper, not inside this callback.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "quanxianOk");
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    ToastUitls.toastMessage("未授予摄像头权限，请开启！！！", context);
                }
                break;
        }
    }


    /**
     * viewId picks which field's rule runs. Only the nickname field is handled.
     */
    private class MyTextWatcher implements TextWatcher {

        private int viewId;

        private MyTextWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            //在EditText输入内容前触发该函数
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //在EditText输入内容时触发该函数
        }

        /**
         * Shows the clear icon while the nickname has text and hides it when empty, including
         * right after the delete button clears it.
         */
        @Override
        public void afterTextChanged(Editable s) {
            //在EditText输入内容后触发该函数
            switch (viewId) {
                case R.id.nickname:
                    if (nickInput.getText() != null &
                            nickInput.getText().length() > 0) {
                        delete.setVisibility(View.VISIBLE);
                    } else {
                        delete.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Expects {"securityInfo":{"createdPayPassword":bool}}. True shows modify and forget and hides
     * set; false shows only set. A missing key throws and is caught, leaving the rows unchanged.
     */
    @Override
    public void securityData(org.json.JSONObject object) {
        LinearLayout set_pwd = findViewById(R.id.set_pwd);
        LinearLayout modify_pwd = findViewById(R.id.modify_pwd);
        LinearLayout forget_pwd = findViewById(R.id.forget_password);
        try {
            boolean ifSetPwd = object.getJSONObject("securityInfo").getBoolean("createdPayPassword");
            if (ifSetPwd) {
                set_pwd.setVisibility(View.GONE);
                modify_pwd.setVisibility(View.VISIBLE);
                forget_pwd.setVisibility(View.VISIBLE);
            } else {
                set_pwd.setVisibility(View.VISIBLE);
                modify_pwd.setVisibility(View.GONE);
                forget_pwd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive.
     */
    private class MyHandler extends Handler {
        private WeakReference<UserInfoActy> weakReference;

        public MyHandler(UserInfoActy activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null referent means the activity was collected, and the message is dropped.
            UserInfoActy activity = weakReference.get();
            if (activity != null) {
                String title = msg.getData().getString("title");
                // Only this title, posted by onRequestPermissionsResult, opens the picker.
                if ("quanxianOk".equals(title)) {
                    picker.startAttach(getSupportFragmentManager());
                }
            }


        }
    }
}
