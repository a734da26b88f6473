/*
 * Callback contract: one method takes a URL string, the other an int type.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IOwnType {
    void qrInfo(String url);
    void iActionType(int type);
}
