/*
 * Registers the device with the XG push service under the HttpProxy account, logging the outcome
 * in its own XGIOperateCallback methods, and separately registers or removes a receiver for EMChat
 * message ack broadcasts. logoffXgReceiver has nothing to remove until initXgReceiver has run.
 */
package com.ixmerex.yijiashuo.receiver;

import android.content.Context;
import android.content.IntentFilter;

import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.http.HttpProxy;

public class XGPush implements XGIOperateCallback {
	private Context mContext;
	private ackMessageReceiver ackMessageReceiver;
	public XGPush(Context context) {
		this.mContext = context;
	}
	
	public void initXGPush(){
		XGPushConfig.enableDebug(mContext, false); 
		// Registration uses the application context, and this object is passed as the callback, so
		// the outcome arrives in onSuccess or onFail.
		XGPushManager.registerPush(mContext.getApplicationContext(),HttpProxy.get_account(),this);
		System.out.println("设备token:" + XGPushConfig.getToken(mContext.getApplicationContext()));
		System.out.println("设备ID:" + HttpProxy.get_account());
	}
	
	@Override
	public void onSuccess(Object data, int flag) {
		System.out.println("信鸽服务注册OK"+data.toString());
	}
	
	@Override
	public void onFail(Object data, int errCode, String msg) {
		System.out.println("信鸽服务注册Failure--"+errCode+"---"+msg);
	}
	
	//注册消息回执广播接收者
	public void initXgReceiver () {
		ackMessageReceiver = new ackMessageReceiver();
		// Require-ack is set before the receiver is registered; the filter listens on the action
		// name EMChatManager supplies.
		EMChatManager.getInstance().getChatOptions().setRequireAck(true);
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		// Only senders holding Constants.BROADCAST_PERMISSION can deliver to this receiver.
		mContext.registerReceiver(ackMessageReceiver, ackMessageIntentFilter, Constants.BROADCAST_PERMISSION, null);
	}
	
	//下线
	public void logoffXgReceiver() {
		if(ackMessageReceiver != null) {
			mContext.unregisterReceiver(ackMessageReceiver);
		}
	}
}
