/*
 * Share callback taking JSON data plus a jsbridge CallBackFunction for replying.
 */
package com.ixmerex.yijiashuo.commonInterface;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONObject;

public interface IRNShare {
    void share(JSONObject data,CallBackFunction callBackFunction);
}
