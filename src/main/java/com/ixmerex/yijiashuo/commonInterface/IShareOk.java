/*
 * Callback contract with a single argument-free method named shareOk.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IShareOk {
    void shareOk();
}
