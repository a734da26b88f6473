/*
 * Relays an alarm broadcast to LocalPushService by copying its extras into a service intent and
 * starting that service.
 */
package com.ixmerex.yijiashuo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmerex.yijiashuo.service.LocalPushService;

public class OneShotAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, LocalPushService.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The broadcast must carry extras; if the clockTime or id key is missing, the Bundle reads
		// it as 0.
		service.putExtra("extraUrl", intent.getExtras().getString("extraUrl"));
		service.putExtra("clockTime", intent.getExtras().getLong("clockTime"));
		service.putExtra("id", intent.getExtras().getInt("id"));
		context.startService(service);
	}
}
