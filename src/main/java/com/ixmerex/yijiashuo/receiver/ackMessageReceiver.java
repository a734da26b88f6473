/*
 * Stores a pushed message's url in Constants.ACTIVITY_JUMP_URL and starts MainActivity; messages
 * with an empty url are ignored.
 */
package com.ixmerex.yijiashuo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MainActivity;

/**
 * 推送消息的接收者：消息带有链接（url）时，记入 Constants.ACTIVITY_JUMP_URL 并打开首页，
 * 由首页（MainActivity 的 JumpPageUtil）打开链接对应的页面
 */
public class ackMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("url");
		if (!Utils.isEmpty(url)) {
			Constants.ACTIVITY_JUMP_URL = url;
			Intent main = new Intent(context, MainActivity.class);
			// A receiver's context is not an Activity, so starting one needs NEW_TASK.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
	}
}
