/* Stand-in for React Native's ReadableMap (not served): a JS object as native code reads it. */
package com.facebook.react.bridge;

public interface ReadableMap {

    String getString(String name);
}
