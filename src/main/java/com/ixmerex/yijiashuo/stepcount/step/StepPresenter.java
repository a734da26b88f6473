/*
 * Sends a day's date with the steps for it and the day before to the step upload endpoint on a
 * background thread, and hands the server's JSON reply to the IStep callback on the main thread.
 * Failed requests are only logged. The callback may be null, in which case replies are dropped.
 */
package com.ixmerex.yijiashuo.stepcount.step;

import android.content.Context;
import android.os.AsyncTask;

import com.ixmerex.yijiashuo.http.HttpProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 步数上传
 */
public class StepPresenter {
    private Context context;
    /**
     * May be null; then a successful reply is discarded without notice.
     */
    private IStep iStep;

    public StepPresenter(Context context, IStep iStep) {
        this.context = context;
        this.iStep = iStep;
    }

    /**
     * 上传某天及其前一天的步数
     *
     * @param date           日期（DateUtils.getDay() 的格式）
     * @param yesterdaySteps 前一天的步数
     * @param todaySteps     当天的步数
     */
    public void updateStep(String date, String yesterdaySteps, String todaySteps) {
        new UpdateStepAsync(date, yesterdaySteps, todaySteps).execute();
    }

    private class UpdateStepAsync extends AsyncTask<Void, Void, Exception> {
        private String date;
        private String yesterdaySteps;
        private String todaySteps;
        private JSONObject myJson;

        public UpdateStepAsync(String date, String yesterdaySteps, String todaySteps) {
            this.date = date;
            this.yesterdaySteps = yesterdaySteps;
            this.todaySteps = todaySteps;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception e = null;
            Map<String, String> map = new HashMap<>();
            // The server keys are date, yesterdayStep and todayStep, singular, unlike the field
            // names.
            map.put("date", date);
            map.put("yesterdayStep", yesterdaySteps);
            map.put("todayStep", todaySteps);
            try {
                myJson = HttpProxy.excuteRequest("step/uploadStep.htm", map, null);
            } catch (Exception e1) {
                e = e1;
            }
            // Returning the exception rather than throwing lets onPostExecute, on the main thread,
            // decide what to do.
            return e;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            // Only a reply is handed on: a failed request is dropped, so the callers' resend on
            // success=false cannot loop while the server is unreachable.
            if (exception == null && iStep != null) {
                iStep.uploadStep(myJson);
            } else if (exception != null) {
                // Logged only; no callback runs, so callers see no result at all for a failed
                // request.
                exception.printStackTrace();
            }
        }
    }
}
