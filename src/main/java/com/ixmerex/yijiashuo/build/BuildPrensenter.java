/*
 * Loads build details off the UI thread and reports them to an IBuild view. getBuildDetail starts
 * a fresh GetBuildDetailAsync per call; its background step calls BuildManager.getBuildInfo,
 * stores the JSON in the task, and the post-execute step passes it to the view only when no
 * exception occurred.
 */
package com.ixmerex.yijiashuo.build;

import android.content.Context;

import com.ixmerex.yijiashuo.BaseAsync;

import org.json.JSONObject;

public class BuildPrensenter {
    private Context context;
    private IBuild iBuild;

    public BuildPrensenter(Context context, IBuild iBuild) {
        this.context = context;
        this.iBuild = iBuild;
    }

    public void getBuildDetail(String buildId){
        new GetBuildDetailAsync(buildId).execute();
    }


    /**
     * Returns any failure from the background step as a value instead of throwing, so
     * onPostExecute can decide whether to deliver data.
     */
    private class GetBuildDetailAsync extends BaseAsync{
        private String buildId;
        private JSONObject myJson;

        public GetBuildDetailAsync(String buildId) {
            // Passes the presenter's context and a fixed message string to BaseAsync.
            super(context,"正在请求数据，请稍等~~~");
            this.buildId = buildId;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                myJson=BuildManager.getBuildInfo(buildId);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // The superclass runs first on both success and failure; the view is only called
            // afterwards, and never when the request failed.
            super.onPostExecute(e);
            if(e!=null)return;
            if(iBuild!=null){
                iBuild.buildInfo(myJson);
            }
        }
    }
}
