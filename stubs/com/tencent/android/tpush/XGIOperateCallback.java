/* Stand-in for XG push's XGIOperateCallback (not served): the result of a push service call. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
