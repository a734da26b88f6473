/* Stand-in for EaseMob 2.x EMMessage (not served): a text chat message with string attributes, kept in memory. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * A text message kept in memory: sent ones start read, received ones unread, the time is taken at
 * creation, and a missing attribute throws EaseMobException unless a default is given.
 */
public class EMMessage {

    public enum Direct {
        SEND,
        RECEIVE
    }

    public Direct direct;

    private final Map<String, String> mAttributes = new HashMap<>();
    private final long mMsgTime = System.currentTimeMillis();
    private TextMessageBody mBody;
    private String mFrom;
    private String mTo;
    private boolean mUnread;

    private EMMessage(Direct direct) {
        this.direct = direct;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage(Direct.SEND);
        message.mBody = new TextMessageBody(content);
        message.mTo = username;
        return message;
    }

    /** A message that arrives from username: it is unread until its conversation is read. */
    public static EMMessage createTxtReceiveMessage(String content, String username) {
        EMMessage message = new EMMessage(Direct.RECEIVE);
        message.mBody = new TextMessageBody(content);
        message.mFrom = username;
        message.mUnread = true;
        return message;
    }

    public TextMessageBody getBody() {
        return mBody;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    void setFrom(String from) {
        mFrom = from;
    }

    void setTo(String to) {
        mTo = to;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public boolean isUnread() {
        return mUnread;
    }

    void setUnread(boolean unread) {
        mUnread = unread;
    }

    public void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public String getStringAttribute(String name) throws EaseMobException {
        String value = mAttributes.get(name);
        if (value == null) {
            throw new EaseMobException("no attribute: " + name);
        }
        return value;
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = mAttributes.get(name);
        return value == null ? defaultValue : value;
    }
}
