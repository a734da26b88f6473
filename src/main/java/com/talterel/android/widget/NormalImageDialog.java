/*
 * Shows a single image in a dialog sized to the screen and closes the dialog when the image
 * reports a touch. setImage finds the image view in the dialog's content and registers this object
 * as its touch listener, which is how onImageTouched comes to dismiss.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.talterel.android.cache.ImageCache;
import com.ixmerex.yijiashuo.R;

public class NormalImageDialog implements
		OnImageTouchedListener {
	private Dialog mDialog;  
	private Context context;
	protected DisplayMetrics displayMetrics;
 
	public NormalImageDialog(Context context) {
		this.context = context;
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(R.layout.yjs_build_des_image_dialog);
		mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim2);
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	@Override
	public void onImageTouched() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void setImage(String url) {
		ZoomableImageView imageView = (ZoomableImageView) findViewById(R.id.build_des_image);
		// Full screen width, with height reduced by 18 dp. Example: a 1080×1920 screen at density
		// 3.0 gives 1080 × (1920 − 54) = 1080 × 1866 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
				(displayMetrics.widthPixels, displayMetrics.heightPixels
						- convertDP2PX(18));
		imageView.setLayoutParams(layoutParams);
		ImageCache.displayImage(url, imageView, R.mipmap.yjs_attention_build_cover);
		imageView.setOnImageTouchedListener(this);
	}

	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	public void show() {
		mDialog.show();
	}

	protected int convertDP2PX(int dp) {
		// Truncates toward zero: 18 dp at density 2.625 is 47.25, giving 47 px.
		return (int) (dp * displayMetrics.density);
	}
}
