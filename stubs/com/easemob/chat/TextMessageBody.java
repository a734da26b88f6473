/* Stand-in for EaseMob 2.x TextMessageBody (not served): the text of a chat message. */
package com.easemob.chat;

public class TextMessageBody {
    private final String mMessage;

    public TextMessageBody(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
