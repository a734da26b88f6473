/*
 * Started with an activity URL, an id and a time, posts one notification whose tap opens
 * WebViewActy on that URL, then stops itself.
 */
package com.ixmerex.yijiashuo.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.acty.WebViewActy;

/**
 * 本地闹钟提醒：由 OneShotAlarm 启动，发出一条通知，点击后打开提醒的活动页面（extraUrl）
 */
public class LocalPushService extends Service {
	private static final String CHANNEL_ID = "local_push";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String extraUrl = intent.getStringExtra("extraUrl");
		// id serves as both notification id and request code, so equal ids replace each other's
		// notification and pending intent; missing id is 0.
		int id = intent.getIntExtra("id", 0);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android O on; recreating an existing channel has no
			// effect.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "活动提醒", NotificationManager.IMPORTANCE_HIGH));
		}
		Intent open = new Intent(this, WebViewActy.class);
		open.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
		open.putExtra("APP_OTHER_NUM_URL", extraUrl);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// UPDATE_CURRENT puts this call's extras into any pending intent already made with the
		// same id.
		PendingIntent pi = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.mipmap.yjs_build_logo_icon)
				.setContentTitle("活动提醒")
				.setContentText("您设置提醒的活动5分钟后开始，点击查看")
				.setWhen(intent.getLongExtra("clockTime", System.currentTimeMillis()))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL);
		manager.notify(id, builder.build());
		// Stops only if no newer start request has arrived since startId.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
