/* Replacement for JsBridge's CallBackFunction (not served): receives the data a bridge call answers with. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
