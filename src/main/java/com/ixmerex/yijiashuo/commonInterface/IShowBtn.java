/*
 * Callback contract setting left and right texts plus two tag strings.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IShowBtn {
    void setBtnContent(String leftTxt, String rightTxt,String tag1,String tag2);
}
