/*
 * Hosts a JavaScript-bridge web page whose address comes from the intent. A
 * NormalBridgeWebviewUtils helper reports titles, share requests and add-friend requests back
 * through the ITitle, IRNShare and IAddFriend callbacks. Each callback packs its data into a
 * Message keyed by a "title" string and sends it to MyHandler, which does the UI work: sharing,
 * looking up a friend, showing dialogs or setting the page title. The page is sent "ifOpenNotify"
 * when notifications are enabled, once when the timer started in onCreate finishes and again on
 * every restart.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ABPhone;
import com.talterel.android.util.DvAppUtil;
import com.talterel.android.util.NormalBridgeWebviewUtils;
import com.talterel.android.util.ShareBoardFactory;
import com.talterel.android.util.ShareUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IAddFriend;
import com.ixmerex.yijiashuo.commonInterface.IRNShare;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.stepcount.step.utils.CountDownTimer;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BridgeWebViewActy extends BaseActivity implements ITitle, IAddFriend,
		IRNShare {

	private BridgeWebView myWebView;
	private LinearLayout network_error_page;
	private String loadUrl;
	private NormalBridgeWebviewUtils normalBridgeWebviewUtils;
	/**
	 * The handler is created with the activity on the main thread, so messages sent from bridge
	 * callbacks are handled there.
	 */
	MyHandler handler = new MyHandler(this);
	private UserInfoPrensenter userInfoPrensenter;
	/**
	 * Holds the bridge callback from the latest share request so MyHandler can pass it to the
	 * share utility.
	 */
	private CallBackFunction function;

	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		setTintBarWhite();
		// The intent must carry extras with APP_OTHER_NUM_URL. That value is the page that gets
		// loaded and the string onRestart tests.
		loadUrl = getIntent().getExtras().getString("APP_OTHER_NUM_URL");
		setContentView(R.layout.yjs_acty_bridge_webview);

		findViewById(R.id.back_to_pre).setOnClickListener(this);
		setPageTitleReturnListener(null);
		userInfoPrensenter = new UserInfoPrensenter(context, this);
		loadWebUrl();
		CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (myWebView != null) {
					// The page is told only when the system reports that notifications are enabled
					// for this app.
					if (DvAppUtil.isNotificationEnabled(context)) {
						myWebView.callHandler("ifOpenNotify", "", null);
					}
				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * Builds a new helper on every call, so the refresh button and onRestart reload the page from
	 * scratch. onDestroy exits whichever helper the field holds last.
	 */
	private void loadWebUrl() {
		myWebView = findViewById(R.id.acty_bridge_webview);
		AccelerateProgressView progressBar = findViewById(R.id.page_head_progressbar);
		network_error_page = findViewById(R.id.network_error_page);

		normalBridgeWebviewUtils = new NormalBridgeWebviewUtils(context);
		normalBridgeWebviewUtils.initWebview(myWebView, loadUrl, network_error_page,
				progressBar);
		normalBridgeWebviewUtils.setiTitle(this);
		normalBridgeWebviewUtils.setShare(this);
		normalBridgeWebviewUtils.addFriend(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);
	}

	protected void onRestart() {
		super.onRestart();

		if (DvAppUtil.isNotificationEnabled(context)) {
			myWebView.callHandler("ifOpenNotify", "", null);
		}

		// Only shopping-mall pages are reloaded when the user comes back. For example, an address
		// containing ShoppingMall reloads, while any other page keeps its state.
		if (loadUrl.contains("ShoppingMall")) {
			loadWebUrl();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (normalBridgeWebviewUtils != null) {
			normalBridgeWebviewUtils.exitWebview();
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.page_fresh_btn:
			// Hides the error page before reloading from scratch.
			network_error_page.setVisibility(View.GONE);
			loadWebUrl();
			break;
		case R.id.back_to_pre:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setPTitle(String title) {
		// The title travels under the same key the handler switches on. Any text other than share,
		// goToAddFriend, addFriend or callTel becomes the page title; for example, "Mall" falls
		// through to the else branch.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void share(JSONObject shareObject, CallBackFunction function) {
		// Stored before the message is sent so handleMessage can attach it; a later share replaces
		// it.
		this.function = function;
		Message message = new Message();
		message.obj = shareObject;
		Bundle bundle = new Bundle();
		bundle.putString("title", "share");
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void friendForTel(String tel) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "goToAddFriend");
		bundle.putString("tel", tel);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Shows a call dialog with the contact's avatar and name; the number is dialed only when the
	 * user confirms.
	 */
	public void callTel(String tel, String headImage, String name) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "callTel");
		bundle.putString("tel", tel);
		bundle.putString("headImage", headImage);
		bundle.putString("name", name);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void openNotify() {
		SelfDialogBuilder notifyDialog = new SelfDialogBuilder(context);
		notifyDialog.setLayoutId(R.layout.yjs_open_notify_dialog);
		notifyDialog.setOnClickListener(R.id.confirm_open,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DvAppUtil.setAppNotifyPermission(context);
					}
				});
		// Dismiss goes to this activity's onClick, where the id matches no case in this class.
		notifyDialog.setOnClickListener(R.id.dissmiss_dialog, this);
		notifyDialog.show();
		notifyDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void updateUserInfo() {
		// Posts addFriend so the success dialog is built on the handler's thread.
		super.updateUserInfo();

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "addFriend");
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Dispatches on the bundle's "title": share, goToAddFriend, addFriend and callTel are
	 * commands, and anything else is shown as the page title.
	 */
	private class MyHandler extends Handler {

		private WeakReference<BridgeWebViewActy> weakReference;

		public MyHandler(BridgeWebViewActy activity) {
			weakReference = new WeakReference<BridgeWebViewActy>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			BridgeWebViewActy activity = weakReference.get();
			// Drops the message once the activity has been collected.
			if (activity == null) {
				return;
			}
			Bundle bundle = msg.getData();
			String title = bundle.getString("title");
			if ("share".equals(title)) {
				JSONObject shareObject = (JSONObject) msg.obj;
				// Gets the share utility for the "dayanren" board and attaches the stored bridge
				// callback, if there is one, before sharing.
				ShareUtil shareUtil = ShareBoardFactory.getShareUtil("dayanren");
				if (function != null) {
					shareUtil.setCallBackFunction(function);
				}
			shareUtil.setShareDYRContent(shareObject, context, shareUtil);

			} else if ("goToAddFriend".equals(title)) {
				String tel = bundle.getString("tel");
				// The number from friendForTel is passed to the presenter's addFriendByName.
				userInfoPrensenter.addFriendByName(tel);
			} else if ("addFriend".equals(title)) {
				// Both buttons send addFriendSuccess to the page, and any exception from the
				// bridge call is ignored.
				SelfDialogBuilder addFriendDialog = new SelfDialogBuilder(context);
				addFriendDialog.setLayoutId(R.layout.yjs_friend_ok_dialog);
				addFriendDialog.setOnClickListener(R.id.confirm,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									myWebView.callHandler("addFriendSuccess",
											"", null);
								} catch (Exception e) {
								}
							}
						});
				addFriendDialog.setOnClickListener(R.id.dissmiss_dialog,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									myWebView.callHandler("addFriendSuccess",
											"", null);
								} catch (Exception e) {
								}
							}
						});
				addFriendDialog.show();
			} else if ("callTel".equals(title)) {
				final String tel = bundle.getString("tel");
				String headImage = bundle.getString("headImage");
				String name = bundle.getString("name");
				SelfDialogBuilder telDialog = new SelfDialogBuilder(context);
				telDialog.setLayoutId(R.layout.yjs_open_tel_dialog);
				telDialog.setOnClickListener(R.id.confirm,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ABPhone.callDial(context, tel);
							}
						});
				// Cancel registers an empty listener, so only confirm dials.
				telDialog.setOnClickListener(R.id.dissmiss_dialog,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				telDialog.show();

				// The avatar and nickname are filled in after show(), with the default user icon
				// passed to the image loader as a fallback.
				ImageView home_user_icon = (ImageView) telDialog.findViewById(R.id.home_user_icon);
				ImageCache.displayImage(headImage, home_user_icon,
						R.mipmap.yjs_user_default_icon);
				TextView my_nickname = (TextView) telDialog.findViewById(R.id.my_nickname);
				my_nickname.setText(name);
				telDialog.setCanceledOnTouchOutside(true);
			} else {
				setPageTitle(title);
			}
		}
	}
}
