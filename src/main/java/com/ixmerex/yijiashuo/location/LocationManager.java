/*
 * Static wrappers for two server calls. One posts an address, area code and coordinates as form
 * fields and hands the reply to LoginManager. The other fetches the full area tree as a JSON
 * array.
 */
package com.ixmerex.yijiashuo.location;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationManager {
    /**
     * 上传位置信息
     */
    public static JSONObject uploadCityParams(String address, String cityCode, String longitude, String latitude) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("address", address);
        map.put("cityCode", cityCode);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        JSONObject myJson = HttpProxy.excuteRequest("user/postUserLocation.htm", map, null);
        // SetLocationParamsAsync passes the same reply to updateTokenData a second time on the
        // main thread.
        LoginManager.updateTokenData(myJson);

        return myJson;
    }


    public static JSONArray getCityInfo() throws Exception {
        Map<String, String> map = new HashMap<>();
        return HttpProxy.excuteCityRequest("meta/getAllLocation.htm", map, null);
    }
}
