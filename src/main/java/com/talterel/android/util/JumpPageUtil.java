/*
 * Routes the app to a screen from URLs kept in shared state, and clears each URL after use so it
 * fires only once. The constructor posts a message to a handler on the current thread's looper.
 * When that message runs, a non-empty Constants.ACTIVITY_JUMP_URL opens a web screen. initJumpInfo
 * picks a screen for the stored login URL by which marker text it contains. jumpAgainAction
 * reopens the generic web screen for a pending jump URL.
 */
package com.talterel.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MessageManager;
import com.ixmerex.yijiashuo.acty.SpokeManActy;
import com.ixmerex.yijiashuo.acty.SpokeManNewActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.acty.WebViewGoldCoinActy;
import com.ixmerex.yijiashuo.acty.WebViewOneIndianaActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleFindTintActy;

import java.lang.ref.WeakReference;

public class JumpPageUtil {
	private MyHandler handler;
	private Context context;

	public JumpPageUtil(Context context) {
		// The message is handled later on this thread's looper, so the jump happens after the
		// constructor returns, not inside it.
		this.handler = new MyHandler(context);
		this.context = context;
		this.handler.sendEmptyMessage(0);
	}

	public void initJumpInfo() {
		if (this.context != null) {
			String loginUrl = MessageManager.getLoginUrl();
			// The stored URL stays untouched while Constants.IF_PASSENGER_LOGIN is set, and it
			// waits for a later call.
			if (!Constants.IF_PASSENGER_LOGIN && !Utils.isEmpty(loginUrl)) {
				Intent intent;
				if (loginUrl.contains("OutlineSpokesmanId")) {
					// Takes the text after the first "OutlineSpokesmanId=" up to the next "&" as the id.
					// For example, "...?OutlineSpokesmanId=42&from=ad" gives "42"; with no value it is "".
					Constants.SPOKEN_ACTY_ID = loginUrl.split("OutlineSpokesmanId=?", 2)[1].split("&")[0];
					this.context.startActivity(new Intent(this.context, SpokeManNewActy.class));
					Constants.CLICK_HOME_DIALOG = true;
				} else {
					// Markers are tested in order, so a URL containing both IndianaList and FaXian
					// opens the Indiana screen. An unmatched URL goes to the single web view with
					// the URL itself.
					if (loginUrl.contains("IndianaList")) {
						intent = new Intent(this.context, WebViewOneIndianaActy.class);
						intent.putExtra("WEBVIEW_ONEINDIANA_URL", loginUrl);
						this.context.startActivity(intent);
					} else if (loginUrl.contains("FaXian")) {
						// 发现中心
						Intent intent_find = new Intent(this.context, WebViewSingleFindTintActy.class);
						intent_find.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL",
								"https://www.app.example/h5/v1.4.7/img/act/FaXian/home_index.html");
						intent_find.putExtra("APP_NEW_FIND_CENTER_VALUE", 1);
						this.context.startActivity(intent_find);
					} else if (loginUrl.contains("YJ_1jiFenXiaoLian")) {
						// 分享引流页
						Intent intent_fenxiao = new Intent(this.context, WebViewActy.class);
						intent_fenxiao.putExtra("NORMAL_WEBVIEW_COSTANT", 5);
						this.context.startActivity(intent_fenxiao);
					} else if (loginUrl.contains("SpokesmanIndex")) {
						this.context.startActivity(new Intent(this.context, SpokeManActy.class));
					} else {
						intent = new Intent(this.context, WebViewSingleActy.class);
						intent.putExtra("WEBVIEW_ONEINDIANA_NORMAL", loginUrl);
						this.context.startActivity(intent);
					}
				}
				// Clearing after every branch makes the redirect one-shot, so a second call finds
				// an empty URL and does nothing.
				MessageManager.saveLoginUrl("");
			}
		}
	}

	/**
	 * For a non-empty URL this uses the generic web screen in mode 7 even for goodsDetail URLs,
	 * then clears the URL.
	 */
	public void jumpAgainAction() {
		if (!Utils.isEmpty(Constants.ACTIVITY_JUMP_URL)) {
			Intent intent = new Intent(this.context, WebViewActy.class);
			intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
			intent.putExtra("APP_OTHER_NUM_URL", Constants.ACTIVITY_JUMP_URL);
			this.context.startActivity(intent);
			Constants.ACTIVITY_JUMP_URL = "";
		}
	}

	private class MyHandler extends Handler {
		private WeakReference<Context> weakReference;

		public MyHandler(Context activity) {
			this.weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the weak reference is checked for null. If it has been collected, no jump
			// happens and ACTIVITY_JUMP_URL stays set for jumpAgainAction.
			Context activity = this.weakReference.get();
			if (activity != null && !Utils.isEmpty(Constants.ACTIVITY_JUMP_URL)) {
				Intent intent;
				if (Constants.ACTIVITY_JUMP_URL.contains("goodsDetail")) {
					intent = new Intent(JumpPageUtil.this.context, WebViewGoldCoinActy.class);
					intent.putExtra("WEBVIEW_GOLDCOIN_URL", Constants.ACTIVITY_JUMP_URL);
				} else {
					intent = new Intent(JumpPageUtil.this.context, WebViewActy.class);
					intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
					intent.putExtra("APP_OTHER_NUM_URL", Constants.ACTIVITY_JUMP_URL);
					if (Constants.ACTIVITY_JUMP_URL.contains("YJ_louPanDetail")) {
						intent.putExtra("APP_OTHER_NUM_URL_TITLE", "楼盘详情");
					}
				}
				JumpPageUtil.this.context.startActivity(intent);
				Constants.ACTIVITY_JUMP_URL = "";
			}
		}
	}
}
