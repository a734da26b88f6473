/*
 * Starts background tasks that call PasswordManager and hand each result to the IPassword callback
 * in onPostExecute. A MyException failure goes to MyException.outputException with its code; any
 * other exception ends with no callback and no message.
 */
package com.ixmerex.yijiashuo.password;

import android.content.Context;
import android.os.AsyncTask;

import com.talterel.android.util.NetworkUtils;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.http.MyException;

public class PasswordPresenter {
	private IPassword iPassword;
	private Context mContext;
	
	public PasswordPresenter(Context context, IPassword iPassword) {
		this.mContext = context;
		this.iPassword = iPassword;
	}
	
	/**
	 * When NetworkUtils.testNetworkStatus reports no network, no task starts and the callback is
	 * never called.
	 */
	public void getModSecurity(String string, String buildId) {
		if(NetworkUtils.testNetworkStatus(mContext))
			new GetModSecurityAsync(string, buildId).execute();
	}
	
	public void decodeModSecurity(String kouling) {
		if(NetworkUtils.testNetworkStatus(mContext))
			new DecodeModSecurityAsync(kouling).execute();
	}
	
	
	//获取口令
	private class GetModSecurityAsync extends BaseAsync{
		private String string;
		private String buildId;
		private String kouling;
		public GetModSecurityAsync(String string,String buildId) {
			super(mContext, "正在生成口令，请稍等~~~");
			this.string = string;
			this.buildId = buildId;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// The result is kept in a field because doInBackground returns only the exception;
				// onPostExecute reads it once result is null.
				kouling = PasswordManager.getModSecurity(string, buildId);
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		protected void onPostExecute(Exception result) {
			   super.onPostExecute(result);
				// A null result means doInBackground finished without throwing, so kouling holds
				// the server value.
				if(result == null) {
					iPassword.getModSecurity(kouling);
				}else {
					if(result instanceof MyException){
						MyException.outputException(mContext, ((MyException) result).getCode());
					}
				}
				
		}
	}
	
	//解密口令
	private class DecodeModSecurityAsync extends AsyncTask<Void, Void, Exception>{
		private String kouling;
		private String str;
		/**
		 * Unlike GetModSecurityAsync this extends AsyncTask directly, so no BaseAsync message is
		 * passed for this request.
		 */
		public DecodeModSecurityAsync(String kouling) {
			this.kouling = kouling;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				str = PasswordManager.decodeModSecurity(kouling);
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if(result == null) {
				iPassword.decodeModSecurity(str);
			} else {
				if(result instanceof MyException){
					MyException.outputException(mContext, ((MyException) result).getCode());
				}
			}
			
		}
		
	}

}
