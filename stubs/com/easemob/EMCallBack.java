/* Stand-in for EaseMob 2.x EMCallBack (not served): the result of a chat service call. */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
