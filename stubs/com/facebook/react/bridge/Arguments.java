/* Stand-in for React Native's Arguments (not served): makes the maps native code sends to JS. */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
