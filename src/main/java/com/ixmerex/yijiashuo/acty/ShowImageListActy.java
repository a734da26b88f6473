/*
 * Full-screen gallery of zoomable images. The caller fills the static imageListArray (JSON objects
 * read for "img", "name" and "huxingName") and currentUrl before starting the activity. onCreate
 * builds one page per JSON object, then opens the pager at the object whose "img" equals
 * currentUrl. Page changes refresh the name, description and "n/total" counter. Both statics are
 * written to the saved state so they survive recreation, and they are reset in onDestroy; tapping
 * an image closes the gallery.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talterel.android.widget.OnImageTouchedListener;
import com.talterel.android.widget.ZoomImageView;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.guidepager.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShowImageListActy extends BaseActivity implements OnImageTouchedListener{
	
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	public static JSONArray imageListArray = null;
	public static String currentUrl = "";
	private ViewPager mViewPager;
	private GuideViewPagerAdapter mPagerAdapter;
	private List<View> mViews;
	private TextView hx_name;
	private TextView hx_des;
	private TextView tv_num;
	private List<String> imagesList = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 重建（旋转、进程恢复）时取回保存的图片列表
			try {
				// The array is rebuilt from the string saved in onSaveInstanceState. If parsing
				// fails, the static keeps whatever value it already held.
				imageListArray = new JSONArray(savedInstanceState.getString("imageListArray"));
			} catch (Exception e) {
			}
			currentUrl = savedInstanceState.getString("currentUrl");
		}
		this.enableSwiperGesture();
		setContentView(R.layout.yjs_acty_showimages_hx);
		hx_name = findViewById(R.id.hx_name);
		hx_des = findViewById(R.id.hx_des);
		tv_num = findViewById(R.id.tv_num);
		findViewById(R.id.pagehead_btn_pageback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 返回 
				finish();
			}
		});
		
		// imageListArray must be non-null by this point, either set by the caller or restored
		// above.
		for (int i = 0; i < imageListArray.length(); i++) {
			try {
				imagesList.add(imageListArray.getJSONObject(i).optString("img"));//缺图片的一项占一页，页码与数组下标一致
			} catch (Exception e) {
			}
		}
		init(imagesList);
		setViewPager();
	}
	
	//初始化数据
	public void init(List<String> imgIds){
		mViews = new ArrayList<View>();
		//初始化引导图片列表
		for(int i=0; i<imgIds.size(); i++){
			ZoomImageView zixingImg = new ZoomImageView(context);//自定义imageview
			// Each page is sized to the full screen in pixels, taken from the inherited
			// displayMetrics.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
			zixingImg.setLayoutParams(params);
			// The image is cached in memory and on disk, and its EXIF orientation is honoured.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			imageLoader.displayImage(imgIds.get(i), zixingImg, options, null);
			
			// The touch callback and the click both call finish, so any tap on a page leaves the
			// gallery.
			zixingImg.setOnImageTouchedListener(this);
			zixingImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				}
			});
			mViews.add(zixingImg);
		}
	}

	@Override
	public void onImageTouched() {
		finish();
	}
	
	private void setViewPager() {
		mViewPager = findViewById(R.id.viewPager_lib);
		mPagerAdapter = new GuideViewPagerAdapter(mViews);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(pageChangeListener);
		
		// The loop does not stop at the first match, so if several entries share currentUrl the
		// last one wins. An entry without "img" throws, is logged, and is skipped.
		for (int i = 0; i < imageListArray.length(); i++) {
			try {
				if(imageListArray.getJSONObject(i).getString("img").equals(currentUrl)){
					mViewPager.setCurrentItem(i);
					hx_name.setText(imageListArray.getJSONObject(i).getString("name"));
					hx_des.setText(imageListArray.getJSONObject(i).getString("huxingName"));
					// The counter is set here because moving to a page that is already current,
					// such as index 0, may not trigger onPageSelected. Example: with 5 images and
					// a match at i=2, it shows "3/5".
					tv_num.setText((i + 1) + "/" + imagesList.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {
			// Example: pos 0 of 4 images shows "1/4". If the lookup below fails, the previous
			// caption stays.
			tv_num.setText((pos + 1) + "/" + imagesList.size());
			try {
				hx_name.setText(imageListArray.getJSONObject(pos).getString("name"));
				hx_des.setText(imageListArray.getJSONObject(pos).getString("huxingName"));
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// String.valueOf gives "null" when the array is null, and that string fails to parse on
		// restore.
		outState.putString("imageListArray", String.valueOf(imageListArray));
		outState.putString("currentUrl", currentUrl);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics keeps a later launch from reusing this gallery's list or selection.
		imageListArray = null;
		currentUrl = "";
	};

}
