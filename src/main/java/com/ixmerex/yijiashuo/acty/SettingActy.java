/*
 * Settings screen that shows the combined size of the external and internal cache folders and
 * routes each row tap to another screen or action. Clearing the cache asks for confirmation in a
 * dialog whose OK lands in onOKClicked, which empties the image cache and the cache folders and
 * then shows the new size. Logout clears the stored token, logs out of chat without waiting for
 * the result, empties a non-empty clipboard, opens the login screen, broadcasts "fresh_page_info"
 * and closes this screen.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ClipBoardUtil;
import com.talterel.android.util.DataCleanManager;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.CircleProgressDialog;
import com.talterel.android.widget.OkCancelDialog;
import com.umeng.fb.FeedbackAgent;
import com.ixmerex.yijiashuo.BaseTintActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.login.LoginActy;
import com.ixmerex.yijiashuo.login.LoginManager;

/**
 * 设置属性
 */
public class SettingActy extends BaseTintActivity implements OkCancelDialog.OnOKClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_acty_setting);
        setPageTitle("设置");
        setPageTitleReturnListener(null);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.version_des).setOnClickListener(this);
        findViewById(R.id.clear_cach).setOnClickListener(this);
        findViewById(R.id.about_des).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.rechange).setOnClickListener(this);
        TextView cach_size = findViewById(R.id.clear_cach_size);
        // If measuring fails, the length stays 0 and the formatted zero size is shown.
        long length = 0;
        try {
            length = DataCleanManager.getFolderSize(getExternalCacheDir()) + DataCleanManager.getFolderSize(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String size = DataCleanManager.getFormatSize(length);
        cach_size.setText(size);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the listed ids are handled here; other clicks get only the base class handling.
        switch (v.getId()) {

            case R.id.version_des:
                startActivity(new Intent(context, VersionDesActy.class));
                break;

            case R.id.clear_cach:
                OkCancelDialog dlg = new OkCancelDialog(context);
                dlg.setMessage("确定要清除所有缓存数据吗？");
                dlg.setOnOKClickedListener(this);
                dlg.show();
                break;

            case R.id.about_des:
                startActivity(new Intent(context, AboutUsActy.class));
                break;
            case R.id.feedback:
                Intent intent = new Intent();
                intent.setClass(context,
                        ConversationDetailActivity.class);
                // Opens the feedback screen on the default conversation, passing its id as
                // "conversation_id".
                String id = new FeedbackAgent(context).getDefaultConversation().getId();
                intent.putExtra("conversation_id", id);
                startActivity(intent);
                break;
            case R.id.rechange:
                Intent intent_acty = new Intent(context, WebViewActy.class);
                // Opens the web screen with extra NORMAL_WEBVIEW_COSTANT set to 1.
                intent_acty.putExtra("NORMAL_WEBVIEW_COSTANT", 1);
                startActivity(intent_acty);
                break;
            case R.id.logout:
                LoginManager.clearToken();
                // The callbacks are empty, so the logout result is ignored and the steps below run
                // at once.
                EMChatManager.getInstance().logout(new EMCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String error) {
                    }
                });
                // The clipboard is overwritten with an empty string only when it holds text.
                if (!Utils.isEmpty(ClipBoardUtil.paste(context))) {
                    ClipBoardUtil.copy("", context);
                }
                startActivity(new Intent(context, LoginActy.class));
                // The broadcast goes out after the login screen is started and before this screen
                // finishes.
                sendBroadcast(new Intent("fresh_page_info"));
                finish();
                break;

        }
    }

    @Override
    public void onOKClicked() {
        // Clears the image cache and then the internal, external and WebView caches before the
        // progress dialog is shown.
        ImageCache.clear();
        DataCleanManager.cleanInternalCache(context);
        DataCleanManager.cleanExternalCache(context);
        DataCleanManager.cleanWebviewCache(context);
        DataCleanManager.clearCacheFolder(context.getCacheDir(), System.currentTimeMillis());
        CircleProgressDialog dlg = new CircleProgressDialog(context);
        dlg.show();
        dlg.startAutoAnim();
        // Measures the size again, the same way onCreate does, so the row shows what is left after
        // clearing.
        TextView cach_size = findViewById(R.id.clear_cach_size);
        long length = 0;
        try {
            length = DataCleanManager.getFolderSize(context.getExternalCacheDir()) + DataCleanManager.getFolderSize(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String size = DataCleanManager.getFormatSize(length);
        cach_size.setText(size);
    }


    /**
     * Shows a toast when an operation it is passed to succeeds or fails.
     */
    private class XingeHuidiao implements XGIOperateCallback {
        @Override
        public void onSuccess(Object o, int i) {
            toastMessage("注销OK！");
        }

        @Override
        public void onFail(Object o, int i, String s) {
            toastMessage("注销Fialure！");
        }
    }
}
