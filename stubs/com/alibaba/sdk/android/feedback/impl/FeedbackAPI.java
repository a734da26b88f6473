/* Stand-in for Alibaba's feedback SDK FeedbackAPI (hosted feedback page, not served). */
package com.alibaba.sdk.android.feedback.impl;

/**
 * The hosted feedback page is not part of the project, so opening it does nothing.
 */
public class FeedbackAPI {

    public static void setBackIcon(int resId) {
    }

    public static void setTranslucent(boolean translucent) {
    }

    public static void openFeedbackActivity() {
    }
}
