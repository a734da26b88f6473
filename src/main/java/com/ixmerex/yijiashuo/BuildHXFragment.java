/*
 * Shows a swipeable gallery built from the static JSONArray imageListArray. Each entry's "img" URL
 * becomes a zoomable page, while its "name" and "huxingName" fill two captions that follow the
 * selected page, next to an "n/total" counter. The array is read in onActivityCreated, saved as a
 * string in onSaveInstanceState, parsed again on recreation and cleared in onDestroy.
 */
package com.ixmerex.yijiashuo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talterel.android.widget.ZoomImageView;
import com.ixmerex.yijiashuo.guidepager.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BuildHXFragment extends BaseFragment {

    private ViewPager mViewPager;
    private GuideViewPagerAdapter mPagerAdapter;
    private List<View> mViews;
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Static. It must be set before this fragment's onActivityCreated, since a null value makes
     * length() below throw. onDestroy clears it, so every new instance needs it set again; a
     * recreated instance takes it back from its saved state.
     */
    public static JSONArray imageListArray = null;
    private List<String> imagesList = new ArrayList<String>();
    private TextView tv_num;
    private TextView hx_name;
    private TextView hx_des;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.yjs_acty_showimages, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                // If the static was null at save time, the stored text is "null", the parser
                // rejects it, and the catch leaves the static as it is.
                imageListArray = new JSONArray(savedInstanceState.getString("imageListArray"));
            } catch (Exception e) {

            }
        }
        hx_name = findViewById(R.id.hx_name);
        hx_des = findViewById(R.id.hx_des);

        // The first entry's captions are set here because onPageSelected is not called for the
        // page shown initially; a missing key or an empty array leaves the captions unchanged.
        try {
            hx_name.setText(imageListArray.getJSONObject(0).getString("name"));
            hx_des.setText(imageListArray.getJSONObject(0).getString("huxingName"));
        } catch (Exception e) {

        }

        // An entry without "img" gets an empty page, so page positions match array indexes:
        // onPageSelected reads name and huxingName by page position.
        for (int i = 0; i < imageListArray.length(); i++) {
            try {
                imagesList.add(imageListArray.getJSONObject(i).optString("img"));
            } catch (Exception e) {

            }
        }
        // init must run before setViewPager, which hands mViews to the adapter.
        init(imagesList);
        setViewPager();
        tv_num = findViewById(R.id.tv_num);
        // The counter starts at the first page: with five images it reads "1/5".
        tv_num.setText("1/" + imagesList.size());

    }

    public void init(List<String> imgIds) {

        // Builds one ZoomImageView per URL in list order, so page index equals array index; each
        // image loads asynchronously through the shared ImageLoader with memory and disk caching.
        mViews = new ArrayList<View>();
        for (int i = 0; i < imgIds.size(); i++) {
            ZoomImageView zixingImg = new ZoomImageView(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1920, 1080);
            zixingImg.setLayoutParams(params);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            imageLoader.displayImage(imgIds.get(i), zixingImg, options, null);
            mViews.add(zixingImg);
        }
    }

    private void setViewPager() {

        mViewPager = findViewById(R.id.viewPager_lib);
        /** 适配 */
        mPagerAdapter = new GuideViewPagerAdapter(mViews);
        // The adapter shows the prebuilt views in order, one page per image.
        mViewPager.setAdapter(mPagerAdapter);
        /** 滑动监听 */
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 监听ViewPager中页面的变化，更新页码和户型名称 实现了ViewPager.OnPageChangeListener 接口.
     **/
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            // pos is zero-based: selecting pos 2 of five shows "3/5" and the captions of entry 2;
            // an entry missing either key keeps the previous captions.
            int posIndex = pos + 1;
            tv_num.setText(posIndex + "/" + imagesList.size());
            try {
                hx_name.setText(imageListArray.getJSONObject(pos).getString("name"));
                hx_des.setText(imageListArray.getJSONObject(pos).getString("huxingName"));
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as JSON text because the Bundle holds a String, which onActivityCreated parses
        // back into a JSONArray.
        outState.putString("imageListArray", String.valueOf(imageListArray));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static means the next instance shows nothing until a caller sets the array
        // again.
        imageListArray = null;

    }
}
