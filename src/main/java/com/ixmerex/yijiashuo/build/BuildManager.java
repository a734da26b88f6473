/*
 * Fetches the detail JSON for one build from the web service over a single GET request, then hands
 * the response to LoginManager.updateTokenData before returning it.
 */
package com.ixmerex.yijiashuo.build;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BuildManager {

    /**
     * Builds the query from a fixed type=1, the given buildId and the current HttpProxy token, and
     * sends it with an empty header map; any failure in the request propagates to the caller.
     */
    public static JSONObject getBuildInfo(String buildId) throws Exception {
        Map<String, String> map = new HashMap<>();
        JSONObject myJson= HttpProxy.excuteRequest("https://www.service.example/yjsWebService/build/getBuildInfoDetail.htm?type=1&buildId="+buildId+"&token="+HttpProxy.get_token(),map,null);
        LoginManager.updateTokenData(myJson);
        return myJson;
    }
}
