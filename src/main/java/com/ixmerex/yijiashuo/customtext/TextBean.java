/*
 * Plain mutable holder pairing text, int size and color with a click listener.
 */
package com.ixmerex.yijiashuo.customtext;

import android.view.View;

public class TextBean {
    public String text;
    public int size;
    public int color;

    public View.OnClickListener onClickListener;
}
