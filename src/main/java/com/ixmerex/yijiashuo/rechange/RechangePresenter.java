/*
 * Runs the recharge requests off the calling thread and hands their results to whichever screen
 * callback the presenter was built with. Each public method checks the network and only then
 * starts a new BaseAsync subclass. That task calls one RechangeManager method in doInBackground
 * and returns any exception instead of throwing it. onPostExecute calls the callback only when no
 * exception came back. One constructor sets iRechange and the other sets iFlow, leaving the other
 * field null, so callers must use the methods that match their interface.
 */
package com.ixmerex.yijiashuo.rechange;

import android.content.Context;

import com.talterel.android.util.NetworkUtils;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.http.MyException;
import com.ixmerex.yijiashuo.model.FlowModel;
import com.ixmerex.yijiashuo.model.RechangeModel;

import org.json.JSONObject;

public class RechangePresenter {

	/**
	 * Passed to every task's BaseAsync constructor along with a waiting message, and used for
	 * network checks and error output.
	 */
	private Context mContext;
	private IRechange iRechange;
	private IFlow iFlow;

	/**
	 * Leaves iFlow null, which CheckUserInfoAsync relies on to route its result to iRechange.
	 */
	public RechangePresenter(Context context, IRechange iRechange) {
		mContext = context;
		this.iRechange = iRechange;
	}

	public RechangePresenter(Context context, IFlow iFlow) {
		mContext = context;
		this.iFlow = iFlow;
	}

	public void getMyHuafeiList() {
		// When the check fails, no task starts and no callback ever fires.
		if (NetworkUtils.testNetworkStatus(mContext)) {
			new GetMyHuafeiListAsync().execute();
		}
	}

	public void getMyLiuliangTaocanList() {
		if (NetworkUtils.testNetworkStatus(mContext)) {
			new GetMyLiuliangTaocanListAsync().execute();
		}
	}

	public void addHuaFei(String money, String conduit, String password) {
		if (NetworkUtils.testNetworkStatus(mContext)) {
			new AddHuaFeiAsync(money, conduit, password).execute();
		}
	}

	public void addLiuliang(String pkgId, String conduit, String password) {
		if (NetworkUtils.testNetworkStatus(mContext)) {
			new AddLiuliangAsync(pkgId, conduit, password).execute();
		}
	}

	public void checkIsHasPayPwd(String money, String conduit) {
		if (NetworkUtils.testNetworkStatus(mContext)) {
			new CheckUserInfoAsync(money, conduit).execute();
		}
	}

	private class GetMyHuafeiListAsync extends BaseAsync {
		/**
		 * Set in doInBackground and read in onPostExecute after it returns.
		 */
		private RechangeModel model;

		public GetMyHuafeiListAsync() {
			super(mContext, "正在加载话费充值信息，请稍等~~~");
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				model = RechangeManager.getMyHuafeiList();
			} catch (Exception e) {
				// The exception is returned rather than thrown so that onPostExecute can tell
				// success from failure; model stays null in that case.
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			// Base handling runs first for every result, before any callback.
			super.onPostExecute(result);
			if (result == null) {
				// Calls iRechange without a null check, so this task needs a presenter built with
				// the IRechange constructor.
				iRechange.getRechangeList(model);
			}
		}
	}

	private class GetMyLiuliangTaocanListAsync extends BaseAsync {
		private FlowModel model;

		public GetMyLiuliangTaocanListAsync() {
			super(mContext, "正在加载流量充值信息，请稍等~~~");
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				model = RechangeManager.getMyLiuliangTaocanList();
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				iFlow.getMyLiuliangTaocanList(model);
			}
		}
	}

	private class AddHuaFeiAsync extends BaseAsync {
		private JSONObject jsonObject;
		private String money;
		private String conduit;
		private String password;

		public AddHuaFeiAsync(String money, String conduit, String password) {
			super(mContext, "正在充值，请稍等~~~");
			this.money = money;
			this.conduit = conduit;
			this.password = password;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// password is passed through as given, and RechangeManager decides whether it is
				// sent.
				jsonObject = RechangeManager.addHuaFei(money, conduit, password);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				iRechange.backRechageInfo(jsonObject);
			}
		}
	}

	private class AddLiuliangAsync extends BaseAsync {
		private JSONObject jsonObject;
		private String pkgId;
		private String conduit;
		private String password;

		public AddLiuliangAsync(String pkgId, String conduit, String password) {
			super(mContext, "正在充值，请稍等~~~");
			this.pkgId = pkgId;
			this.conduit = conduit;
			this.password = password;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				jsonObject = RechangeManager.addLiuliang(pkgId, conduit, password);
			} catch (Exception e) {
				return e;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				// Because of this guard, a presenter built with IRechange drops the flow result
				// without any callback.
				if (iFlow != null) {
					iFlow.backFlowInfo(jsonObject);
				}
			}
		}
	}

	private class CheckUserInfoAsync extends BaseAsync {
		private JSONObject myJson;
		private String money;
		private String conduit;

		public CheckUserInfoAsync(String money, String conduit) {
			super(mContext, "正在检测用户信息，请稍等~~~");
			this.money = money;
			this.conduit = conduit;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				myJson = RechangeManager.checkIsHasPayPwd();
			} catch (Exception e) {
				return e;
			}
			return null;
		}


		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				// Reading securityInfo can throw, so the lookup is caught and the error is only
				// printed; no callback fires in that case.
				try {
					// Routing depends on iFlow being null for presenters made with the IRechange
					// constructor. For example, createdPayPassword true on the flow screen calls
					// iFlow.getIsHasPayPwd(true, money, conduit).
					if (iFlow != null) {
						iFlow.getIsHasPayPwd(myJson.getJSONObject("securityInfo").getBoolean("createdPayPassword"), money, conduit);
					} else {
						iRechange.getIsHasPayPwdFromRechange(myJson.getJSONObject("securityInfo").getBoolean("createdPayPassword"), money, conduit);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (result instanceof MyException) {
				MyException.outputException(mContext,
						((MyException) result).getCode());
			}
		}
	}
}
