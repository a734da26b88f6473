/* Replacement for JsBridge's DefaultHandler (not served). */
package com.github.lzyzsd.jsbridge;

/**
 * Takes page messages for which no handler is registered and answers nothing.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
