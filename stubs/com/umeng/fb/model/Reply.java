/* Stand-in for UMeng feedback's Reply (not served): one reply of a feedback conversation. */
package com.umeng.fb.model;

public class Reply {
    public final String content;

    public Reply(String content) {
        this.content = content;
    }
}
