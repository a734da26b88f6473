/*
 * Callback contract with one share method receiving a JSONObject of data.
 */
package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

public interface IShare {
    void share(JSONObject data);
}
