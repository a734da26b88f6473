/* Stand-in for UMeng feedback's Conversation (not served): a feedback conversation, known by its id. */
package com.umeng.fb.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The user's replies, kept by the feedback service (here the app's preferences) under the conversation's id. */
public class Conversation {
    private final SharedPreferences mStore;
    private final String mId;

    public Conversation(SharedPreferences store, String id) {
        mStore = store;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void addUserReply(String content) {
        JSONArray replies = replies();
        replies.put(content);
        mStore.edit().putString(mId, replies.toString()).commit();
    }

    public List<Reply> getReplyList() {
        JSONArray replies = replies();
        List<Reply> list = new ArrayList<>();
        for (int i = 0; i < replies.length(); i++) {
            list.add(new Reply(replies.optString(i)));
        }
        return list;
    }

    private JSONArray replies() {
        try {
            return new JSONArray(mStore.getString(mId, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
