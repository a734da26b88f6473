/*
 * Native module that lets React Native JavaScript drive the Android app: its entry points open
 * screens from the current activity, send broadcasts that other app components handle, reply
 * through callbacks, or emit events back to JavaScript. Login state is shared through static flags
 * on Constants (IF_PASSENGER_LOGIN, IS_FROM_PASSENGER_LOGIN) and through LoginManager, HttpProxy
 * and LoginPrensenter, so the login methods update tokens and flags before they start the next
 * screen. Native code pushes events to JavaScript through the device event emitter in the
 * sendEvent overloads and the update methods. The module also acts as the IUser listener for
 * autoLogin, whose result arrives in updateUserInfo or loginFailure, which then replace the
 * current activity.
 */
package com.renleTor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.HxUtil;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MainActivity;
import com.ixmerex.yijiashuo.MessageManager;
import com.ixmerex.yijiashuo.acty.AppProtocolActy;
import com.ixmerex.yijiashuo.acty.BridgeWebViewActy;
import com.ixmerex.yijiashuo.acty.ChatActivity;
import com.ixmerex.yijiashuo.acty.ForgetPwdActy;
import com.ixmerex.yijiashuo.acty.MobileRechangeActy;
import com.ixmerex.yijiashuo.acty.MyWallertWebViewActy;
import com.ixmerex.yijiashuo.acty.SavePwdActy;
import com.ixmerex.yijiashuo.acty.SpokeManActy;
import com.ixmerex.yijiashuo.acty.UserLoginActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.acty.WebViewGoldCoinActy;
import com.ixmerex.yijiashuo.acty.WebViewOneIndianaActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleActy;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.userInfo.IUser;
import com.ixmerex.yijiashuo.wxapi.WxLoginManager;

import org.json.JSONObject;

public class RNManager extends ReactContextBaseJavaModule implements IUser {
    /**
     * Same ReactApplicationContext that is passed to super; used to reach the JS event emitter and
     * to broadcast or start activities when no Activity is at hand.
     */
    private ReactApplicationContext mContext;
    /**
     * Shared by sendEvent(String), so JS listeners on this name get both native payloads and the
     * "callKeyboard" signal from cardUse.
     */
    public static final String EVENT_NAME = "sentAlipayInfo";

    public RNManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {

        // JavaScript finds the module under this exact name, so changing it breaks every JS
        // caller.
        return "RNManager";
    }

    @ReactMethod
    public void alipay(String orderInfo) {
        // The order string travels in a broadcast that another component handles; any exception is
        // rethrown as JSApplicationIllegalArgumentException so the failure reaches the JS side.
        try {
            Intent intent = new Intent("BUILD_COUPON_NOTIFY");
            intent.putExtra("BUILD_COUPON_PAY_ORDER_INFO", orderInfo);
            // setPackage limits delivery to receivers inside this app's own package.
            intent.setPackage(getReactApplicationContext().getPackageName());
            getReactApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "Could not get orderInfo: " + e.getMessage());
        }

    }

    @ReactMethod
    public void sendMessage(String name, String img, String tel) {
        if (LoginPrensenter.getUserInfomation() == null) return; // a guest has no chat account
        try {
            Activity activity = getCurrentActivity();
            Intent intent = new Intent(activity, ChatActivity.class);
            // The chat target id is the phone number with a fixed prefix, e.g. tel 13800000000
            // becomes "yjs13800000000".
            intent.putExtra("userId", "yjs" + tel);
            intent.putExtra("nick", name);
            intent.putExtra("avastar", img);
            // The sender's own nickname, avatar and chat account come from the stored user info,
            // which the guard above has checked is present.
            intent.putExtra("EXTRA_FINAL_NICK", LoginPrensenter.getUserInfomation().getName());
            intent.putExtra("EXTRA_FINAL_AVASTAR", LoginPrensenter.getUserInfomation().getImageUrl());
            intent.putExtra("emname", LoginPrensenter.getUserInfomation().getHxAccount());
            activity.startActivity(intent);

        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "Could not get sendMessage: " + e.getMessage());
        }
    }

    /**
     * Two paths depend on IS_FROM_PASSENGER_LOGIN: when passengerLogin opened the login screen it
     * is simply closed; otherwise the token and logout data are cleared, guest mode is switched on
     * and MainActivity restarts in a new task.
     */
    @ReactMethod
    public void closeLogin(String closeLogin) {
        Activity activity = getCurrentActivity();
        if (Constants.IS_FROM_PASSENGER_LOGIN) {
            activity.finish();
        } else {
            LoginManager.clearToken();
            ApkUtils.dealLogoutData(activity);
            // Both flags are set before MainActivity starts, so the new screen already sees guest
            // mode and a reset passenger-login marker.
            Constants.IF_PASSENGER_LOGIN = true;
            Constants.IS_FROM_PASSENGER_LOGIN = false;
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }

    }

    @ReactMethod
    public void finishCurrentActivity() {
        Activity activity = getCurrentActivity();
        activity.finish();
    }

    @ReactMethod
    public void userAgreement(String userAgreementParams) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, AppProtocolActy.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 去重单点登录
     *
     * @param userAgreementParams
     */
    @ReactMethod
    public void RNreLogin(String userAgreementParams) {
        // Clears the stored token and logout data, then resets IS_FROM_PASSENGER_LOGIN so a later
        // closeLogin takes the full logout path rather than just closing.
        Activity activity = getCurrentActivity();
        LoginManager.clearToken();
        ApkUtils.dealLogoutData(mContext);
        Constants.IS_FROM_PASSENGER_LOGIN = false;
        activity.startActivity(new Intent(activity, UserLoginActy.class));
        // FINISH_ACTIVITY goes to every receiver registered for it; the login screen is launched
        // before this broadcast is sent.
        activity.sendBroadcast(new Intent("FINISH_ACTIVITY"));
    }

    /**
     * 分享
     *
     * @param params
     */
    @ReactMethod
    public void RNsharePic(ReadableMap params) {
        // Each key from the JS map lands in a differently named extra, e.g. "code" becomes the
        // ZIXINGIMAGE extra and "prizeurl" the GOODSIMAGE extra.
        String code = params.getString("code");//二维码
        String prizeName = params.getString("prizeName");//奖品名称
        String prizeurl = params.getString("prizeurl");//奖品图片
        String userName = params.getString("userName");//用户昵称
        String userHeader = params.getString("userHeader");//用户头像
        Intent intent = new Intent("SPOKEN_ACTY_SHARE_IMG_NOTIFY_NEW");
        intent.putExtra("SPOKEN_ACTY_SHARE_IMG_HEADICON", userHeader);
        intent.putExtra("SPOKEN_ACTY_SHARE_IMG_GOODSIMAGE", prizeurl);
        intent.putExtra("SPOKEN_ACTY_SHARE_IMG_NICKNAME", userName);
        intent.putExtra("SPOKEN_ACTY_SHARE_IMG_GOODSTITLE", prizeName);
        intent.putExtra("SPOKEN_ACTY_SHARE_IMG_ZIXINGIMAGE", code);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * 楼盘详情
     *
     * @param shareParams
     */
    @ReactMethod
    public void goToBuildInfo(int shareParams) {
        Activity activity = getCurrentActivity();
        // The integer id is appended as the last query parameter, so an id of 42 makes the url end
        // with buildId=42.
        String buildUrl = "https://www.portal.example/img/YJPersonal/index.html#YJ_louPanDetail?userFrom=1&buildId=" + shareParams;
        Intent intent = new Intent(activity, WebViewActy.class);
        // Same web view mode 7 that authentication and pushToOtherVC use for plain pages.
        intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
        intent.putExtra("APP_OTHER_NUM_URL", buildUrl);
        intent.putExtra("APP_OTHER_NUM_URL_TITLE", "楼盘详情");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    @ReactMethod
    public void pushToNativeVC(String pageType) {
        try {
            Activity activity = getCurrentActivity();
            Intent intent = null;
            // Only these two page types are mapped to a screen.
            if ("myWallet".equals(pageType)) {
                intent = new Intent(activity, MyWallertWebViewActy.class); // 我的钱包
            } else if ("手机充值".equals(pageType)) {
                intent = new Intent(activity, MobileRechangeActy.class); // 手机充值
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure while opening the screen is rethrown to JS with the underlying message
            // appended.
            throw new JSApplicationIllegalArgumentException(
                    "Could not open the activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void pushGetGPSMsgCallbackEvent(Callback callback) {
        try {
            WritableArray array = new WritableNativeArray();
            WritableMap map = new WritableNativeMap();
            // Concatenating with "" turns the stored coordinates into text, so JS receives strings
            // inside a one-element array, with false as the first callback argument.
            map.putString("latitude", Constants.latitude + "");
            map.putString("longitude", Constants.longitude + "");
            array.pushMap(map);
            callback.invoke(false, array);
        } catch (Exception e) {
            // Exceptions are only printed, and in that case the callback is never invoked.
            e.printStackTrace();
        }
    }

    //返回机型
    @ReactMethod
    public void getDeviceNameCallbackEvent(Callback callback) {
        try {
            WritableArray array = new WritableNativeArray();
            WritableMap map = new WritableNativeMap();
            // Same reply shape as the GPS callback: false, then a one-element array holding the
            // brand string.
            map.putString("deviceName", ApkUtils.getDeviceBrand());
            array.pushMap(map);
            callback.invoke(false, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void authentication(String pageType, String identifyValue) {
        try {
            Activity activity = getCurrentActivity();
            Intent intent = null;
            // Both page types open the same web view; identifyValue "0" selects the first page and
            // any other value, null included, selects the second.
            if ("spokesman".equals(pageType) || "UserIdentity".equals(pageType)) {
                intent = new Intent(activity, WebViewActy.class); // 跳转到webview
                intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
                if ("0".equals(identifyValue)) {//实名账户
                    intent.putExtra("APP_OTHER_NUM_URL", "https://www.portal.example/h5/v1.4.7/img/YJPersonal/realName/materials.html#baseInfo");

                } else {//验证账户
                    intent.putExtra("APP_OTHER_NUM_URL", "https://www.portal.example/h5/v1.4.7/img/YJPersonal/realName/certification.html");

                }

            }


            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "Could not open the activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void loginSuccess(String loginJson, String name, String pw, String type) {

        Activity activity = getCurrentActivity();
        try {
            System.out.println("登录成功");
            // The FINISH_ACTIVITY broadcast and the guest-flag reset happen before the JSON is
            // parsed, so they take effect even when parsing later fails.
            activity.sendBroadcast(new Intent("FINISH_ACTIVITY"));
            Constants.IF_PASSENGER_LOGIN = false;

            JSONObject myJson = new JSONObject(loginJson);
            // The token and login message are stored before the required fields are read, so a
            // missing field below aborts the login after these are already saved.
            LoginManager.updateTokenData(myJson);
            LoginManager.setLoginMsg(myJson);
            // These four top-level keys are required; getString throws when one is absent and the
            // outer catch turns that into a JS error.
            String golds = myJson.getString("golds");//数码币
            String cardNumber = myJson.getString("cardNumber");//享卡号码
            String indentityStatus = myJson.getString("indentityStatus");//用户实名认证
            String accountId = myJson.getString("userAccountId");//用户ID

            // companyInfo is optional: a missing object leaves it null and buildId stays "".
            JSONObject companyInfo = null;
            try {
                companyInfo = myJson.getJSONObject("companyInfo");
            } catch (Exception e) {

            }


            String buildId = "";
            if (companyInfo != null) {
                try {
                    buildId = companyInfo.getString("buildId");
                } catch (Exception e) {

                }
            }

            // From here on myJson is the nested userInfo object, so every key below is looked up
            // there and not at the top level.
            myJson = myJson.getJSONObject("userInfo");
            try {
                // isNew is optional; when true a toast is shown and the login still continues.
                boolean isNew = myJson.getBoolean("isNew");
                if (isNew) {
                    ToastUitls.toastMessage("手机号已注册为示例平台用户，请在登录页面使用忘记密码功能设置密码", activity);
                }
            } catch (Exception e) {

            }
            // The constructor takes eleven userInfo values in a fixed positional order, and all of
            // them are required keys.
            UserInfoModel model = new UserInfoModel(myJson.getString("imageUrl"), myJson.getInt("type"), myJson.getString("recommend"), myJson.getInt("level"),
                    myJson.getString("name"), myJson.getInt("status"), myJson.getString("vantages"), myJson.getString("rankImage"), myJson.getString("hxAccount"), myJson.getString("salesId"), myJson.getString("tel"));
            model.setSex(myJson.getInt("sex"));
            model.setBuildId(buildId);
            model.setUserAccountId(accountId);
            try {
                // accountStatus is optional; when absent the model keeps whatever default it has.
                model.setAccountStatus(myJson.getInt("accountStatus"));
            } catch (Exception e) {

            }
            // Credentials are stored in both LoginManager and HttpProxy; autoLogin later reads
            // them back from LoginManager.
            LoginManager.setAccount(name);
            LoginManager.setPassword(pw);

            HttpProxy.set_account(name);
            HttpProxy.set_password(pw);
            model.setValidVantages(myJson.getString("validVantages"));
            model.setGolds(golds);
            model.setCardNumber(cardNumber);
            model.setIndentityStatus(indentityStatus);
            // A model is stored only when none exists yet, so user info that is already present is
            // kept as it is.
            if (LoginPrensenter.getUserInfomation() == null) {
                LoginPrensenter.setUserInfoModel(model);
            }
            Intent intent = new Intent(activity, MainActivity.class);
            // MainActivity is started first and the current screen finished afterwards, leaving
            // MainActivity in front.
            activity.startActivity(intent);
            activity.finish();


        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "Could not get loginSucess: " + e.getMessage());
        }


    }

    public void sendEvent(String params) {
        // Called from native code; the string is emitted unchanged under EVENT_NAME.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
    }

    public void updataMsg(String params) {
        // The argument is ignored and the payload is always "msgInfo", so listeners only learn
        // that something changed.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("updataMsg", "msgInfo");
    }

    public void updataHXMsg(String params) {
        // The count stays 0 when no user is stored, so guests always receive 0.
        int unreadMsgCount = 0;
        if (LoginPrensenter.getUserInfomation() != null) {
            unreadMsgCount = HxUtil.getHxUnreadMsgCount(LoginPrensenter.getUserInfomation().getHxAccount());//消息数量更新
        }

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("updataHXMsg", unreadMsgCount);
    }

    @ReactMethod
    public void wxLgoin(String wxLgoin) {
        Activity activity = getCurrentActivity();
        // Checks whether the fixed client package is installed; otherwise only a toast is shown.
        if (ApkUtils.isInstallByread("com.tencent.mm")) {
            // Constructing WxLoginManager with the activity is the only call made, and no
            // reference to it is kept.
            new WxLoginManager(activity);
        } else {
            ToastUitls.toastMessage("未安装微信客户端", activity);
        }
    }

    @ReactMethod
    public void cardUse(String params) {

        // The argument is ignored; JS listeners on EVENT_NAME receive "callKeyboard" in place of
        // an order string.
        sendEvent("callKeyboard");
    }

    @ReactMethod
    public void wxLoginResult(String code, String wxAppId, String wxAppSecret) {
        // The three values go into one map and, because the argument is a WritableMap, the private
        // overload emits it under "wxLoginResult".
        WritableMap params = Arguments.createMap();
        params.putString("code", code);
        params.putString("wxAppId", wxAppId);
        params.putString("wxAppSecret", wxAppSecret);
        sendEvent(params);
    }

    private void sendEvent(WritableMap params) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("wxLoginResult", params);
    }

    public void sendEvent(String eventName, WritableMap params) {
        // General form for native callers that pick their own event name.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @ReactMethod
    public void goToAccountSafe(String firstSetPassword) {
        Activity activity = getCurrentActivity();
        Intent intent = null;
        // Only these two values open a screen; any other value, null included, leaves intent null
        // and nothing happens.
        if ("forgetPassword".equals(firstSetPassword)) {
            intent = new Intent(activity, ForgetPwdActy.class);
        } else if ("firstSetPassword".equals(firstSetPassword)) {
            intent = new Intent(activity, SavePwdActy.class);
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public void dataUpdate() {
        // Both update events carry an empty string; listeners rely on the event name alone.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dataUpdate", "");
    }

    public void activeUpdate() {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("activeUpdate", "");
    }

    /**
     * 相机拍照
     *
     * @param openCamera
     */
    @ReactMethod
    public void openCamera(String openCamera) {
        Activity activity = getCurrentActivity();
        // The argument is ignored; the broadcast carries no extras and no package restriction.
        activity.sendBroadcast(new Intent("CALLBACK_TAKE"));
    }

    /**
     * 分享图片  生成二维码
     *
     * @param img
     */
    @ReactMethod
    public void sharePic(String img) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent("SPOKEN_ACTY_SHARE_IMG_NOTIFY");
        intent.putExtra("SPOKEN_ACTY_SHARE_IMG", img);
        // Unlike RNsharePic, the image value goes into a single extra under a different action
        // name.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * 保存广告链接，并按网络与登录状态跳转
     *
     * @param adUrl
     */
    @ReactMethod
    public void goToAdLoadUrl(String adUrl) {
        // The url is saved before any check, so it is stored on every path, including the offline
        // one.
        MessageManager.saveLoginUrl(adUrl);
        Activity activity = getCurrentActivity();
        // Without a network the login screen opens and the current screen closes; nothing else is
        // attempted.
        if (!NetworkUtils.testNetworkStatus(activity)) {
            Intent intent = new Intent(activity, UserLoginActy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        if (!Utils.isEmpty(LoginManager.getToken())) {
            // With a stored token the screen change waits for the login result, which arrives in
            // updateUserInfo or loginFailure.
            autoLogin(activity, LoginManager.getToken());
        } else {
            //说客首页链接需要先登录
            if (adUrl.contains("SpokesmanIndex")) {
                Intent intent = new Intent(activity, UserLoginActy.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            Intent intent = new Intent(activity, MainActivity.class);
            // The guest flag is set before MainActivity starts so that screen opens in guest mode.
            Constants.IF_PASSENGER_LOGIN = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();

        }
    }

    /**
     * 通用webview <p/>
     * （中奖消息 活动提醒  *团队订单查询，订单报备）
     *
     * @param pageType
     */
    @ReactMethod
    public void pushToOtherVC(String pageType, String url) {
        // Each branch is a separate if, so when several match, the last one assigned wins. A page
        // type that needs no url may come with a null url.
        try {
            // Page types fill intent with a target screen; one started activity at the end covers
            // every branch that does not return early.
            Activity activity = getCurrentActivity();
            Intent intent = null;
            if ("中奖消息".equals(pageType)) {
                intent = new Intent(activity, WebViewSingleActy.class);
                intent.putExtra("WEBVIEW_ONEINDIANA_NORMAL", "https://www.portal.example/img/act/OneIndaina/yjsOIFiles/luck/LuckRecordList.html");
            }
            if ("活动提醒".equals(pageType)) {
                intent = new Intent(mContext, WebViewActy.class);
                intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
                intent.putExtra("APP_OTHER_NUM_URL", url);

            }
            if ("活动提醒".equals(pageType)) {
                intent = new Intent(mContext, WebViewActy.class);
                intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
                intent.putExtra("APP_OTHER_NUM_URL", url);
            }
            if ("团队订单查询".equals(pageType)) {
                intent = new Intent(mContext, WebViewActy.class);
                intent.putExtra("NORMAL_WEBVIEW_COSTANT", 10);
                intent.putExtra("APP_OTHER_NUM_URL", url);
            }
            // Any url containing "rLogin.html" opens the bridge web view and returns, dropping an
            // intent an earlier branch built; e.g. the team order page type with such a url lands
            // here.
            if (url != null && url.contains("rLogin.html")) {
                Intent intentBridge = new Intent(mContext, BridgeWebViewActy.class);
                intentBridge.putExtra("APP_OTHER_NUM_URL", url);
                intentBridge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intentBridge);
                return;
            }
            if ("订单报备".equals(pageType)) {
                intent = new Intent(mContext, WebViewActy.class);
                intent.putExtra("NORMAL_WEBVIEW_COSTANT", 10);
                intent.putExtra("APP_OTHER_NUM_URL", url);
            }

            if ("spokesman".equals(pageType) || "other".equals(pageType)) {

                // An empty url is only logged and the method returns without opening anything.
                if (Utils.isEmpty(url)) {
                    System.out.println("url地址为空，请排查");
                    return;
                }

                // A url containing "t=16" opens the gold coin screen; any other url opens the
                // plain web view, and a building-detail marker or "t=-1" also sets the building
                // title.
                if (url.contains("t=16")) {//金币账户
                    intent = new Intent(mContext, WebViewGoldCoinActy.class); // 跳转到webview
                    intent.putExtra("WEBVIEW_GOLDCOIN_URL", url);
                } else {
                    intent = new Intent(mContext, WebViewActy.class); // 跳转到webview
                    intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
                    intent.putExtra("APP_OTHER_NUM_URL", url);
                    if (url.contains("YJ_louPanDetail") || url.contains("t=-1")) {//兼容楼盘标题
                        intent.putExtra("APP_OTHER_NUM_URL_TITLE", "楼盘详情");
                    }
                }

            }
            if ("bubuduofang".equals(pageType)) {//夺宝

                /**
                 * 判断是否是乘客端
                 */
                if (Constants.IF_PASSENGER_LOGIN) {
                    passengerLogin();
                    return;
                }

                intent = new Intent(mContext, WebViewOneIndianaActy.class);
                intent.putExtra("WEBVIEW_ONEINDIANA_URL", "https://www.portal.example/h5/v1.4.7/img/act/OneIndaina/yjsOIFiles/IndianaFirstPage.html");
            }
            if ("duojinhongbao".equals(pageType)) {//红包

                /**
                 * 判断是否是乘客端
                 */
                if (Constants.IF_PASSENGER_LOGIN) {

                    passengerLogin();
                    return;
                }

                // Mode 9 is the only branch that sets no url extra.
                intent = new Intent(mContext, WebViewActy.class);
                intent.putExtra("NORMAL_WEBVIEW_COSTANT", 9);
            }

            // Unmatched page types leave intent null, so the call ends without starting anything.
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "Could not open the activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void ShowBottom(String state) {
        // With no current activity nothing is sent; a state other than "show" or "hiden" still
        // broadcasts, but without the IFHIDEBOTTOMBAR extra.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent("HIDEBOTTOMBARNOTIFY");
            if ("show".equals(state)) {
                intent.putExtra("IFHIDEBOTTOMBAR", false);
            } else if ("hiden".equals(state)) {
                intent.putExtra("IFHIDEBOTTOMBAR", true);
            }

            // This marker extra is added to every bottom-bar broadcast whatever the state value.
            intent.putExtra("yijiashuo", "yijiashuo");
            activity.sendBroadcast(intent);
        }

    }

    /**
     * 乘客登录
     *
     * @param RNlogin
     */
    @ReactMethod
    public void RNlogin(String RNlogin) {
        // The argument is ignored; the call only routes to passengerLogin.
        passengerLogin();
    }

    /**
     * 乘客端登录
     */
    public void passengerLogin() {
        // Marks IS_FROM_PASSENGER_LOGIN so that closing the login screen later just finishes it
        // instead of logging out again.
        LoginManager.clearToken();
        ApkUtils.dealLogoutData(mContext);
        Constants.IS_FROM_PASSENGER_LOGIN = true;
        Intent intent = new Intent(mContext, UserLoginActy.class);
        // The start goes through the application context, not an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 加载完成
     */
    @ReactMethod
    public void adLoadFinish() {
        // Same routing as goToAdLoadUrl, except that no url is saved and there is no check that
        // sends a url to the login screen.
        Activity activity = getCurrentActivity();
        if (!NetworkUtils.testNetworkStatus(activity)) {
            Intent intent = new Intent(activity, UserLoginActy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        if (!Utils.isEmpty(LoginManager.getToken())) {
            autoLogin(activity, LoginManager.getToken());
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            Constants.IF_PASSENGER_LOGIN = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }

    }

    private void autoLogin(Context context, String token) {
        // Passing this as the IUser listener makes the result come back to updateUserInfo or
        // loginFailure, using the account and password that loginSuccess stored.
        new LoginPrensenter(context, this).Login(LoginManager.getAccount(), LoginManager.getPassword(), token);
    }

    @Override
    public void updateUserInfo() {
        // Success path of autoLogin: MainActivity opens and the current screen closes.
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Friend info callbacks are ignored by this module.
     */
    @Override
    public void getFirendInfo(UserInfoModel model) {

    }

    @Override
    public void loginFailure() {
        // Failure path of autoLogin: the login screen replaces the current one.
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, UserLoginActy.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void addFirend(String status) {

    }

    @ReactMethod
    public void chooseAddress(String name, String tel, String address) {

        Activity activity = getCurrentActivity();
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_INFO_NAME", name);
        intent.putExtra("ADDRESS_INFO_TEl", tel);
        intent.putExtra("ADDRESS_INFO_DETAIL", address);
        // Result code 1 with the three address extras reaches the caller that started this screen
        // for a result; finish delivers it.
        activity.setResult(1, intent);
        activity.finish();
    }

    /**
     * 跳转到说客h5地址
     *
     * @param SpokesmanIndex
     */
    @ReactMethod
    public void goToSpokesmanIndexUrl(String SpokesmanIndex) {
        Activity activity = getCurrentActivity();
        // The argument is ignored; the same screen always opens.
        activity.startActivity(new Intent(activity, SpokeManActy.class));
    }

    /**
     * 楼盘定位导航
     *
     * @param params
     */
    @ReactMethod
    public void locationWithdic(ReadableMap params) {
        Activity activity = getCurrentActivity();
        String buildName = params.getString("buildName");
        String address = params.getString("address");
        String lng = params.getString("lng");
        String lat = params.getString("lat");
        // When either coordinate is empty only a toast is shown; both coordinates are passed on as
        // strings, not numbers.
        if (Utils.isEmpty(lng) || Utils.isEmpty(lat)) {
            ToastUitls.toastMessage("当前楼盘未设置地址", activity);
            return;
        }
        Intent intent = new Intent("SPOKEMAN_NAV_NOTIFY");
        intent.putExtra("SPOKEMAN_LAT", lat);
        intent.putExtra("SPOKEMAN_LNG", lng);
        intent.putExtra("ADDRESS_INFO_DETAIL", address);
        // Restricted to this app's package so only its own receivers show the location.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);//通知当前页面显示位置
    }
}
