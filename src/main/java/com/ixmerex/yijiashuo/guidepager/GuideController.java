/*
 * Builds guide pages from image resources, plus an optional last view, and hands them to the
 * ViewPager found in the Activity. When the layout also has the indicator group, one dot per page
 * is added and the page listener recolours the dot of the selected page. Size and shape setters
 * take effect only if called before init, because init reads them while creating the dots. Calling
 * init more than once adds a further listener and another set of dots to the group.
 */
package com.ixmerex.yijiashuo.guidepager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixmerex.yijiashuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：图片翻页加圆点指示器。
 * The context must be an Activity whose layout holds viewPager_lib; indicatorGroup_lib is optional.
 */
public class GuideController {

    /**
     * 选中的指示器：OVAL 白色圆点，RED_OVAL 红色圆点
     */
    public enum ShapeType {
        /**
         * Only the selected dot differs between the two; unselected dots always use
         * guide_indicator_unselected.
         */
        OVAL, RED_OVAL
    }

    private Context mContext;

    private LinearLayout mIndicatorGroup;

    private List<View> mViews;

    private GuideViewPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;

    /**
     * Stays null when the layout has no indicator group; the page listener checks for that.
     */
    private View[] indicators;

    /**
     * Zero means unset; setIndicators then uses 25 for each, in pixels, not dp.
     */
    private int mIndicatorWidth, mIndicatorHeight;

    private ShapeType mShapeType = ShapeType.OVAL;

    private static final int INDICATOR_WIDTH_FOR_OVAL = 25;

    private static final int INDICATOR_HEIGHT_FOR_OVAL = 25;


    public GuideController(Context context) {
        this.mContext = context;
    }

    /**
     * lastPage is added after the images, so there are resIds.length + 1 pages and indicators.
     */
    public void init(int[] resIds, View lastPage) {
        // Pages follow resIds order, and lastPage, when given, is the final page.
        mViews = new ArrayList<>();
        for (int i = 0; i < resIds.length; i++) {
            mViews.add(createImagePage(resIds[i]));
        }
        mViews.add(lastPage);
        set();
    }

    public void init(int[] resIds) {
        mViews = new ArrayList<>();
        for (int i = 0; i < resIds.length; i++) {
            mViews.add(createImagePage(resIds[i]));
        }
        set();
    }

    private View createImagePage(int resId) {
        ImageView iv = new ImageView(mContext);
        iv.setImageResource(resId);
        // FIT_XY stretches each image to the page without keeping its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    private void set() {
        // Casts mContext to Activity, so a non-Activity context throws ClassCastException here.
        mViewPager = ((Activity) mContext).findViewById(R.id.viewPager_lib);
        mPagerAdapter = new GuideViewPagerAdapter(mViews);
        mViewPager.setAdapter(mPagerAdapter);
        // pageChangeListener is a field initializer, so it is already set when init runs.
        mViewPager.addOnPageChangeListener(pageChangeListener);

        setIndicators();
    }

    private void setIndicators() {
        // Applies the 25 px default only where no setter gave a size.
        mIndicatorWidth = mIndicatorWidth == 0 ? INDICATOR_WIDTH_FOR_OVAL : mIndicatorWidth;
        mIndicatorHeight = mIndicatorHeight == 0 ? INDICATOR_HEIGHT_FOR_OVAL : mIndicatorHeight;

        mIndicatorGroup = ((Activity) mContext).findViewById(R.id.indicatorGroup_lib);
        if (mIndicatorGroup != null) {
            indicators = new View[mViews.size()];
            for (int i = 0; i < indicators.length; i++) {
                indicators[i] = new View(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
                // 6 dp each side, so adjacent dots are 12 dp apart.
                params.setMargins(convertDP2PX(6), 0, convertDP2PX(6), 0);//设置指示器之间的间距
                indicators[i].setLayoutParams(params);
                mIndicatorGroup.addView(indicators[i]);
            }
            // Marks the first page's dot, as the pager starts on page 0.
            selectIndicator(0);
        }
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                GradientDrawable selected = new GradientDrawable();
                selected.setShape(GradientDrawable.OVAL);
                // A new drawable is made per selection; the red dot uses the red colour resource,
                // the other white.
                selected.setColor(mShapeType == ShapeType.RED_OVAL ? ContextCompat.getColor(mContext, R.color.red) : Color.WHITE);
                indicators[i].setBackground(selected);
            } else {
                indicators[i].setBackgroundResource(R.drawable.guide_indicator_unselected);
            }
        }
    }

    public void setmIndicatorWidth(int mIndicatorWidth) {
        this.mIndicatorWidth = mIndicatorWidth;
    }

    public void setmIndicatorHeight(int mIndicatorHeight) {
        this.mIndicatorHeight = mIndicatorHeight;
    }

    public void setmShapeType(ShapeType mShapeType) {
        this.mShapeType = mShapeType;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (indicators != null) {
                selectIndicator(position);
            }
        }
    };

    /**
     * Multiplies by screen density and truncates, so 6 dp at density 2.75 gives 16 px.
     */
    protected int convertDP2PX(int sizeDP) {
        return (int) (sizeDP * mContext.getResources().getDisplayMetrics().density);
    }
}
