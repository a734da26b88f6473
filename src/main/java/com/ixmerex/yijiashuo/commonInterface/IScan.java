/*
 * Callback contract with a single argument-free method named qrScan.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IScan {
    void qrScan();
}
