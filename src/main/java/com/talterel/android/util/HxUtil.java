package com.talterel.android.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;

/**
 * 环信（聊天）相关：登录、新消息监听、连接监听和未读数。
 * 未读数变化时发送广播 "HX_MESSAGE_UNREAD_NOTIFY"（附 "HX_UNREAD_COUNT"）。
 */
public class HxUtil {

    private static final String TAG = HxUtil.class.getSimpleName();

    private Activity mActivity;
    private EMConnectionListener connectionListener;
    private BroadcastReceiver msgReceiver;

    private Runnable unReadRunnable = new Runnable() {
        @Override
        public void run() {
            unReadDeal();
        }
    };

    public HxUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 已登录用户登录环信（游客不登录）
     */
    public void login() {
        UserInfoModel user = LoginPrensenter.getUserInfomation();
        if (user == null || Utils.isEmpty(user.getHxAccount())) {
            return;
        }
        EMChatManager.getInstance().login(user.getHxAccount(), HttpProxy.get_password(), new EMCallBack() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(unReadRunnable);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "login error " + code + ": " + message);
            }
        });
    }

    /**
     * 注册新消息广播和连接监听
     */
    public void initReceiver() {
        connectionListener = new EMConnectionListener() {
            @Override
            public void onConnected() {
                mActivity.runOnUiThread(unReadRunnable);
            }

            @Override
            public void onDisconnected(int error) {
                // 账号在其它设备登录：退出到登录页
                if (error == EMError.CONNECTION_CONFLICT) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUitls.toastMessage("账号已在其它设备登录，请重新登录", mActivity);
                            ApkUtils.userLogout(mActivity);
                        }
                    });
                }
            }
        };
        EMChatManager.getInstance().addConnectionListener(connectionListener);

        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unReadDeal();
            }
        };
        mActivity.registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()), Constants.BROADCAST_PERMISSION, null);
    }

    public EMConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public void removeConnectionListener() {
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
            connectionListener = null;
        }
    }

    public void logoffReceiver() {
        if (msgReceiver != null) {
            mActivity.unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }

    /**
     * 通知各页面刷新聊天未读数
     */
    public void unReadDeal() {
        UserInfoModel user = LoginPrensenter.getUserInfomation();
        int count = user == null ? 0 : getHxUnreadMsgCount(user.getHxAccount());
        Intent intent = new Intent("HX_MESSAGE_UNREAD_NOTIFY");
        intent.putExtra("HX_UNREAD_COUNT", count);
        mActivity.sendBroadcast(intent);
    }

    /**
     * 该环信账号的聊天未读消息数，账号为空时为 0
     */
    public static int getHxUnreadMsgCount(String hxAccount) {
        if (Utils.isEmpty(hxAccount)) {
            return 0;
        }
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }
}
