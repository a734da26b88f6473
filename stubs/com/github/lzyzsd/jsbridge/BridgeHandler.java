/* Replacement for JsBridge's BridgeHandler (not served): native code a page calls by handler name. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
