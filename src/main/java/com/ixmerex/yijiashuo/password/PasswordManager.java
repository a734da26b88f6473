/*
 * Sends the two kouling requests to the server as form maps, refreshes login token data from each
 * reply, then returns one string field from it.
 */
package com.ixmerex.yijiashuo.password;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordManager {
	public static String getModSecurity(String string, String buildId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("string", string);
		map.put("buildId", buildId);
		JSONObject myJson = HttpProxy.excuteRequest("mod/getModSecurity.htm", map, null);
		// Token data is refreshed before the field is read, so it still updates when getString
		// then throws for a missing "kouling".
		LoginManager.updateTokenData(myJson);
		return myJson.getString("kouling");
	}

	public static String decodeModSecurity(String kouling) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("kouling", kouling);
		JSONObject myJson = HttpProxy.excuteRequest("mod/decodeModSecurity.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson.getString("str");
	}
}
