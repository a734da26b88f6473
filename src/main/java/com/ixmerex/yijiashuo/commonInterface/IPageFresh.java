/*
 * Callback contract with a single argument-free method named IPFresh.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IPageFresh {
    void IPFresh();
}
