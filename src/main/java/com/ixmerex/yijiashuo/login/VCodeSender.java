/*
 * Sends an SMS verification code to a mobile number in a background task, then runs a one-minute
 * resend countdown. The deadline and the account it was sent to are stored in SharedPreferences
 * named by mPrefsName, so tryStartingResendTimer, called from onResume, can pick up a countdown
 * left by an earlier screen. The instance itself is the Runnable that ticks once a second and
 * reports the remaining seconds to the listener until the deadline passes; stopResendTimer then
 * clears the deadline. An ICode callback, if set, receives the server's JSON after a successful
 * send.
 */
package com.ixmerex.yijiashuo.login;

import android.content.Context;
import android.os.Handler;

import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.ICode;
import com.ixmerex.yijiashuo.http.MyException;

import java.util.Date;

import org.json.JSONObject;

/**
 * 验证码发送器 - 负责调用短信接口向手机发送验证码
 * 
 * 本类实现了Runnable接口，通过Handler实现重发倒计时
 * 
 */
public class VCodeSender implements Runnable {
	private static final String KEY_RESEND_TIME = "kResendTime";
	private static final String KEY_ACCOUNT = "kAccount";

	private Context mContext;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this object, and run() and the listener calls happen on that thread.
	 */
	private Handler mTimeHandler = new Handler();
	private OnResendStateChangeListener mListener;

	private ICode iCode;
	private String mPrefsName;
	
	/**
	 * Passed unchanged to CaptchaSender.sendMobileVCode together with the account.
	 */
	private String mForWhat;

	public VCodeSender(Context context, String prefsName,String forWhat) {
		mContext = context;
		mPrefsName = prefsName;
		mForWhat=forWhat;
	}

	public void setCode(ICode iCode) {
		this.iCode = iCode;
	}

	/** 设置状态变化监听器 - 在发送验证码过程中，隔一定时间会计时，并触发监听器的某些事件 */
	public void setOnStateChangeListener(OnResendStateChangeListener listener) {
		mListener = listener;
	}

	/** 发送验证码 - 参数为手机号 */
	public void sendVcode(String account) {
		// An invalid number shows a toast inside the check, and no request is made.
		if (ValidityChecker.checkMoblieFormat(mContext, account)) {
			new SendVevifyCodeTask(account).execute();
		}
	}

	/** 停止重发计时器 */
	public void stopResendTimer() {
		// Writing 0 as the deadline makes later onResume calls return false until a new code is
		// sent.
		mContext.getSharedPreferences(mPrefsName, 0).edit()
				.putLong(KEY_RESEND_TIME, 0).commit();
		mTimeHandler.removeCallbacks(this);
		if (mListener != null)
			mListener.onResendTimerStop();
	}

	/** 在Activity的onResume()中调用此方法 */
	public boolean onResume() {
		return tryStartingResendTimer();
	}

	/** 试着开启重发记时器 */
	private boolean tryStartingResendTimer() {
		boolean started = false;
		// The deadline is an absolute epoch time in milliseconds kept in SharedPreferences under
		// mPrefsName, so the countdown survives the Activity being recreated.
		if (System.currentTimeMillis() > getResendTime())
			return started;
		String account = getPreAccount();
		if (Utils.isEmpty(account))
			return started;
		started = true;
		if (mListener != null) {
			mListener.onResendTimerStart();
			// Integer division truncates: a deadline 59,600 ms away reports 59 seconds.
			long remainedTime = (getResendTime() - new Date().getTime()) / 1000;
			mListener.onResendTimerChange(remainedTime);
		}
		// A countdown already ticking is replaced, not doubled.
		mTimeHandler.removeCallbacks(this);
		mTimeHandler.postDelayed(this, 1000);
		return started;
	}

	@Override
	public void run() {
		if (new Date().getTime() < getResendTime()) {
			long remainedTime = (getResendTime() - new Date().getTime()) / 1000;
			// A listener that returns false stops the ticking but leaves the stored deadline, so
			// the next onResume resumes the countdown. With no listener, the timer keeps running
			// until the deadline.
			if (mListener == null || mListener.onResendTimerChange(remainedTime)) {
				mTimeHandler.postDelayed(this, 1000);
			} else {
				mTimeHandler.removeCallbacks(this);
			}
		} else {
			// stopResendTimer tells the listener.
			stopResendTimer();
		}
	}

	public void saveResendTime(long time, String account) {
		mContext.getSharedPreferences(mPrefsName, 0).edit()
				.putLong(KEY_RESEND_TIME, time).putString(KEY_ACCOUNT, account)
				.commit();
	}

	/** 获取可重发验证码的截止时间 */
	private long getResendTime() {
		return mContext.getSharedPreferences(mPrefsName, 0).getLong(KEY_RESEND_TIME,
				0);
	}

	/** 获取上个要发送验证码的账户 */
	public String getPreAccount() {
		// Defaults to an empty string, which tryStartingResendTimer treats as no countdown to
		// resume.
		return mContext.getSharedPreferences(mPrefsName, 0).getString(KEY_ACCOUNT,
				"");
	}

	/** 发送的验证码异步任务 */
	private class SendVevifyCodeTask extends BaseAsync {
		private String mAccount = null;
		private JSONObject myJson;

		public SendVevifyCodeTask(String account) {
			super(mContext, "正在获取验证码，请稍等~~~");
			mAccount = account;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// 若要发送的是手机验证码
				if (ValidityChecker.checkMoblieFormat(mContext, mAccount)) {
					myJson = CaptchaSender.sendMobileVCode(mAccount,mForWhat);
				}
				return null;
			} catch (Exception e) {
				// Any exception is handed to onPostExecute instead of being thrown, and there it
				// selects the error toast.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				ToastUitls.toastMessage(R.string.get_code_success,mContext);
				// The deadline must be saved before tryStartingResendTimer, which reads it back.
				// Now plus 60,000 ms makes the first reported value 59 or 60 seconds.
				saveResendTime(new Date().getTime() + 60 * 1000, mAccount);
				tryStartingResendTimer();
				if(iCode != null){
					iCode.iCodeSuccess(myJson);
				}
			} else {
				if (result instanceof MyException) {// 若是自定义错误，输出该错误的自定义错误提示
					MyException e = (MyException) result;
					MyException.outputException(mContext, e.getCode());
				} else {
					ToastUitls.toastMessage(R.string.get_code_failure, mContext);
				}
			}
		}
	}

	/**
	 * 状态改变监听器接口
	 * 
	 * 当计时器运转时会回调此监听器的方法，一般会将时间显示给用户
	 */
	public interface OnResendStateChangeListener {
		/** 参数为剩余秒数；返回false则停止计时，返回true则继续计时 */
		public boolean onResendTimerChange(long lastSeconds);

		/** 当计时开始时做某些工作 */
		public void onResendTimerStart();

		/** 当计时期满时做某些工作 */
		public void onResendTimerStop();
	}

}
