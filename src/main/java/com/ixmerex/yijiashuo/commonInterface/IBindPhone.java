/*
 * Callback contract with one method receiving a JSONObject for phone binding.
 */
package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

public interface IBindPhone {
    void bindPhoneData(JSONObject jsonObject);
}
