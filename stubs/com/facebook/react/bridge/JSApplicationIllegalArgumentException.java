/* Stand-in for React Native's JSApplicationIllegalArgumentException (not served): a native method's error reported to JS. */
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {

    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
