/* Stand-in for EaseMob 2.x EMChatOptions (not served): chat settings. */
package com.easemob.chat;

public class EMChatOptions {
    private boolean mRequireAck;

    public void setRequireAck(boolean requireAck) {
        mRequireAck = requireAck;
    }

    public boolean getRequireAck() {
        return mRequireAck;
    }
}
