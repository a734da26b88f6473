/*
 * Static wrappers around HttpProxy.excuteRequest for user account requests. Each builds a
 * parameter map, sends it to a server path, and then either returns the raw JSONObject or parses
 * it into a UserInfoModel. Six methods pass the response to LoginManager.updateTokenData before
 * returning; the others return or drop it untouched. The last two methods put the token and other
 * values into the query string of a full URL instead of into the map. Every method declares
 * Exception, so request and parsing failures reach the caller.
 */
package com.ixmerex.yijiashuo.userInfo;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.model.UserInfoModel;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoManager {
	
	/**
	 * 用户详细信息获取
	 * @throws Exception
	 */
	public static UserInfoModel selectUserInfo(String userId, String password, String token) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("password", password);
		map.put("token", token);
		
		// The response goes to LoginManager before any field is read, so the token data is updated
		// even if the parsing below throws.
		JSONObject myJson = HttpProxy.excuteRequest("user/getUserInfoDetails.htm", map, null);
		
		
		LoginManager.updateTokenData(myJson);
		
		// These fields are read from the top-level response before myJson is replaced by its
		// nested userInfo object; reading them after that reassignment would look in the wrong
		// object.
		String golds = myJson.getString("golds");
		String cardNumber = myJson.getString("cardNumber");
		String indentityStatus = myJson.getString("indentityStatus");
		String accountId = myJson.getString("userAccountId");
		// buildId stays empty when companyInfo or its buildId is absent. That failure is printed
		// and swallowed, unlike the other getString calls, which throw out of the method.
		String buildId = "";
		try {
			JSONObject companyInfo = myJson.getJSONObject("companyInfo");
			buildId = companyInfo.getString("buildId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
		// From here on, every field, including sex and validVantages, comes from the nested
		// userInfo object.
		myJson = myJson.getJSONObject("userInfo");
		UserInfoModel model = new UserInfoModel(myJson.getString("imageUrl"), myJson.getInt("type"), myJson.getString("recommend"), myJson.getInt("level"), 
												myJson.getString("name"), myJson.getInt("status"), myJson.getString("vantages"), myJson.getString("rankImage"),
												myJson.getString("hxAccount"), myJson.getString("salesId"), myJson.getString("tel"));
		model.setSex(myJson.getInt("sex"));
		model.setUserAccountId(accountId);
		model.setBuildId(buildId);
		model.setGolds(golds);
		model.setCardNumber(cardNumber);
		model.setIndentityStatus(indentityStatus);
		model.setValidVantages(myJson.getString("validVantages"));
		return model;
	}
	
	/**
	 * 信息修改
	 * @throws Exception
	 */
	public static JSONObject modifyUserInfo(String name, String nationId, String provinceId, String cityId, String countryId, String sex, String address, String tel, String email, String weixin, String content, String birthday) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		// An empty field is left out of the request.
		if (!Utils.isEmpty(name)) {
			map.put("name", name);
		}
		
		if (!Utils.isEmpty(sex)) {
			map.put("sex", sex);
		}
		
		// keys and values are parallel arrays: the value at index i is stored under the key at
		// index i, so both arrays must change together. For example, values[2], which is cityId,
		// is stored under "cityId".
		String[] keys = {"nationId", "provinceId", "cityId", "countryId", "address", "tel", "email", "weixin", "content", "birthday"};
		String[] values = {nationId, provinceId, cityId, countryId, address, tel, email, weixin, content, birthday};
		for (int i = 0; i < keys.length; i++) {
			if (!Utils.isEmpty(values[i])) {
				map.put(keys[i], values[i]);
			}
		}
		
		// The request carries only the non-empty fields, so the map can hold anywhere from zero to
		// twelve entries.
		JSONObject myJson = HttpProxy.excuteRequest("user/resetUserInfo.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}
	
	/**
	 * 头像信息
	 * @throws Exception
	 */
	public static JSONObject modifyUserIcon(String imageRoot) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();

		map.put("imageRoot", imageRoot);
		
		JSONObject myJson = HttpProxy.excuteRequest("user/resetUserImage.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}
	
	/**
	 * No parameters are sent; the map stays empty and the response is returned after the token
	 * update.
	 */
	public static JSONObject dailySign() throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		
		JSONObject myJson = HttpProxy.excuteRequest("active/dailySignIn.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}
	
	public static JSONObject addFirendByZixing(String accountId) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();

		map.put("accountId", accountId);
		
		JSONObject myJson = HttpProxy.excuteRequest("subscribe/subscribeForUser.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}
	
	public static JSONObject addFirendByName(String subscribedUsername) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();

		// The username is sent under the accountId key and to the same path as addFirendByZixing,
		// so for the same argument both methods issue identical requests.
		map.put("accountId", subscribedUsername);
		
		JSONObject myJson = HttpProxy.excuteRequest("subscribe/subscribeForUser.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}
	
	public static UserInfoModel selectUserInfoByUserName(String username) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		
		// Only the nested userInfo object is used. No top-level fields such as golds or cardNumber
		// are read, and the response never reaches LoginManager.
		JSONObject myJson = HttpProxy.excuteRequest("user/getUserInfoByUsername.htm", map, null).getJSONObject("userInfo");
		
		UserInfoModel model = new UserInfoModel(myJson.getString("imageUrl"), myJson.getInt("type"), myJson.getString("recommend"), myJson.getInt("level"), 
									myJson.getString("name"), myJson.getInt("status"), myJson.getString("vantages"), myJson.getString("rankImage"),
									myJson.getString("hxAccount"), myJson.getString("salesId"), myJson.getString("tel"));
		// userAccountId is set to an empty string rather than read from the response. The sex,
		// buildId and other setter fields filled by selectUserInfo are not set here.
		model.setUserAccountId("");
		return model;
	}
	
	public static JSONObject resetPwd(String username, String oldPassword, String newPassword) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", username);
		map.put("oldPassword", oldPassword);
		map.put("newPassword", newPassword);
		
		// The response is returned without passing through LoginManager.updateTokenData.
		return HttpProxy.excuteRequest("user/resetPassword.htm", map, null);
	}
	
	
	public static JSONObject addFriendBySaleId(String accountId) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		
		return HttpProxy.excuteRequest("subscribe/subscribeForSales.htm", map, null);
	}
	
	public static JSONObject getUserIdentityStatus() throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		
		return HttpProxy.excuteRequest("app/userIdentity/getUserIdentityStatus.htm", map, null);
	}
	
	public static JSONObject getUserSecurityInfo() throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		
		return HttpProxy.excuteRequest("user/getUserSecurityInfo.htm", map, null);
	}
	
	public static void bindAccountByDeviceId() throws Exception {

		Map<String, String> map = new HashMap<String, String>();

		// The map stays empty because the token and device number travel in the query string; the
		// response is discarded.
		HttpProxy.excuteRequest("https://www.app-service.example/yjsWebService/cover/deviceToAccount.htm?token=" + HttpProxy.get_token() + "&deviceNo=" + ApkUtils.getDevId(), map, null);
	}

	public static void sendToMyFriend(String content, String url, String urlTitle, String equipment, String imgs) throws Exception {

		Map<String, String> map = new HashMap<String, String>();

		// Each value is URL-encoded as UTF-8 before it is appended, so a space becomes + and &
		// becomes %26. A null argument makes URLEncoder.encode throw before any request is sent.
		HttpProxy.excuteRequest(
			"https://www.app-service.example//yjsWebService/friend/sendToMyFriend.htm?token=" + HttpProxy.get_token()
			+ "&content=" + URLEncoder.encode(content, "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8") + "&urlTitle=" + URLEncoder.encode(urlTitle, "UTF-8")
			+ "&equipment=" + URLEncoder.encode(equipment, "UTF-8") + "&imgs=" + URLEncoder.encode(imgs, "UTF-8")
			, map, null);
	}
}
