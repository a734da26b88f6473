/* Stand-in for React Native's WritableMap (not served): a map native code fills for JS. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
