/*
 * Downloads an APK update with the system DownloadManager and opens the installer once that
 * download completes. startUpdate clears the fixed target file, enqueues the request and stores
 * its id in private SharedPreferences named after TAG. onReceive, running as a broadcast receiver,
 * reads that stored id back and acts only when it matches the completed download. onCancelClicked
 * broadcasts an application exit action.
 */
package com.ixmerex.yijiashuo.appversion;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.talterel.android.widget.OkCancelDialog;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.model.VersionModel;

import java.io.File;

@SuppressLint("InlinedApi")
public class UpdateHelper extends BroadcastReceiver implements
		OkCancelDialog.OnCancelClickedListener {

	public static final String TAG = UpdateHelper.class.getName();

	public static final String KEY_DOWNLOAD_ID = "downloadid";

	private VersionModel model;

	private Context mContext;

	/**
	 * An instance made this way has null mContext and model, so only onReceive, which uses its own
	 * context argument, works on it.
	 */
	public UpdateHelper() {
	}

	public UpdateHelper(Context activity, VersionModel model) {
		this.mContext = activity;
		this.model = model;
	}

	public void startUpdate(String url) {

		DownloadManager dManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 保存路径
		File file = new File(Constants.DOWNLOAD_DIR, "yijiashuo.apk");
		// The update always uses the same file name, so any earlier copy is removed first.
		if (file.exists()) {
			file.delete();
		}
		file.getParentFile().mkdirs();// 创建目录
		request.setDestinationUri(Uri.fromFile(file));
		// 设置通知栏描述
		request.setDescription("1家说版本升级");
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		request.setMimeType("application/vnd.android.package-archive");
		long downloadId = dManager.enqueue(request);
		// 把当前下载的ID保存起来
		SharedPreferences sPreferences = mContext.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the id is saved before the method returns and before a
		// completion broadcast can be checked.
		sPreferences.edit().putLong(KEY_DOWNLOAD_ID, downloadId).commit();
	}

	@Override
	public void onCancelClicked() {
		mContext.sendBroadcast(new Intent(
				"com.ixmerex.yijiashuo.action.ExitApplication"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// get complete download id
		long completedId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		SharedPreferences sPreferences = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		// If the extra is missing it reads as -1, and if nothing was stored it reads as 0, so
		// those two defaults never match each other.
		long downloadId = sPreferences.getLong(KEY_DOWNLOAD_ID, 0);
		if (downloadId == completedId) {
			DownloadManager dManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Intent install = new Intent(Intent.ACTION_VIEW);
			// This call returns null when the download did not succeed, which leads to the log
			// branch.
			Uri downloadFileUri = dManager.getUriForDownloadedFile(completedId);
			if (downloadFileUri != null) {
				install.setDataAndType(downloadFileUri,
						"application/vnd.android.package-archive");
				// The receiver's context is not an Activity, so the flag to start a new task is
				// required.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			} else {
				Log.i("App Version Update", "哦哦，apk升级包路径出错！");
			}
		}
	}
}
