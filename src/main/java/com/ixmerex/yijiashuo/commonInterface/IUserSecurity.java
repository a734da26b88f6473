/*
 * Callback contract with one method receiving a JSONObject of security data.
 */
package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

public interface IUserSecurity {
    void securityData(JSONObject jsonObject);
}
