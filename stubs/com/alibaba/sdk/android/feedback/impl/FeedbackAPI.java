/* Stand-in for Alibaba's feedback SDK FeedbackAPI (hosted feedback page, not served). */
package com.alibaba.sdk.android.feedback.impl;

/**
 * The hosted feedback page is not part of the project, so opening it only counts the opening.
 */
public class FeedbackAPI {

    /** How often the feedback page was opened. */
    public static int opened;

    public static void setBackIcon(int resId) {
    }

    public static void setTranslucent(boolean translucent) {
    }

    public static void openFeedbackActivity() {
        opened++;
    }
}
