/*
 * Downloads the apk at the passed apk_url through UpdateHelper, listens for DownloadManager's
 * completion broadcast, lets UpdateHelper handle it and then stops.
 */
package com.ixmerex.yijiashuo.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixmerex.yijiashuo.appversion.UpdateHelper;
import com.talterel.android.util.HttpUtils;

/**
 * 下载新版本apk的服务：把传入的 apk_url 下载到下载目录（Constants.DOWNLOAD_DIR），下载完成后打开安装界面
 */
public class DownAPKService extends Service {
	private UpdateHelper updateHelper;

	/**
	 * 下载完成后交给 UpdateHelper 安装，然后结束服务
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateHelper.onReceive(context, intent);
			// The first completion broadcast received ends the service, which also unregisters
			// this receiver.
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		updateHelper = new UpdateHelper(this, null);
		// Registered once per service instance and unregistered in onDestroy, so the two calls
		// stay paired.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The URL goes through HttpUtils.backendUrl before download; a missing apk_url passes null
		// along.
		updateHelper.startUpdate(HttpUtils.backendUrl(intent.getStringExtra("apk_url")));
		// NOT_STICKY: if killed, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}
}
