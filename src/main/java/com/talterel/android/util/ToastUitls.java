/*
 * Shows short toasts through one static Toast, made on the first call and afterwards reused by
 * swapping its text and duration, so a new message replaces the shared toast's text.
 */
package com.talterel.android.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUitls {
	
    private static Toast mToast = null;
	
	public static void toastMessage(String info,Context context)
	{
		if(mToast == null)
		{
			// Built from the application context, so the static field does not hold the caller's
			// Activity.
			mToast = Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.setText(info);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		setToastAppearence(context);
	}
	
	public static void toastMessage(int infoId,Context context)
	{
		if(mToast == null)
		{
			mToast = Toast.makeText(context.getApplicationContext(), infoId, Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.setText(infoId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		setToastAppearence(context);
	}
	
	private static void setToastAppearence(Context context)
	{
		mToast.show();
	}
}
