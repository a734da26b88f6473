/* Stand-in for React Native's ReactActivity (not served): a support FragmentActivity that runs its ReactActivityDelegate. */
package com.facebook.react;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class ReactActivity extends FragmentActivity {
    private ReactActivityDelegate mDelegate;

    /** The JS component to show; null shows none (the subclass sets its own content). */
    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = createReactActivityDelegate();
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }
}
