/*
 * Runs the two popup requests off the UI thread and hands each parsed JSON reply to the IDialog
 * given at construction. Each public call starts a fresh AsyncTask. Its doInBackground fetches
 * through ActyDialogManager and returns any thrown exception in place of a result. onPostExecute,
 * on the UI thread, calls backDialogMsg only when that exception is null, so a failed request
 * produces no callback at all.
 */
package com.ixmerex.yijiashuo.actyDailog;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 
 *	首页弹窗管理
 *
 */
public class ActyDialogPrensenter {
	private Context context;
	/**
	 * May be null and is checked before each callback; both tasks report through it, so the
	 * sign-task reply also arrives in backDialogMsg.
	 */
	private IDialog mIDialog;
	
	public ActyDialogPrensenter(Context context, IDialog mIDialog){
		this.context = context;
		this.mIDialog = mIDialog;
	}
	
	public void getNeedPopups(String deviceId){
		new NeedPopupsAsync(deviceId).execute();
	}
	
	public void getSignTaskStatus(){
		new SignTaskAsync().execute();
	}

	private class NeedPopupsAsync extends AsyncTask<Void, Void, Exception> {

		private JSONObject jsonObject;
		private String deviceId;
		
		public NeedPopupsAsync(String deviceId){
			this.deviceId = deviceId;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				jsonObject = ActyDialogManager.getNeedPopups(deviceId);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				if (mIDialog != null) {
					mIDialog.backDialogMsg(jsonObject);
				}
			}
		}

	}

	
	private class SignTaskAsync extends AsyncTask<Void, Void, Exception> {

		private JSONObject jsonObject;
		
		public SignTaskAsync(){
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				jsonObject = ActyDialogManager.getSignTaskStatus();
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				if (mIDialog != null) {
					mIDialog.backDialogMsg(jsonObject);
				}
			}
		}

	}
}
