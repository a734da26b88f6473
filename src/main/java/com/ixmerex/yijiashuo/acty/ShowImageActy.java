/*
 * Shows one image full screen from the "imageurl" extra in a zoomable view sized to the display.
 * The shared ImageLoader loads it with memory and disk caching and uses one cover image while
 * loading, for an empty URL, and on failure. Progress callbacks drive a circular bar that is
 * hidden once the load completes, and tapping the image closes the screen.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.talterel.android.widget.CircleProgressBar;
import com.talterel.android.widget.OnImageTouchedListener;
import com.talterel.android.widget.ZoomImageView;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;

public class ShowImageActy extends BaseActivity implements OnImageTouchedListener {
	private CircleProgressBar progbar;
	private String imageUrl;
	/**
	 * A single loader instance is shared by every instance of this activity.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the extra this way requires the starting intent to carry extras.
		imageUrl = getIntent().getExtras().getString("imageurl");

		setContentView(R.layout.yjs_acty_showimage);
		progbar = findViewById(R.id.dlg_circle_progressbar);

		ZoomImageView zixingImg = findViewById(R.id.build_des_image);
		// Sized to the full display width and height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				displayMetrics.widthPixels, displayMetrics.heightPixels);
		zixingImg.setLayoutParams(params);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.yjs_attention_build_cover)
				.showImageForEmptyUri(R.mipmap.yjs_attention_build_cover)
				.showImageOnFail(R.mipmap.yjs_attention_build_cover)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		startAutoAnim();
		imageLoader.displayImage(imageUrl, zixingImg, options, null,
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Turns bytes loaded into a percentage, e.g. 512 of 2048 gives 25; equal
						// values hide the bar, and a total of 0 never reaches the division.
						if (current < total) {
							setImageProgress(current * 100 / total);
						} else if (current == total) {
							progbar.setVisibility(View.GONE);
						}
					}
				});
		// A tap anywhere on the image closes the viewer, the same as onImageTouched.
		zixingImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onImageTouched() {
		finish();
	}

	public void startAutoAnim() {
		progbar.setProgress(0);
	}

	public void setImageProgress(int progress) {
		progbar.setProgress(progress);
	}
}
