/*
 * Wraps a full-width, centred, non-cancelable dialog that holds a CircleProgressBar. startAutoAnim
 * resets the bar to zero and posts this Runnable. Each run adds one step and reposts itself after
 * 40 ms until the bar's maximum is reached, then vibrates for 300 ms and dismisses the dialog 1.5
 * s later. show must be called separately to make the dialog visible.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixmerex.yijiashuo.R;

public class CircleProgressDialog implements Runnable {
	private CircleProgressBar progressBar;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so every step runs
	 * on that thread.
	 */
	private Handler mHandler = new Handler();
	private Dialog mDialog;
	private Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {
			mDialog.dismiss();
		}
	};

	public CircleProgressDialog(Context context) {
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		mDialog.setContentView(R.layout.wch_dlg_circle_progressbar);
		Window window = mDialog.getWindow();

		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);

		mDialog.setCancelable(false);

		progressBar = mDialog.findViewById(R.id.dlg_circle_progressbar);
	}

	public void startAutoAnim() {
		progressBar.setProgress(0);
		mHandler.post(this);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void run() {
		// With a maximum of 100, the animation takes about 100 steps × 40 ms, or roughly 4
		// seconds, before the finish branch runs.
		if (progressBar.getProgress() < progressBar.getMaxProgress()) {
			progressBar.setProgress(progressBar.getProgress() + 1);
			mHandler.postDelayed(this, 40);
		} else {
			Vibrator vibrator = (Vibrator) mDialog.getContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
			mHandler.postDelayed(mDismissRunnable, 1500);
		}
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

}
