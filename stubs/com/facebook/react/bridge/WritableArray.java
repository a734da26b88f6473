/* Stand-in for React Native's WritableArray (not served): an array native code fills for JS. */
package com.facebook.react.bridge;

public interface WritableArray {

    void pushMap(WritableMap map);
}
