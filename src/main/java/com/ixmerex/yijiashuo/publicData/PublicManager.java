/*
 * Wraps three server calls: fetching a security key, following a building, and using a hongbao
 * key. Each puts its arguments in a form map, sends it through HttpProxy.excuteRequest, passes the
 * reply to LoginManager.updateTokenData, then reads the needed field, throwing when it is missing.
 */
package com.ixmerex.yijiashuo.publicData;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PublicManager {
	//获取第三方的key
	public static String getManagerStartSecurity(String type, String activeId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("activeId", activeId);
		
		JSONObject jsonObject = HttpProxy.excuteRequest("web/security/getManagerStartSecurity.htm", map, null);
		LoginManager.updateTokenData(jsonObject);
		return jsonObject.getString("securityKey");
	}
	
	//关注楼盘
	public static JSONObject attenttionBuild(String buildId, String securityKey, String managerId, String deviceId, String accountId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("buildId", buildId);
		map.put("securityKey", securityKey);
		// The type is fixed to "2" for this request; callers cannot change it.
		map.put("type", "2");
		map.put("deviceId", deviceId);
		map.put("accountId", accountId);
		// managerId is left out of the request when Utils.isEmpty reports it empty.
		if(!Utils.isEmpty(managerId))
			map.put("managerId", managerId);
		
		JSONObject jsonObject = HttpProxy.excuteRequest("subscribe/addUserSubcribeToBuild.htm", map, null);
		LoginManager.updateTokenData(jsonObject);
		// The whole reply is returned so the caller reads the hongbao fields itself.
		return jsonObject;
	}
	
	//拆红包
	public static String openRedPocket(String hongbaokey, String hongbaoId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("hongbaoKey", hongbaokey);
		map.put("hongbaoId", hongbaoId);
		JSONObject jsonObject = HttpProxy.excuteRequest("subscribe/useHongbaoKey.htm", map, null);
		LoginManager.updateTokenData(jsonObject);
		// The hongbao string sits in a nested "hongBao" object; getJSONObject throws if that
		// object is absent.
		jsonObject = jsonObject.getJSONObject("hongBao");
		return jsonObject.getString("hongbao");
	}
}
