/*
 * Sets up a titled page from the settings layout, then opens the Alibaba feedback SDK's own
 * screen.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;

public class FeedBackActy extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_acty_set);
        setPageTitle("设置");
        // Runs on every onCreate, so recreating this activity opens the feedback screen again.
        FeedbackAPI.openFeedbackActivity();

    }

}
