/* Stand-in for EaseMob 2.x EMChatManager (chat service, not served): keeps chats in memory. */
package com.easemob.chat;

import android.app.ActivityThread;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * An in-memory chat service. Login and logout succeed at once, a sent message goes into the conversation with
 * its receiver, a message delivered with importMessage goes into the conversation with its sender and is announced
 * to the app with the new-message broadcast, and unread counts are counted from the messages. Nothing leaves the device.
 */
public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final EMChatOptions mChatOptions = new EMChatOptions();
    private final Hashtable<String, EMConversation> mConversations = new Hashtable<>();
    private final List<EMConnectionListener> mConnectionListeners = new ArrayList<>();
    private String mCurrentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public EMChatOptions getChatOptions() {
        return mChatOptions;
    }

    public String getAckMessageBroadcastAction() {
        return "easemob.ackmsg";
    }

    /** The action of the broadcast the service sends for each arriving message. */
    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            mCurrentUser = username;
        }
        for (EMConnectionListener listener : connectionListeners()) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    /** Logs out; the conversations belong to the user, so they go too. */
    public void logout(EMCallBack callback) {
        synchronized (this) {
            mCurrentUser = null;
            mConversations.clear();
        }
        callback.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized boolean isConnected() {
        return mCurrentUser != null;
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = mConversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            mConversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<>(mConversations);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : mConversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            message.setFrom(mCurrentUser);
            getConversation(message.getTo()).addMessage(message);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Puts a message into the conversation with the other party: its sender (announcing it), or its receiver for a sent one. */
    public synchronized void importMessage(EMMessage message, boolean unread) {
        if (message.direct == EMMessage.Direct.RECEIVE) {
            message.setTo(mCurrentUser);
            getConversation(message.getFrom()).addMessage(message);
            ActivityThread.currentApplication().sendBroadcast(new Intent(getNewMessageBroadcastAction()));
        } else {
            getConversation(message.getTo()).addMessage(message);
        }
        message.setUnread(unread);
    }

    private synchronized List<EMConnectionListener> connectionListeners() {
        return new ArrayList<>(mConnectionListeners);
    }
}
