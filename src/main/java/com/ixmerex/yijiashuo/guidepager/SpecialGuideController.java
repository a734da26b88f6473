/*
 * Builds a guide ViewPager with a row of page indicators inside the hosting Activity. One of the
 * init overloads fills the page list, from drawable ids wrapped in full-stretch ImageViews,
 * optionally followed by a custom last page, or from a given view list, and then attaches the
 * adapter and creates one indicator per page. The page-change listener restyles the indicators so
 * the current one is wider and uses the selected background. Size setters only take effect when
 * called before init, because default sizes are filled in during init.
 */
package com.ixmerex.yijiashuo.guidepager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixmerex.yijiashuo.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialGuideController {
    /**
     * Must be an Activity whose layout contains viewPager_lib, since setup casts it and looks that
     * view up.
     */
    private Context mContext;

    private LinearLayout mIndicatorGroup;

    private List<View> mViews;

    private GuideViewPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;

    /**
     * One indicator view per page, in page order; stays null when the layout has no indicator
     * group, which turns page-change restyling into a no-op.
     */
    private View[] indicators;

    /**
     * Unselected indicator width and the height of every indicator, used directly as pixels with
     * no dp conversion; zero means fall back to 25 pixels.
     */
    private int mIndicatorWidth, mIndicatorHeight;

    private int mIndicatorBgResForSelected, mIndicatorBgResForUnselected;

    private static final int INDICATOR_WIDTH_FOR_OVAL = 25;

    private static final int INDICATOR_HEIGHT_FOR_OVAL = 25;


    public SpecialGuideController(Context context) {
        this.mContext = context;
    }


    /**
     * With three drawable ids this yields four pages, the last being lastPage, and therefore four
     * indicators.
     */
    public void init(int[] resIds,View lastPage) {
        mViews = new ArrayList<>();
        for (int i = 0; i < resIds.length; i++) {
            ImageView iv=new ImageView(mContext);
            iv.setImageResource(resIds[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            mViews.add(iv);
        }
        mViews.add(lastPage);
        set();
    }
    public void init(int[] resIds) {
        mViews = new ArrayList<>();
        for (int i = 0; i < resIds.length; i++) {
            ImageView iv=new ImageView(mContext);
            iv.setImageResource(resIds[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            mViews.add(iv);
        }
        set();

    }


    /**
     * Copies the views into a new list so later changes to the caller's list do not alter the
     * pages.
     */
    public void init(List<View> views) {
        mViews = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            mViews.add(views.get(i));
        }
        set();
    }

    /**
     * The pager must be set before the indicators, although both only read mViews; indicators are
     * sized from the final page count.
     */
    private void set() {
        setViewPager();//set viewpager

        setIndicators();//set indicators
    }


    private void setViewPager() {
        mViewPager = ((Activity) mContext).findViewById(R.id.viewPager_lib);

        mPagerAdapter = new GuideViewPagerAdapter(mViews);

        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * The first indicator starts in the selected style because the pager opens on page 0, matching
     * what onPageSelected would produce for position 0.
     */
    private void setIndicators() {
        setConfigure();

        mIndicatorGroup = ((Activity) mContext).findViewById(R.id.indicatorGroup_lib);
        if (mIndicatorGroup != null) {
            indicators = new View[mViews.size()];

            for (int i = 0; i < indicators.length; i++) {
                LinearLayout.LayoutParams params;
                indicators[i] = new View(mContext);
                if (i == 0) {
                    indicators[i].setBackgroundResource(mIndicatorBgResForSelected);
                    // Selected width is 30dp converted to pixels, e.g. 60px at density 2.0, while
                    // unselected ones stay at mIndicatorWidth pixels, 25 by default.
                    params = new LinearLayout.LayoutParams(convertDP2PX(30), mIndicatorHeight);
                } else {
                    indicators[i].setBackgroundResource(mIndicatorBgResForUnselected);
                    params = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
                }

                // Adds 6dp on each side, so adjacent indicators sit 12dp apart, e.g. 24px at
                // density 2.0.
                params.setMargins(convertDP2PX(6), 0, convertDP2PX(6), 0);//设置指示器之间的间距

                indicators[i].setLayoutParams(params);

                mIndicatorGroup.addView(indicators[i]);
            }
        }


    }

    /**
     * Only zero values are replaced, so sizes set through the setters before init survive; the
     * backgrounds are always reset to the two fixed drawables.
     */
    private void setConfigure() {
        mIndicatorWidth = mIndicatorWidth == 0 ? INDICATOR_WIDTH_FOR_OVAL : mIndicatorWidth;
        mIndicatorHeight = mIndicatorHeight == 0 ? INDICATOR_HEIGHT_FOR_OVAL : mIndicatorHeight;

        mIndicatorBgResForSelected = R.drawable.shape_indicator_selected_special_rect;
        mIndicatorBgResForUnselected = R.drawable.guide_indicator_unselected;
    }


    public void setmIndicatorWidth(int mIndicatorWidth) {
        this.mIndicatorWidth = mIndicatorWidth;
    }

    public void setmIndicatorHeight(int mIndicatorHeight) {
        this.mIndicatorHeight = mIndicatorHeight;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // New layout params are built for every indicator on each selection, so exactly one
            // indicator ends up wide and selected and the rest revert to the unselected size and
            // background.
            if (indicators != null) {
                for (int i = 0; i < indicators.length; i++) {
                    LinearLayout.LayoutParams params;
                    if (i == position) {
                        params = new LinearLayout.LayoutParams(
                                convertDP2PX(30),
                                mIndicatorHeight);
                        params.setMargins(convertDP2PX(6), 0, convertDP2PX(6), 0);

                        indicators[i].setLayoutParams(params);
                        indicators[i].setBackgroundResource(mIndicatorBgResForSelected);
                    } else {
                        params = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
                        params.setMargins(convertDP2PX(6), 0, convertDP2PX(6), 0);
                        indicators[i].setLayoutParams(params);
                        indicators[i].setBackgroundResource(mIndicatorBgResForUnselected);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Truncates rather than rounds: 6dp at density 2.75 gives 16.5 and becomes 16px, 30dp at
     * density 1.5 gives 45px.
     */
    protected int convertDP2PX(int sizeDP) {
        return (int) (sizeDP * mContext.getResources().getDisplayMetrics().density);
    }
}
