/* Stand-in for UMeng feedback's Conversation (not served): a feedback conversation, known by its id. */
package com.umeng.fb.model;

import java.util.UUID;

public class Conversation {
    private final String mId = UUID.randomUUID().toString();

    public String getId() {
        return mId;
    }
}
