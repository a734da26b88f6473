/*
 * Callback contract with a single argument-free method named IPFinish.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IPageFinish {
    void IPFinish();
}
