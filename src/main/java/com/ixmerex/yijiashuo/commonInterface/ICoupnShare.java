/*
 * Callback contract with one method receiving a JSONObject for coupon sharing.
 */
package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

public interface ICoupnShare {
    void coupnShare(JSONObject jsonObject);
}
