/*
 * Runs one version request on an AsyncTask and passes the result to a callback on the UI thread.
 * Each constructor sets only one of the two callbacks and leaves the other null. An instance must
 * therefore call only the method that matches its callback: getAppInfo for IVersion and
 * versionVerify for IVersionVerify. Every call starts a new task.
 */
package com.ixmerex.yijiashuo.appversion;

import android.content.Context;
import android.os.AsyncTask;

import com.ixmerex.yijiashuo.model.VersionModel;

import org.json.JSONObject;

public class VersionPrensenter {
    private Context context;
    private IVersion iVersion;
    private IVersionVerify iVersionVerify;


    public VersionPrensenter(Context context,IVersion iVersion) {
        this.context = context;
        this.iVersion = iVersion;
    }
    public VersionPrensenter(Context context,IVersionVerify iVersionVerify) {
        this.context = context;
        this.iVersionVerify = iVersionVerify;
    }

    public void getAppInfo() {
        new GetAppInfoAsync().execute();
    }
    public void versionVerify(){
        new VersionVerifyAsync().execute();
    }

    /**
     * The model field carries the background result to onPostExecute, which runs after
     * doInBackground.
     */
    private class GetAppInfoAsync extends AsyncTask<Void, Void, Exception> {
        private VersionModel model;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                model = VersionManager.getVersionInfo();

            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // When the request failed, the exception is dropped and the callback is never called.
            if (result == null) {
                iVersion.versionInfo(model);
            }

        }
    }

    private class VersionVerifyAsync extends AsyncTask<Void, Void, Exception>{
        private JSONObject jsonObject;

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                jsonObject = VersionManager.getAppVerison();
            }catch (Exception e){
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                // As with getAppInfo, the callback runs only on success, so versionVerify never
                // receives a JSON object from a failed request.
                iVersionVerify.versionVerify(jsonObject);
            }
        }
    }
}
