/*
 * Callback contract with one method receiving a page title string.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface ITitle {
    void setPTitle(String title);
}
