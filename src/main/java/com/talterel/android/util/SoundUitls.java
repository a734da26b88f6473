package com.talterel.android.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.ixmerex.yijiashuo.R;

public class SoundUitls {
		public static void sound(Context context)
		{
			 // Each call creates a new player, so the beep starts on every call.
			 MediaPlayer mp = MediaPlayer.create(context, R.raw.beep);
			 // Released once the beep ends, so repeated calls do not use up players.
			 mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				 @Override
				 public void onCompletion(MediaPlayer player) {
					 player.release();
				 }
			 });
		    if (!mp.isPlaying()) {
		            mp.start();
		    }
		}
}
