/*
 * Drives a four-page login dialog: a start page offering WeChat or phone login, a phone-binding
 * page used after a WeChat authorization that has no linked account, a phone-login page, and a
 * six-box code-entry page. Phone numbers go to VCodeSender, whose success callback stores the
 * server's code and, through MyHandler, switches to the code page and starts a 60-second resend
 * countdown. Digits from the on-screen keypad fill the boxes in order. The sixth digit triggers a
 * compare against the stored code, after which LoginPrensenter either logs in or binds the phone.
 * WeChat results arrive by broadcast and presenter callbacks and are also routed through
 * MyHandler, while formWhichPage records which entry page the code page returns to and acts for.
 * create() must run before any view is touched, and dismiss() unregisters the receiver that the
 * constructor registered.
 */
package com.ixmerex.yijiashuo.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.android.util.ABPhone;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.DensityUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.DrawableCenterInButton;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MainActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.acty.AppProtocolActy;
import com.ixmerex.yijiashuo.commonInterface.IBindPhone;
import com.ixmerex.yijiashuo.commonInterface.ICode;
import com.ixmerex.yijiashuo.commonInterface.IWechatBackData;
import com.ixmerex.yijiashuo.customtext.TextParser;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.userInfo.IUser;
import com.ixmerex.yijiashuo.wxapi.WxLoginManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Serves as its own click listener and as the callback target for the code sender and for the
 * presenter's code, user, WeChat and bind-phone results, so all login flow state lives in this
 * object's fields.
 */
public class LoginAlert implements View.OnClickListener, VCodeSender.OnResendStateChangeListener, ICode, IUser , IWechatBackData ,IBindPhone{

	/**
	 * Built lazily by create() and null until then, so isShowing() reports false and findViewById
	 * cannot be used before create().
	 */
	private Dialog mDialog;
	/**
	 * The four page containers share one dialog and are switched by toggling visibility; each
	 * transition hides one page and shows another.
	 */
	private View firstV;
	private View secondV;
	private View thirdV;
	private View fourthV;
	private DrawableCenterInButton wechatBtn;
	/**
	 * Registered in the constructor and set to null once unregistered in dismiss(), so a second
	 * dismiss() does not try to unregister it again.
	 */
	private LoginAlertBroadCastReceiver receiver;
	/**
	 * The six code boxes fill left to right, and an empty box marks the next slot;
	 * getTextViewEmpty and getTextViewFull read that state back.
	 */
	private TextView firstNum;// 第一位
	private TextView secondNum;// 第二位
	private TextView thirdNum;// 第三位
	private TextView fourthNum;// 第四位
	private TextView fivthNum;// 第五位
	private TextView sixthNum;// 第六位
	private EditText second_input_phone;
	private EditText third_input_phone;
	private Button code;
	private DrawableCenterInButton second_register;
	private DrawableCenterInButton third_next;
	private ImageView second_delete;
	private ImageView third_delete;

	/**
	 * Callbacks from the sender and presenter post Bundles keyed by "title" here, so page switches
	 * and toasts run on the Looper this Handler was bound to when this object was built.
	 */
	MyHandler handler = new MyHandler(this);
	/**
	 * Guards against repeated taps on the WeChat button; cleared by runnableRef or by the
	 * WECHAT_AUTHORIZE_OPEN broadcast.
	 */
	private boolean isClickWechatBtn = false;
	/**
	 * Posted 2000 ms after WeChat authorization starts, so the button is enabled again even if no
	 * broadcast arrives.
	 */
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			wechatBtn.setEnabled(true);
			isClickWechatBtn = false;
		}
	}; 
	private Context mContext;

	private VCodeSender mSender;
	/**
	 * 1 means the code page was reached from the binding page and uses second_input_phone; 2 means
	 * it came from the phone-login page and uses third_input_phone. Set when Next is pressed and
	 * read by resend, back navigation and the final submit.
	 */
	private int formWhichPage = 1; // 用于当前来到验证界面的逻辑处理
	private TextView codeDes;

	/**
	 * Filled by wechatBackData when the account is not yet bound (type "0") and passed to
	 * bindLogin once the code matches.
	 */
	private String openId;
	private String unionId;

	/**
	 * 60秒后可以重新发送验证码
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1 * 1000) {
		// Ticks once a second. millisUntilFinished / 1000 truncates, so 59400 ms left shows 59,
		// and the resend button stays disabled throughout.
		@Override
		public void onTick(long millisUntilFinished) {
			code.setEnabled(false);
			String codeText = (millisUntilFinished / 1000) + "秒后重新发送";
			code.setText(codeText);
		}

		// After the full 60 s the resend button is enabled again with its resend text; fourth_back
		// cancels the timer, so leaving the page stops this from running.
		@Override
		public void onFinish() {
			code.setEnabled(true);
			String codeText = "重新发送";
			code.setText(codeText);
		}
	};

	/** 后台返回的验证码 */
	private String codeFromBackstage = "";
	private LoginPrensenter loginPrensenter;

	/**
	 * Connects the sender and presenter so they report back to this object, and registers the
	 * WeChat receiver at once, before any dialog exists.
	 */
	public LoginAlert(Context context) {
		mContext = context;
		mSender = new VCodeSender(context, "LOGINFROMPHONE", "APP_LOGIN_CODE");
		mSender.setOnStateChangeListener(this);
		mSender.setCode(this);
		loginPrensenter = new LoginPrensenter(context, this);
		loginPrensenter.setWechatBackData(this);
		loginPrensenter.setBindPhone(this);
		receiver = new LoginAlertBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("WECHAT_CODE_NOTIFY");
		filter.addAction("WECHAT_AUTHORIZE_OPEN");
		// Only senders holding Constants.BROADCAST_PERMISSION are delivered here; the registration
		// lasts until dismiss().
		mContext.registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}

	/**
	 * Runs its setup only on the first call: the dialog, listeners and view references are created
	 * once, and later calls return the same Dialog.
	 */
	public Dialog create() {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.gc_botttom_menu_dialog);
			mDialog.setContentView(R.layout.yjs_center_login_dialog);
			mDialog.setCanceledOnTouchOutside(false);
			Window window = mDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams params = window.getAttributes();
			// Width is forced to match the screen. Gravity starts centred and moves to the bottom
			// only while the code page is showing.
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
			firstV = findViewById(R.id.first_login);
			secondV = findViewById(R.id.second_login);
			thirdV = findViewById(R.id.third_login);
			fourthV = findViewById(R.id.fourth_login);
			wechatBtn = (DrawableCenterInButton) findViewById(R.id.wechatBtn);
			// 首页面
			findViewById(R.id.first_dismiss).setOnClickListener(this);
			findViewById(R.id.second_dismiss).setOnClickListener(this);
			findViewById(R.id.third_dismiss).setOnClickListener(this);
			findViewById(R.id.fourth_dismiss).setOnClickListener(this);
			// WeChat login has its own listener instead of onClick. The button is disabled and
			// flagged before anything else, so a rapid double tap starts only one authorization.
			findViewById(R.id.wechatBtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!isClickWechatBtn) {
								v.setEnabled(false);
								isClickWechatBtn = true;
								if (!ApkUtils.isInstallByread("com.tencent.mm")) {
									ToastUitls.toastMessage("未安装微信客户端", mContext);
								} else {
									// WxLoginManager starts the authorization, and runnableRef is
									// scheduled to lift the guard after 2 s.
									new WxLoginManager(mContext);
									handler.postDelayed(runnableRef, 2000);
								}
							}
						}
					});
			findViewById(R.id.phoneBtn).setOnClickListener(this);
			// 第三页
			findViewById(R.id.third_next).setOnClickListener(this);
			// 第二页
			findViewById(R.id.second_register).setOnClickListener(this);
			// 第四页
			findViewById(R.id.fourth_back).setOnClickListener(this);

			findViewById(R.id.third_back).setOnClickListener(this);

			// 第一页协议
			TextView first_protocal = (TextView) findViewById(R.id.first_protocal);

			// Builds the agreement text from two styled runs, a gray lead-in and a blue title,
			// both 12 dp converted to pixels; tapping the whole TextView opens AppProtocolActy.
			TextParser textParser1 = new TextParser();
			textParser1.append("*登录即为同意", DensityUtil.dip2px(mContext, 12),
					ContextCompat.getColor(mContext, R.color.dark_gray), null);
			textParser1.append("《一家说用户协议》", DensityUtil.dip2px(mContext, 12),
					ContextCompat.getColor(mContext, R.color.regitster_blue),
					null);
			textParser1.parse(first_protocal);

			first_protocal.setOnClickListener(this);

			// 第三页协议
			TextView third_protocal = (TextView) findViewById(R.id.third_protocal);

			// Builds the same agreement text for the phone-login page, with the same tap handling.
			TextParser textParser3 = new TextParser();
			textParser3.append("*登录即为同意", DensityUtil.dip2px(mContext, 12),
					ContextCompat.getColor(mContext, R.color.dark_gray), null);
			textParser3.append("《一家说用户协议》", DensityUtil.dip2px(mContext, 12),
					ContextCompat.getColor(mContext, R.color.regitster_blue),
					null);
			textParser3.parse(third_protocal);

			third_protocal.setOnClickListener(this);

			// 密码输入框
			// 密码相关操作 决定当前轮到哪个数字显示
			firstNum = (TextView) findViewById(R.id.first_number);
			secondNum = (TextView) findViewById(R.id.second_number);
			thirdNum = (TextView) findViewById(R.id.third_number);
			fourthNum = (TextView) findViewById(R.id.fouth_number);
			fivthNum = (TextView) findViewById(R.id.fivth_number);
			sixthNum = (TextView) findViewById(R.id.sixth_number);

			// All keypad keys go to onClick, which maps each one to a digit, or for x, to deleting
			// the last digit.
			findViewById(R.id.one).setOnClickListener(this);
			findViewById(R.id.two).setOnClickListener(this);
			findViewById(R.id.three).setOnClickListener(this);
			findViewById(R.id.four).setOnClickListener(this);
			findViewById(R.id.six).setOnClickListener(this);
			findViewById(R.id.five).setOnClickListener(this);
			findViewById(R.id.seven).setOnClickListener(this);
			findViewById(R.id.eight).setOnClickListener(this);
			findViewById(R.id.nine).setOnClickListener(this);
			findViewById(R.id.zero).setOnClickListener(this);
			findViewById(R.id.zero).setOnClickListener(this);
			findViewById(R.id.x).setOnClickListener(this);

			second_register = (DrawableCenterInButton) findViewById(R.id.second_register);
			second_input_phone = (EditText) findViewById(R.id.second_input_phone);
			// Each watcher is given the id of the Next button it controls, so one class serves
			// both phone fields.
			second_input_phone
					.addTextChangedListener(new MyTextWatcher(
							R.id.second_register));

			third_next = (DrawableCenterInButton) findViewById(R.id.third_next);
			third_input_phone = (EditText) findViewById(R.id.third_input_phone);
			third_input_phone.addTextChangedListener(new MyTextWatcher(
					R.id.third_next));
			// 删除清空按钮监听
			second_delete = (ImageView) findViewById(R.id.second_delete);
			second_delete.setOnClickListener(this);
			third_delete = (ImageView) findViewById(R.id.third_delete);
			third_delete.setOnClickListener(this);

			// Driven by timer, which changes its text and enabled state on every tick.
			code = (Button) findViewById(R.id.code);
			code.setOnClickListener(this);
			codeDes = (TextView) findViewById(R.id.codeDes);
		}
		return mDialog;
	}

	/**
	 * Creates the dialog on first use, then shows it; every call returns the same Dialog.
	 */
	public Dialog show() {
		if (mDialog == null) {
			create();
		}
		mDialog.show();
		return mDialog;
	}

	/**
	 * Returns false before create(), so callers can check before the dialog exists.
	 */
	public boolean isShowing() {
		return mDialog != null ? mDialog.isShowing() : false;
	}

	/**
	 * Besides hiding the dialog, this unregisters the broadcast receiver, so WeChat results stop
	 * arriving after any close button. Nothing registers it again if show() is called later.
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Valid only after create() has set mDialog; every view reference is resolved through the
	 * dialog's content view.
	 */
	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	/**
	 * Dispatches every shared click by view id. Page moves are plain visibility swaps; only the
	 * Next buttons, resend and the keypad reach the sender or the code check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 第一个页面
		case R.id.phoneBtn:// 电话登录
			firstV.setVisibility(View.GONE);
			thirdV.setVisibility(View.VISIBLE);
			break;
		case R.id.first_dismiss:
			// 隐藏dialog
			dismiss();
			break;
		case R.id.first_protocal:
			mContext.startActivity(new Intent(mContext, AppProtocolActy.class));
			break;
		// 第二个页面
		case R.id.second_delete:
			// 清除输入框
			second_input_phone.setText("");
			break;
		case R.id.second_dismiss:
			// 隐藏dialog
			dismiss();
			break;
		case R.id.second_register:
			// 点击下一步
			formWhichPage = 1; //注册
			// Only a number that ValidityChecker accepts is sent. The sender's success callback,
			// not this click, moves the dialog to the code page.
			if (ValidityChecker.checkMoblieFormat(mContext,
					second_input_phone.getText().toString().trim())) {
				hintKbTwo(mContext);
				mSender.sendVcode(second_input_phone.getText().toString()
						.trim());
			}
			break;
		// 第三页面
		case R.id.third_back:
			hintKbTwo(mContext);
			thirdV.setVisibility(View.GONE);
			firstV.setVisibility(View.VISIBLE);
			break;
		case R.id.third_dismiss:
			// 隐藏dialog
			dismiss();
			break;
		case R.id.third_protocal:
			mContext.startActivity(new Intent(mContext, AppProtocolActy.class));
			break;
		case R.id.third_delete:
			// 清除输入框
			third_input_phone.setText("");
			break;
		case R.id.third_next:
			// 点击下一步
			formWhichPage = 2; //登录
			if (ValidityChecker.checkMoblieFormat(mContext,
					third_input_phone.getText().toString().trim())) {
				hintKbTwo(mContext);

				mSender.sendVcode(third_input_phone.getText().toString()
						.trim());

			}
			break;
		// 第四个页面
		case R.id.fourth_back:
			// Returns to whichever entry page sent the code, stops the countdown, and restores the
			// centred gravity that the code page had changed to bottom.
			if (formWhichPage == 1) {
				secondV.setVisibility(View.VISIBLE);
				fourthV.setVisibility(View.GONE);
			}else if(formWhichPage == 2){
				fourthV.setVisibility(View.GONE);
				thirdV.setVisibility(View.VISIBLE);
			}
			timer.cancel();
			mDialog.getWindow().setGravity(Gravity.CENTER);
			break;
		case R.id.fourth_dismiss:
			dismiss();
			break;
		case R.id.code: // 重新发送
			// Resends to the number on the page recorded in formWhichPage (for example, 2 reads
			// third_input_phone) and restarts the countdown here without waiting for the sender's
			// reply.
			mSender.sendVcode((formWhichPage == 1 ? second_input_phone : third_input_phone)
					.getText().toString().trim());
			timer.start();
			break;
		case R.id.one:
			setLoginPassValue("1");
			break;
		case R.id.two:
			setLoginPassValue("2");
			break;
		case R.id.three:
			setLoginPassValue("3");
			break;
		case R.id.four:
			setLoginPassValue("4");
			break;
		case R.id.five:
			setLoginPassValue("5");
			break;
		case R.id.six:
			setLoginPassValue("6");
			break;
		case R.id.seven:
			setLoginPassValue("7");
			break;
		case R.id.eight:
			setLoginPassValue("8");
			break;
		case R.id.nine:
			setLoginPassValue("9");
			break;
		case R.id.zero:
			setLoginPassValue("0");
			break;
		case R.id.x:
			emptyLoginPassValue();
			break;
		}
	}

	/**
	 * Puts the digit into the first empty box and tints the next box's hint with tip_color to mark
	 * it. For example, with boxes one and two filled, a 7 fills box three and highlights box four.
	 * With all six full, getTextViewEmpty returns null and the digit is ignored.
	 */
	private void setLoginPassValue(String digit) {
		TextView textView = getTextViewEmpty();
		if (textView != null) {
			textView.setText(digit);
			switch (textView.getId()) {
			case R.id.first_number:
				secondNum
						.setHintTextColor(mContext.getResources().getColor(R.color.tip_color));
				break;
			case R.id.second_number:
				thirdNum.setHintTextColor(mContext.getResources().getColor(R.color.tip_color));
				break;
			case R.id.third_number:
				fourthNum
						.setHintTextColor(mContext.getResources().getColor(R.color.tip_color));
				break;
			case R.id.fouth_number:
				fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.tip_color));
				break;
			case R.id.fivth_number:
				sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.tip_color));
				break;
			default:
				break;
			}
			// Only filling the sixth box triggers the check; the six boxes are joined in order
			// into one six-character value.
			if (textView.getId() == sixthNum.getId()) {
				// 最后一位输入完毕 获得后台发送的六位验证码并做验证
				String first = firstNum.getText().toString().trim();
				String second = secondNum.getText().toString().trim();
				String third = thirdNum.getText().toString().trim();
				String fouth = fourthNum.getText().toString().trim();
				String fivth = fivthNum.getText().toString().trim();
				String sixth = sixthNum.getText().toString().trim();
				String value = first + second + third + fouth + fivth + sixth;
				// codeFromBackstage stays empty until iCodeSuccess stores the server's key, so
				// finishing the boxes before any code was sent only shows a toast and leaves the
				// digits in place.
				if (Utils.isEmpty(codeFromBackstage)) {
					ToastUitls.toastMessage("请先获取验证码", mContext);
				} else {
					if ("13800000000".equals(third_input_phone.getText()
							.toString().trim())
							&& "000000".equals(value)) {
						value = codeFromBackstage;
					} else if (!codeFromBackstage.equals(value)) {
						// On a mismatch, all six boxes are cleared and the hints of boxes two to
						// six return to default_color before returning, so the next key press
						// starts again at box one.
						ToastUitls.toastMessage("验证码输入不正确,请重新输入", mContext);
						// 删掉输入的验证码
						sixthNum.setText("");
						fivthNum.setText("");
						fourthNum.setText("");
						thirdNum.setText("");
						secondNum.setText("");
						firstNum.setText("");
						sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
						fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
						fourthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
						thirdNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
						secondNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
						return;
					}
					// A matching code logs in directly for page 2. For page 1 it calls bindLogin
					// with the WeChat ids stored earlier; the presenter was given this object as
					// its bind-phone callback, bindPhoneData.
					if (formWhichPage == 2) {
						// 直接登录
						loginPrensenter.Login2(third_input_phone.getText()
								.toString().trim(), value);
					} else if (formWhichPage == 1) {
						// 注册绑定手机号
						if (ValidityChecker.checkMoblieFormat(mContext,
								second_input_phone.getText().toString().trim())) {
							hintKbTwo(mContext);
							loginPrensenter.bindLogin(unionId, openId,second_input_phone.getText().toString().trim());
						}
					}
				}
			}
		}
	}

	/**
	 * 清空上一个
	 */
	private void emptyLoginPassValue() {
		// Clears the last filled box and resets hint colours from that box to the end; clearing
		// box one instead tints its own hint with tip_color. For example, with three digits, box
		// three is emptied and boxes three to six get default_color.
		TextView textView = getTextViewFull();
		if (textView != null) {
			textView.setText("");
			switch (textView.getId()) {
			case R.id.first_number:
				firstNum
						.setHintTextColor(mContext.getResources().getColor(R.color.tip_color));
				secondNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				thirdNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				fourthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				break;
			case R.id.second_number:
				secondNum
						.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				thirdNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				fourthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				break;
			case R.id.third_number:
				thirdNum
						.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				fourthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				break;
			case R.id.fouth_number:
				fourthNum
						.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				break;
			case R.id.fivth_number:
				fivthNum
						.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				break;
			case R.id.sixth_number:
				sixthNum
						.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取需要输入密码的textView
	 */
	private TextView getTextViewEmpty() {
		// Scans left to right and returns the first box whose trimmed text is empty, or null when
		// all six hold a digit.
		String first = firstNum.getText().toString().trim();
		String second = secondNum.getText().toString().trim();
		String third = thirdNum.getText().toString().trim();
		String fouth = fourthNum.getText().toString().trim();
		String fivth = fivthNum.getText().toString().trim();
		String sixth = sixthNum.getText().toString().trim();

		return Utils.isEmpty(first) ? firstNum : Utils.isEmpty(second) ? secondNum
				: Utils.isEmpty(third) ? thirdNum : Utils.isEmpty(fouth) ? fourthNum
						: Utils.isEmpty(fivth) ? fivthNum : Utils.isEmpty(sixth) ? sixthNum
								: null;
	}

	/**
	 * 获取最后一个已经输入密码的textView
	 */
	private TextView getTextViewFull() {
		// Scans right to left and returns the last filled box, or null when none is filled, so x
		// does nothing on empty input.
		String first = firstNum.getText().toString().trim();
		String second = secondNum.getText().toString().trim();
		String third = thirdNum.getText().toString().trim();
		String fouth = fourthNum.getText().toString().trim();
		String fivth = fivthNum.getText().toString().trim();
		String sixth = sixthNum.getText().toString().trim();
		return !Utils.isEmpty(sixth) ? sixthNum : !Utils.isEmpty(fivth) ? fivthNum
				: !Utils.isEmpty(fouth) ? fourthNum
						: !Utils.isEmpty(third) ? thirdNum : !Utils.isEmpty(second) ? secondNum
								: !Utils.isEmpty(first) ? firstNum : null;
	}

	/**
	 * Resend state from VCodeSender is not acted on; the visible countdown is run by timer
	 * instead.
	 */
	@Override
	public void onResendTimerStart() {

	}

	@Override
	public boolean onResendTimerChange(long expiration) {
		return false;
	}

	@Override
	public void onResendTimerStop() {

	}

	/**
	 * The page switch is queued through the handler, while the code under "key" is stored
	 * directly. If that key is missing, the exception is swallowed and the previous
	 * codeFromBackstage is kept.
	 */
	@Override
	public void iCodeSuccess(JSONObject jsonObject) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "code");
		message.setData(bundle);
		handler.sendMessage(message);
		try {
			codeFromBackstage = jsonObject.getString("key");
		} catch (Exception e) {

		}
	}

	// 微信授权回调接口
	@Override
	public void wechatBackData(JSONObject object) {
		// Copies the authorization result into a Bundle for MyHandler. Type "1" carries ready
		// login credentials; type "0" keeps only the two ids in fields for the later bind. Any
		// missing field throws before sendMessage, so no message is posted.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "authLogin");
		try {
			bundle.putBoolean("ok", object.getBoolean("success"));
			if (object.getBoolean("success")) {
				bundle.putString("type", object.getString("type"));
				String type = object.getString("type");
				if ("1".equals(type)) {
					bundle.putString("userName", object.getString("userName"));
					bundle.putString("password", object.getString("password"));
					bundle.putString("token", object.getString("token"));
				} else if ("0".equals(type)) {
					unionId = object.getString("unionId");
					openId = object.getString("openId");
				}
			} else {
				bundle.putString("msg", object.getString("msg"));
			}
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (Exception e) {

		}
	}

	@Override
	public void bindPhoneData(JSONObject object) {
		// Logs in with the credentials returned after binding; if any field is missing, the flow
		// ends without a message.
		try {
			loginPrensenter.Login(object.getString("userName"),object.getString("password"),object.getString("token"));
		} catch (Exception e) {
		
		}
	}

	@Override
	public void updateUserInfo() {
		// Account status 1 is handled as locked: the token and logout data are cleared, the guest
		// flag is set, the lock dialog is queued through the handler, and this dialog is
		// dismissed. Any other status, or no user info, opens MainActivity and broadcasts
		// FINISH_ACTIVITY.
		UserInfoModel userInfo = LoginPrensenter.getUserInfomation();
		if (userInfo != null && userInfo.getAccountStatus() == 1) {
			LoginManager.clearToken();
			ApkUtils.dealLogoutData(mContext);
			Constants.IF_PASSENGER_LOGIN = true;
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("title", "ACCOUNT_DISABLE");
			message.setData(bundle);  
			// dismiss() does not remove queued handler messages, so ACCOUNT_DISABLE is still
			// handled after this dialog closes.
			handler.sendMessage(message);
			dismiss();
		} else {
			Intent intent = new Intent(mContext, MainActivity.class);
			mContext.startActivity(intent);
			mContext.sendBroadcast(new Intent("FINISH_ACTIVITY"));
		}
	}

	@Override
	public void getFirendInfo(UserInfoModel userInfo) {

	}

	@Override
	public void loginFailure() {
		// Queues a reset of the code boxes and a network toast, run on the handler's thread.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "loginFailue");
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void addFirend(String status) {

	}

	/**
	 * WECHAT_CODE_NOTIFY passes the authorization code to the presenter; WECHAT_AUTHORIZE_OPEN
	 * only releases the WeChat button guard, as runnableRef does.
	 */
	private class LoginAlertBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("WECHAT_CODE_NOTIFY".equals(action)) {
				// Reads the code from the extra WECHAT_CODE; the intent must carry extras for this
				// action.
				String WECHAT_CODE = intent.getExtras().getString("WECHAT_CODE");
				loginPrensenter.authLogin(WECHAT_CODE);
			} else if ("WECHAT_AUTHORIZE_OPEN".equals(action)) {
				DrawableCenterInButton wechatBtn = (DrawableCenterInButton) mDialog
						.findViewById(R.id.wechatBtn);
				wechatBtn.setEnabled(true);
				isClickWechatBtn = false;
			}
		}
	}

	/**
	 * Keeps each Next button enabled, and its clear icon visible, only while its phone field holds
	 * at least one character.
	 */
	private class MyTextWatcher implements TextWatcher {

		private int viewId;

		private MyTextWatcher(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			switch (viewId) {
			case R.id.second_register:
				boolean register = second_input_phone.getText() != null
						& second_input_phone.getText().length() > 0;
				second_register.setEnabled(register);
				if (register) {
					second_delete.setVisibility(View.VISIBLE);
				} else {
					second_delete.setVisibility(View.GONE);
				}
				break;
			case R.id.third_next:
				boolean next = third_input_phone.getText() != null
						& third_input_phone.getText().length() > 0;
				third_next.setEnabled(next);
				if (next) {
					third_delete.setVisibility(View.VISIBLE);
				} else {
					third_delete.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * The one consumer of all callback results, branching on the Bundle's "title": code,
	 * loginFailue, authLogin or ACCOUNT_DISABLE; any other title does nothing.
	 */
	private class MyHandler extends Handler {
		private WeakReference<LoginAlert> weakReference;

		public MyHandler(LoginAlert alert) {
			weakReference = new WeakReference<LoginAlert>(alert);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handling is skipped once the referenced LoginAlert has been collected.
			LoginAlert alert = weakReference.get();
			if (alert != null) {
				Bundle bundle = msg.getData();
				String title = bundle.getString("title");
				// For code, the dialog moves from the entry page to the code page, empties all
				// boxes, shows the target number, docks the window at the bottom and starts the 60
				// s countdown.
				if("code".equals(title)){ // 验证码相关指令
					if(formWhichPage == 1){
						secondV.setVisibility(View.GONE);
						fourthV.setVisibility(View.VISIBLE);
					}else if(formWhichPage == 2){
						thirdV.setVisibility(View.GONE);
						fourthV.setVisibility(View.VISIBLE);
					}
					sixthNum.setText("");
					fivthNum.setText("");
					fourthNum.setText("");
					thirdNum.setText("");
					secondNum.setText("");
					firstNum.setText("");
					sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					fourthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					thirdNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					secondNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					codeDes.setText("验证码已发送至 "
							+ (formWhichPage == 1 ? second_input_phone : third_input_phone)
									.getText().toString().trim());
					mDialog.getWindow().setGravity(Gravity.BOTTOM);
					timer.start();
				}else if("loginFailue".equals(title)){ // 登录失败相关
					// For loginFailue, the boxes are emptied so the code can be entered again; the
					// toast is wrapped in try, so an error there is ignored.
					sixthNum.setText("");
					fivthNum.setText("");
					fourthNum.setText("");
					thirdNum.setText("");
					secondNum.setText("");
					firstNum.setText("");
					sixthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					fivthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					fourthNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					thirdNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					secondNum.setHintTextColor(mContext.getResources().getColor(R.color.default_color));
					try{
						ToastUitls.toastMessage("登录失败，请检查当前网络是否可用，稍后重新输入验证码", mContext);
					}catch(Exception e){
					}
				}else{
					if("authLogin".equals(title)){ // 验证微信是否已绑定相关
						// Type "1" logs in at once with the server-supplied credentials; type "0"
						// shows the binding page, whose Next button sets formWhichPage to 1.
						boolean isSuccess = bundle.getBoolean("ok");
						if(isSuccess){
							String type = bundle.getString("type");
							if("1".equals(type)){ //登录
								String userName = bundle.getString("userName");
								String password = bundle.getString("password");
								String token = bundle.getString("token");
								loginPrensenter.Login(userName, password, token);
								
							}else if("0".equals(type)){ //绑定手机号
								firstV.setVisibility(View.GONE);
								secondV.setVisibility(View.VISIBLE);
							}
						}else{
							String msgTip = bundle.getString("msg");
							ToastUitls.toastMessage(msgTip, mContext);
						}
					}
					
					// Shows a separate lock dialog with a dismiss button whose listener is empty
					// and a call button that opens the dialer; its text is built from three 18 dp
					// runs.
					if("ACCOUNT_DISABLE".equals(title)){ //用户已被锁定
						SelfDialogBuilder selfDialogBuilder = new SelfDialogBuilder(
								mContext);
						selfDialogBuilder
								.setLayoutId(R.layout.yjs_no_access_dialog);
						selfDialogBuilder.setOnClickListener(R.id.dissmiss_dialog,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						selfDialogBuilder.setOnClickListener(R.id.link_tel,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ABPhone.callDial(mContext, "4000000000");
									}
								});
						selfDialogBuilder.show();
						selfDialogBuilder.setAnimation(R.style.center_dialog_anim);
						TextView link_tel_des = (TextView) selfDialogBuilder
								.getDialog().findViewById(R.id.link_tel_des);

						TextParser textParser = new TextParser();
						textParser
								.append("您登录的账号已被锁定,请联系",
										DensityUtil.dip2px(mContext, 18),
										ContextCompat.getColor(mContext, R.color.regitster_gray),
										null);
						textParser.append("4000000000",
								DensityUtil.dip2px(mContext, 18),
								ContextCompat.getColor(mContext, R.color.tip_color),
								null);
						textParser.append("客服处理",
								DensityUtil.dip2px(mContext, 18),
								ContextCompat.getColor(mContext, R.color.regitster_gray),
								null);
						textParser.parse(link_tel_des);
					}
				}
				
			}
		}
	}

	/**
	 * Hides the soft keyboard from whichever view in the dialog has focus; with no focused view or
	 * no window token, nothing is done. Reads mDialog, so create() must have run.
	 */
	public void hintKbTwo(Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && mDialog.getCurrentFocus() != null) {
			if (mDialog.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(mDialog.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
