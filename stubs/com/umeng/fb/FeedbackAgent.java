/* Stand-in for UMeng feedback's FeedbackAgent (not served): gives the app's one feedback conversation. */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private static final Conversation DEFAULT_CONVERSATION = new Conversation();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return DEFAULT_CONVERSATION;
    }
}
