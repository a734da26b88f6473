/* Stand-in for React Native's ReactInstanceManager (JS host, not served). */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the host's ReactApplicationContext once, with the native modules of every package, and tells it which
 * activity is current. No JS engine runs: the JS bundle is not part of the project.
 */
public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    // Held as the bridge would hold them for JS calls.
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private ReactApplicationContext mReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    void createReactContext() {
        if (mReactContext != null) {
            return;
        }
        mReactContext = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
        }
    }

    void onHostResume(Activity activity) {
        createReactContext();
        mReactContext.onHostResume(activity);
    }

    void onHostDestroy(Activity activity) {
        if (mReactContext != null && mReactContext.getCurrentActivity() == activity) {
            mReactContext.onHostDestroy();
        }
    }
}
