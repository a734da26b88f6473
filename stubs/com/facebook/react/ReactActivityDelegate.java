/* Stand-in for React Native's ReactActivityDelegate (not served). */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * On create it makes the host's React context current for the activity and, given a component name, shows a
 * ReactRootView started with it and getLaunchOptions().
 */
public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    protected void onCreate(Bundle savedInstanceState) {
        ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        reactInstanceManager.onHostResume(mActivity);
        if (mMainComponentName != null) {
            ReactRootView rootView = new ReactRootView(mActivity);
            rootView.startReactApplication(reactInstanceManager, mMainComponentName, getLaunchOptions());
            mActivity.setContentView(rootView);
        }
    }

    protected void onResume() {
        getReactNativeHost().getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onDestroy() {
        getReactNativeHost().getReactInstanceManager().onHostDestroy(mActivity);
    }
}
