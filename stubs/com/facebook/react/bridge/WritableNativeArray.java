/* Stand-in for React Native's WritableNativeArray (not served): a WritableArray backed by an ArrayList. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> mList = new ArrayList<>();

    @Override
    public void pushMap(WritableMap map) {
        mList.add(map);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(mList);
    }
}
