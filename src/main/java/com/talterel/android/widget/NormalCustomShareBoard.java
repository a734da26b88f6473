/*
 * Popup board offering four share actions for a page described by setAnotherParams. Three buttons
 * record the chosen target in chooseType and ask PasswordPresenter for a code, using url and build
 * or, for type "3", values taken from the url's qrcodeText part. getModSecurity(String) then
 * builds the message from that code and opens a NormalKoulingDialog, whose OK copies the message
 * and, depending on chooseType, posts a share or closes the board. The fourth button either
 * uploads the set bitmap through UserInfoPrensenter, with picUrl broadcasting an image url, or
 * hands the params to the JavaScriptBridge. setAnotherParams must run before any click, since type
 * and url are read without null checks.
 */
package com.talterel.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talterel.android.util.ClipBoardUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.password.IPassword;
import com.ixmerex.yijiashuo.password.PasswordPresenter;
import com.ixmerex.yijiashuo.userInfo.IPic;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

import java.net.URLDecoder;

public class NormalCustomShareBoard extends PopupWindow implements OnClickListener, IPic,IPassword {
    /**
     * Shared social service; initView turns its toast off.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private Activity mActivity;
    private Bitmap bitmap;
    private String type;
    private String build;
    private String url;
    private JavaScriptBridge javaScriptBridge;
    private String activity_name;
    private PasswordPresenter passwordPresenter;
    /**
     * Last built share text; the OK handler reads this field, so a later getModSecurity call
     * replaces what it copies.
     */
    String msg;
    /**
     * "1" leads to a WEIXIN post, "2" to WEIXIN_CIRCLE, "3" to a code-only dialog that closes the
     * board, "0" to none of these; set in onClick and read in getModSecurity and its OK handler.
     */
    String chooseType = "0";

    public NormalCustomShareBoard(Activity activity) {
        super(activity);
        mActivity = activity;
        // Built with this object as its IPassword, whose getModSecurity(String) and
        // decodeModSecurity are implemented below.
        passwordPresenter = new PasswordPresenter(mActivity, this);
        initView(activity);
    }

    public void setAnotherParams(String activity_name, String type, String build, String url, JavaScriptBridge javaScriptBridge) {
        this.activity_name = activity_name;
        this.type = type;
        this.build = build;
        this.url = url;
        this.javaScriptBridge = javaScriptBridge;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.normal_custom_board, null);
        rootView.findViewById(R.id.wechat).setOnClickListener(this);
        rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
        rootView.findViewById(R.id.kouling).setOnClickListener(this);
        rootView.findViewById(R.id.circle).setOnClickListener(this);
        setContentView(rootView);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        mController.getConfig().closeToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
                chooseType = "1";
                // For type "3", url must contain "qrcodeText=", or qrcodeParts[1] throws. The decoded text
                // after it is sent as the link, and its hId parameter is sent as the build id.
                // Example: "x?qrcodeText=p%3Fa%3D1%26hId%3D42" decodes to "p?a=1&hId=42", which
                // gives "42".
                if ("3".equals(type)) {
                    String[] qrcodeParts = url.split("qrcodeText=");
                    String buildIdUrl = URLDecoder.decode(qrcodeParts[1]);
                    String[] params = buildIdUrl.split("&");
                    String haibaoBuildId = "";
                    // Matches by substring and keeps the last hit: "hId=7&xhId=9" yields "9". A
                    // matching part with no "=" throws.
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].contains("hId")) {
                            haibaoBuildId = params[i].split("=")[1];
                        }
                    }
                    passwordPresenter.getModSecurity(buildIdUrl, haibaoBuildId);
                } else {
                    passwordPresenter.getModSecurity(url, build);
                }
                // Closes the board now; the kouling case below leaves it open until its dialog's
                // OK.
                dismiss();
                break;
            case R.id.wechat_circle:
                chooseType = "2";
                // Same qrcodeText and hId extraction as the wechat case.
                if ("3".equals(type)) {
                    String[] qrcodeParts = url.split("qrcodeText=");
                    String buildIdUrl = URLDecoder.decode(qrcodeParts[1]);
                    String[] params = buildIdUrl.split("&");
                    String haibaoBuildId = "";
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].contains("hId")) {
                            haibaoBuildId = params[i].split("=")[1];
                        }
                    }
                    passwordPresenter.getModSecurity(buildIdUrl, haibaoBuildId);
                } else {
                    passwordPresenter.getModSecurity(url, build);
                }
                dismiss();
                break;
            case R.id.kouling:
                chooseType = "3";
                // Same extraction again; unlike the two WeChat cases, no dismiss follows it.
                if ("3".equals(type)) {

                    String[] qrcodeParts = url.split("qrcodeText=");
                    String buildIdUrl = URLDecoder.decode(qrcodeParts[1]);
                    String[] params = buildIdUrl.split("&");
                    String haibaoBuildId = "";
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].contains("hId")) {
                            haibaoBuildId = params[i].split("=")[1];
                        }
                    }
                    passwordPresenter.getModSecurity(buildIdUrl, haibaoBuildId);
                } else {
                    passwordPresenter.getModSecurity(url, build);
                }
                break;
            case R.id.circle:
                // Closes the board before starting the upload or the hand-over.
                dismiss();

                if (bitmap != null) {
                    UserInfoPrensenter userInfoPrensenter = new UserInfoPrensenter(mActivity, this);
                    userInfoPrensenter.getPublicIconUpload(bitmap);
                } else {
                    // Without a bitmap, the params go straight to the bridge with an empty last
                    // argument.
                    javaScriptBridge.transmitToYJFriend(type, build, url, "");
                }
                break;
        }
    }

    /**
     * Posts through mController with listener methods that do nothing, so the outcome is not
     * reported here.
     */
    private void performShare(final SHARE_MEDIA platform) {
        mController.postShare(mActivity, platform, new SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {


            }
        });
    }

    @Override
    public void picUrl(String imageUrl, String equipment) {

    }

    @Override
    public void picUrl(String imageUrl) {
        // Sends the image url together with the stored build id, then a second broadcast with the
        // FINISH_PRE_WEBVIEW action.
        Intent intent = new Intent();
        intent.putExtra("POSTVIEW_IMAGE_URL", imageUrl);
        intent.putExtra("POSTVIEW_BUILD_ID", build);
        intent.setAction("POSTVIEW_IMAGE_URL_NOTIFY");
        mActivity.sendBroadcast(intent);

        Intent finishIntent = new Intent();
        finishIntent.setAction("FINISH_PRE_WEBVIEW");
        mActivity.sendBroadcast(finishIntent);
    }

    @Override
    public void getModSecurity(String kouling) {
        msg = "复制这条信息，打开手机一家说即可看到";
        // type must be set first, as equals is called on it; types other than "5", "1", "3" and
        // "9" add no label. Example: type "5", activity_name "Open Day" and code "K1" give the
        // fixed opening text, "|活动--Open Day|", then "￥K1￥" and the download text.
        if (type.equals("5")) {
            msg = msg + "|活动--" + activity_name + "|";
        } else if (type.equals("1")) {
            msg = msg + "|楼书--" + activity_name + "|";
        } else if ("3".equals(type)) {
            msg = msg + "|海报--" + activity_name + "|";
        } else if ("9".equals(type)) {
            msg = msg + "|集赞--" + activity_name + "|";
        }
        msg = msg + "￥" + kouling + "￥密码口令。App下载地址:http://download.example/app";
        NormalKoulingDialog pastDialog = new NormalKoulingDialog(mActivity);
        pastDialog.setMessage(msg);
        // Code-only mode shows a single OK button; the WeChat modes keep a cancel button labelled
        // to skip sharing.
        if ("3".equals(chooseType)) {
            pastDialog.hideCancleButtonText();
            pastDialog.setOkButtonText("粘贴分享到其它平台吧");
            pastDialog.show();
        } else {
            pastDialog.setCancelButtonText("不分享了");
            pastDialog.setOkButtonText("去粘贴");
            pastDialog.show();
        }
        pastDialog.setOnOKClickedListener(new NormalKoulingDialog.OnOKClickedListener() {

            @Override
            public void onOKClicked() {
                // Every mode stores the message on the clipboard and in
                // Constants.WECHAT_PAST_CONTENT before any share is posted.
                ClipBoardUtil.copy(msg, mActivity);
                Constants.WECHAT_PAST_CONTENT = msg;
                if ("1".equals(chooseType)) {
                    performShare(SHARE_MEDIA.WEIXIN);
                    // After posting, chooseType goes back to "0". A later code that arrives
                    // without a new button press then gets the two-button dialog, whose OK only
                    // copies the text.
                    chooseType = "0";
                    mActivity.sendBroadcast(new Intent("BLOCK"));
                } else if ("2".equals(chooseType)) {
                    performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    mActivity.sendBroadcast(new Intent("BLOCK"));
                    chooseType = "0";
                } else if ("3".equals(chooseType)) {
                    // Closes the board that the kouling case left open.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void decodeModSecurity(String string) {

    }

}
