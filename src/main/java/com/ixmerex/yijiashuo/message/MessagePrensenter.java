/*
 * Checks the network, then fetches messages or marks them read through MsgManager on AsyncTasks.
 * Each fetched MsgModel is passed to the IMessage view on the UI thread. Without a network the
 * call does nothing and the view is not called.
 */
package com.ixmerex.yijiashuo.message;

import android.content.Context;
import android.os.AsyncTask;

import com.talterel.android.util.NetworkUtils;

public class MessagePrensenter {
	private Context context;
	private IMessage mIMessage;

	public MessagePrensenter(Context context, IMessage iMessage) {
		this.context = context;
		mIMessage = iMessage;
	}

	public void getNewFriendMsg() {
		if (NetworkUtils.testNetworkStatus(context)) {
			new GetNewFriendMsgAsync().execute();
		}
	}

	public void getNewMsg() {
		if (NetworkUtils.testNetworkStatus(context)) {
			new GetNewMsgAsync().execute();
		}
	}

	/** 查看好友动态消息 */
	public void readFriendMsg() {
		if (NetworkUtils.testNetworkStatus(context)) {
			new ReadFriendMsgAsync().execute();
		}
	}

	private class ReadFriendMsgAsync extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				MsgManager.readFriendMsg();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		/**
		 * Any exception from marking messages read is dropped here.
		 */
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
		}

	}

	private class GetNewFriendMsgAsync extends AsyncTask<Void, Void, Exception> {

		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs only
		 * after doInBackground returns.
		 */
		private MsgModel friendModel;

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				friendModel = MsgManager.getNewFriendMsg();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// The view is called even when the request failed; friendModel is then still null.
			if (mIMessage != null) {
				mIMessage.refreshFirendMsg(friendModel);
			}
		}

	}

	private class GetNewMsgAsync extends AsyncTask<Void, Void, Exception> {

		private MsgModel otherModel;

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				otherModel = MsgManager.getNewMsg();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// As with friend messages, a failed request delivers null to the view.
			if (mIMessage != null) {
				mIMessage.refreshOtherMsg(otherModel);
			}
		}

	}
}
