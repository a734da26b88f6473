/*
 * Puts a mask board at the top of the given view and a second board at the bottom. Each board is
 * created once and reused on later calls. The title YJ_HOME picks the transparent centre board for
 * the bottom, and any other title picks the share board. hideZZ dismisses whichever boards exist.
 */
package com.talterel.android.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.talterel.android.widget.MaskShareBoard;

public class MaskUtil {

    private Activity context;
    private View view;
    private MaskShareBoard top;//遮罩背景
    private MaskShareBoard bottom;//分享界面
    private MaskShareBoard transparent_center;


    public MaskUtil(Activity context, View view) {
        this.context = context;
        this.view = view;

    }

    public void showZZ(String title) {
        if (top == null) {
            top = new MaskShareBoard(context, "top");
        }

        top.showAtLocation(view, Gravity.TOP, 0, 0);
        // Both bottom variants can exist across calls with different titles, which is why hideZZ
        // dismisses all three.
        if ("YJ_HOME".equals(title)) {
            if (transparent_center == null) {
                transparent_center = new MaskShareBoard(context, true);
            }
            transparent_center.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            if (bottom == null) {
                bottom = new MaskShareBoard(context);
            }
            bottom.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideZZ() {
        if (top != null)
            top.dismiss();

        if (bottom != null)
            bottom.dismiss();

        if (transparent_center != null)
            transparent_center.dismiss();
    }
}
