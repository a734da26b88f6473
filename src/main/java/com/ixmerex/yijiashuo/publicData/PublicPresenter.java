/*
 * Runs PublicManager calls on AsyncTask background threads and reports results through an optional
 * IPublicSecurity. Each task stores its result in a field during doInBackground, returns any
 * exception, and onPostExecute calls back only on success and only when a callback is set. No
 * network check runs before a task starts. Only a failed follow shows a toast; the other failures
 * end silently.
 */
package com.ixmerex.yijiashuo.publicData;

import android.content.Context;
import android.os.AsyncTask;

import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.BaseAsync;

import org.json.JSONObject;

public class PublicPresenter {
	private Context mContext;
	private IPublicSecurity iPublicSecurity;
	
	public PublicPresenter(Context context, IPublicSecurity iPublicSecurity) {
		this.mContext = context;
		this.iPublicSecurity = iPublicSecurity;
	}
	
	/**
	 * Leaves iPublicSecurity unset, so the tasks below end without a callback.
	 */
	public PublicPresenter(Context context) {
		this.mContext = context;
	}

	//获取第三方的security的key值
	public void getManagerStartSecurity(String type, String activeId) {
		// Each call builds a new task, since an AsyncTask instance can execute only once.
		new GetManagerStartSecurityAsync(type, activeId).execute();
	}
	
	//关注楼盘
	public void attentionBuild(String buildId, String securityKey, String managerId, String deviceId, String accountId) {
		// managerId may be empty; PublicManager then omits it from the request.
		new AttentionBuildAsync(buildId, securityKey,managerId, deviceId, accountId).execute();
	}
	
	
	//拆红包
	public void openRedPocket(String hongbaokey, String hongbaoId) {
		new OpenRedPocketAsync(hongbaokey, hongbaoId).execute();
	}
	
	
	//获取第三方的key值
	private class GetManagerStartSecurityAsync extends AsyncTask<Void, Void, Exception> {
		/**
		 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground.
		 */
		private String securityKey;
		private String type;
		private String activeId;
		
		public GetManagerStartSecurityAsync(String type, String activeId) {
			this.type = type;
			this.activeId = activeId;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				securityKey = PublicManager.getManagerStartSecurity(type, activeId);
			} catch (Exception e) {
				return e;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
		   super.onPostExecute(result);
		   if(result == null && iPublicSecurity != null){
		   	iPublicSecurity.getSecurity(securityKey);
		   }
		}
	}
	
	
	
	//关注楼盘
	private class AttentionBuildAsync extends BaseAsync{
		private String buildId;
		private String securityKey;
		private JSONObject myJson;
		private String managerId;
		private String deviceId;
		private String accountId;
		/**
		 * hongbaoKey and hongbaoId stay null when the reply lacks them, and refreshAttentionBuild
		 * then receives nulls.
		 */
		private String hongbaoKey;
		private String hongbaoId;
		public AttentionBuildAsync(String buildId, String securityKey, String managerId, String deviceId, String accountId) {
			super(mContext, "正在关注楼盘，请稍等~~~");
			this.buildId = buildId;
			this.securityKey = securityKey;
			this.managerId = managerId;
			this.deviceId = deviceId;
			this.accountId = accountId;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				myJson = PublicManager.attenttionBuild(buildId, securityKey, managerId, deviceId, accountId);
				//关注成功，获取红包
				try {
					hongbaoKey = myJson.getString("hongbaokey");
					hongbaoId = myJson.getString("hongbaoId");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		protected void onPostExecute(Exception exception) {
			super.onPostExecute(exception);
			if(exception == null) {
				if (iPublicSecurity != null) iPublicSecurity.refreshAttentionBuild(hongbaoKey, hongbaoId);
			} else {
				// Shown even when no callback is set, since it does not depend on iPublicSecurity.
				ToastUitls.toastMessage("关注楼盘失败！", mContext);
			}
		}
	}
	
	
	//拆红包
	private class OpenRedPocketAsync extends BaseAsync {
		private String hongbaokey;
		private String hongbaoId;
		private String hongbao;
		public OpenRedPocketAsync(String hongbaokey, String hongbaoId) {
			super(mContext, "正在拆红包，请稍等~~~");
			this.hongbaokey = hongbaokey;
			this.hongbaoId = hongbaoId;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				hongbao = PublicManager.openRedPocket(hongbaokey, hongbaoId);
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		/**
		 * A JSONException from a missing nested object arrives here as result and is dropped.
		 */
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if(result == null && iPublicSecurity != null) {
				iPublicSecurity.hongbaoInfo(hongbao);
			}
		}
	}
}
