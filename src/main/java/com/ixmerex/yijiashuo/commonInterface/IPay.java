/*
 * Callback contract with a single argument-free method named callPay.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IPay {
    void callPay();
}
