/* Stand-in for React Native's WritableNativeMap (not served): a WritableMap backed by a HashMap. */
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> mMap = new HashMap<>();

    @Override
    public String getString(String name) {
        return (String) mMap.get(name);
    }

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }
}
