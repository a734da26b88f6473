/*
 * Shows a page titled "1家说亮点" whose layout holds a guide pager. onCreate sets the layout and
 * title, then hands the four mipmap images in guideImgIds to a GuideController that builds the
 * pages with small oval indicators.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.guidepager.GuideController;

/**
 * <一家说亮点>
 * <一家说亮点>
 */
public class AppBrightSpotActy extends BaseActivity {
    /** 待加载的图片数组 */
    private int[] guideImgIds = new int[] {R.mipmap.yjs_acty_bright_sport01, R.mipmap.yjs_acty_bright_sport02,
        R.mipmap.yjs_acty_bright_sport03, R.mipmap.yjs_acty_bright_sport04};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_acty_bright_sport);
        setPageTitle("1家说亮点");
        setPageTitleReturnListener(null);
        initViewPager();
    }
    
    /**
     * <初始化ViewPager>
     * <初始化ViewPager>
     */
    private void initViewPager() {
        GuideController mGuideController = new GuideController(this);
        // The indicators are 7dp square, converted to pixels for this screen. With equal width and
        // height, the OVAL shape draws a circle.
        mGuideController.setmIndicatorWidth(convertDP2PX(7));
        mGuideController.setmIndicatorHeight(convertDP2PX(7));
        mGuideController.setmShapeType(GuideController.ShapeType.OVAL);
        mGuideController.init(guideImgIds);
    }
    
}
