/* Stand-in for UMeng feedback's FeedbackAgent (not served): gives the app's one feedback conversation. */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

/** The feedback service keeps its conversations in the app's preferences, so the default one keeps its id across starts. */
public class FeedbackAgent {
    private static final String DEFAULT_ID = "default_conversation";

    private final SharedPreferences mStore;

    public FeedbackAgent(Context context) {
        mStore = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        String id = mStore.getString(DEFAULT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mStore.edit().putString(DEFAULT_ID, id).commit();
        }
        return new Conversation(mStore, id);
    }

    public Conversation getConversationById(String id) {
        return new Conversation(mStore, id);
    }
}
