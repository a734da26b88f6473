/*
 * Runs a background task behind a LoadUtils loading dialog: onPreExecute shows it with the text
 * given to the constructor, and onPostExecute or onCancelled hides it. A non-null Exception result
 * is only logged. Each dialog step is skipped once the owning Activity is finishing.
 */
package com.ixmerex.yijiashuo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talterel.android.util.LoadUtils;

/**
 * 功能：带加载框的异步任务基类。执行前显示加载框（文字为构造时传入的提示），结束或取消时关闭。
 * 子类在doInBackground里成功返回null、失败返回捕获的异常，错误提示由子类自己处理，这里只记日志。
 * 字段都是私有的，子类所在外部类的context字段不会被遮住。
 */
public abstract class BaseAsync extends AsyncTask<Void, Void, Exception> {

	private static final String TAG = BaseAsync.class.getSimpleName();

	private Context ctx;
	private String loadingText;
	private LoadUtils loadUtils;

	public BaseAsync(Context context, String loadingText) {
		this.ctx = context;
		this.loadingText = loadingText;
		this.loadUtils = new LoadUtils(context);
	}

	@Override
	protected void onPreExecute() {
		if (alive()) {
			loadUtils.show(loadingText);
		}
	}

	@Override
	protected void onPostExecute(Exception result) {
		if (result != null) {
			Log.w(TAG, "task failed: " + result);
		}
		if (alive()) {
			loadUtils.hide();
		}
	}

	@Override
	protected void onCancelled() {
		if (alive()) {
			loadUtils.hide();
		}
	}

	/**
	 * 功能：Activity已在结束时不再显示或关闭加载框
	 */
	private boolean alive() {
		// A context that is not an Activity always counts as alive, so the dialog calls always run
		// for it.
		return !(ctx instanceof Activity) || !((Activity) ctx).isFinishing();
	}
}
