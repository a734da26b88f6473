/*
 * Runs an Alipay payment on a background thread and reports the outcome on the thread that created
 * the PayUtil. The worker calls payV2 with the order string and sends the result map to mHandler.
 * mHandler forwards the result JSON to the React Native manager and shows a success or failure
 * toast. mContext must be an Activity, since PayTask is built from it.
 */
package com.talterel.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixmerex.yijiashuo.AApplication;

import java.util.Map;

import org.json.JSONObject;

public class PayUtil {
    private static final int SDK_PAY_FLAG = 1;
    private Context mContext;

    public PayUtil(Context mContext) {
        this.mContext = mContext;
    }

    public void jumpZfb(final String zfInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mContext);
                // payV2 blocks until the payment flow ends, which is why it runs on its own
                // thread.
                Map<String, String> result = alipay.payV2(zfInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing PayUtil, so that
     * thread needs a looper, and results are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    try {
                        // Parsing only validates the string. If resultInfo is not JSON, no event
                        // is sent but the toast still shows.
                        new JSONObject(resultInfo);
                        AApplication.getAppReactPackage().getRnManager().sendEvent(resultInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }


                default:
                    break;
            }
        }
    };
}
