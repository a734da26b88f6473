/*
 * Callback contract with two methods, each receiving a JSONObject of password data.
 */
package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

public interface IPayPassword {
    void updatePwd(JSONObject data);
    void verifyPwd(JSONObject data);
}
