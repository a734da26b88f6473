/* Stand-in for React Native's ReactRootView (JS renderer, not served). */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The root a JS component would render into; it keeps the component name and launch options it was started with.
 * Nothing is rendered: the JS bundle is not part of the project.
 */
public class ReactRootView extends FrameLayout {
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.createReactContext();
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
