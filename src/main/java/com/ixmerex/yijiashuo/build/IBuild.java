package com.ixmerex.yijiashuo.build;

import org.json.JSONObject;

/**
 * GetBuildDetailAsync calls this with the raw response after a successful request.
 */
public interface IBuild {
    void buildInfo(JSONObject jsonObject);
}
