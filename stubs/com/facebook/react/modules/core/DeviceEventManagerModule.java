/* Stand-in for React Native's DeviceEventManagerModule (not served): records the events sent to JS. */
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Its emitter records every event sent to JS in RCTDeviceEventEmitter.EMITTED, as {name, data}, since no JS runs
 * to receive them.
 */
public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {
        public static final List<Object[]> EMITTED = Collections.synchronizedList(new ArrayList<Object[]>());

        public void emit(String eventName, Object data) {
            EMITTED.add(new Object[]{eventName, data});
        }
    }
}
