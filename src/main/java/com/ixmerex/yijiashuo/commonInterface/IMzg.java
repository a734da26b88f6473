/*
 * Callback contract with a single argument-free method named mzg.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IMzg {
    void mzg();
}
