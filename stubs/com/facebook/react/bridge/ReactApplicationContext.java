/* Stand-in for React Native's ReactApplicationContext (not served). */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The app context native modules share, with the current activity and the JS modules they call (only the device
 * event emitter here).
 */
public class ReactApplicationContext extends ContextWrapper {
    private Activity mCurrentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    /** The only JS module here is the device event emitter, which records what is emitted. */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(new DeviceEventManagerModule.RCTDeviceEventEmitter());
    }
}
