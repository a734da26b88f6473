/*
 * Callback contract with one method, iCodeSuccess, receiving a JSON body.
 */
package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

public interface ICode {
    void iCodeSuccess(JSONObject body);
}
