/*
 * Callback contract with one method receiving a JSONObject of returned data.
 */
package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

public interface IWechatBackData {
    void wechatBackData(JSONObject jsonObject);
}
