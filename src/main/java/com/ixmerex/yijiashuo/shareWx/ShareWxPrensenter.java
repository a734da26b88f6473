/*
 * Reports a WeChat share to the server's shareForSysMission endpoint on a background thread and
 * prints the reply; failures are dropped and nothing is returned to the caller.
 */
package com.ixmerex.yijiashuo.shareWx;

import android.content.Context;
import android.os.AsyncTask;

import com.ixmerex.yijiashuo.http.HttpProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信分享的记录
 */
public class ShareWxPrensenter {
    private Context context;

    public ShareWxPrensenter(Context context) {
        this.context = context;
    }

    /**
     * 系统任务页分享到微信，上报给服务端记为完成一次分享任务
     */
    public void shareForSysMission() {
        new ShareForSysMissionAsync().execute();
    }

    private class ShareForSysMissionAsync extends AsyncTask<Void, Void, Exception> {
        private JSONObject myJson;

        @Override
        protected Exception doInBackground(Void... params) {
            Exception e = null;
            // The request adds no parameters of its own.
            Map<String, String> map = new HashMap<>();
            try {
                myJson = HttpProxy.excuteRequest("mission/shareForSysMission.htm", map, null);
            } catch (Exception e1) {
                e = e1;
            }
            return e;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                // The reply is only printed; an exception leaves myJson null and nothing is shown.
                System.out.println("分享任务:" + myJson.toString());
            }
        }
    }
}
