/*
 * Callback for the raw JSON returned by the version-verification request.
 */
package com.ixmerex.yijiashuo.appversion;

import org.json.JSONObject;

public interface IVersionVerify {
    void versionVerify(JSONObject jsonObject);
}
