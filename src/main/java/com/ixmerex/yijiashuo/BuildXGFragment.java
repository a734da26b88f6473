/*
 * Shows one zoomable image from the static imageUrl, sized to the full screen and loaded
 * asynchronously with a cover image for the loading, empty-URL and failure cases. The URL is
 * restored from saved state before display, saved on onSaveInstanceState and cleared in onDestroy.
 */
package com.ixmerex.yijiashuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talterel.android.widget.ZoomableImageView;

public class BuildXGFragment extends BaseFragment {
    /**
     * Static. It must be set before onActivityCreated and is cleared on destroy; a recreated
     * instance takes it back from its saved state. An empty value shows the cover image through
     * showImageForEmptyUri.
     */
    public static String imageUrl = "";
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yjs_fragment_showimage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the static first, since another instance's onDestroy may have reset it.
        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("imageUrl");
        }
        ZoomableImageView zixingImg = findViewById(R.id.build_des_image);
        // Uses the full screen size in pixels from displayMetrics, which BaseFragment.onCreate
        // sets earlier in the lifecycle: on a 1080 by 1920 screen the view is 1080 wide and 1920
        // high.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        zixingImg.setLayoutParams(params);

        // 正在加载显示的图片、图片为空显示图片、 URL错误显示图片
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.yjs_attention_build_cover)
                .showImageForEmptyUri(R.mipmap.yjs_attention_build_cover)
                .showImageOnFail(R.mipmap.yjs_attention_build_cover).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        // Loads asynchronously; the image is cached in memory and on disk, and orientation from
        // EXIF data is applied.
        imageLoader.displayImage(imageUrl, zixingImg, options, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset to "" so a later instance without a fresh URL shows the cover image.
        imageUrl = "";

    }
}
