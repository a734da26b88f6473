/*
 * Calls the message-center web service, with the session token as a query parameter and an empty
 * parameter map. The two fetch methods refresh the stored token from the response and build a
 * MsgModel from five string fields of its data object. readFriendMsg discards the response.
 */
package com.ixmerex.yijiashuo.message;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MsgManager {
	public static MsgModel getNewFriendMsg() throws Exception {
		String requrl = "https://www.service.example/yjsWebService/"
				+ "messageCenter/getNewFriendMsg?token="
				+ HttpProxy.get_token();
		Map<String, String> map = new HashMap<String, String>();
		JSONObject myJson = HttpProxy.excuteRequest(requrl, map, null);
		LoginManager.updateTokenData(myJson);
		// The org.json getJSONObject and getString calls throw JSONException when a key is
		// missing, and that exception reaches the presenter's task as its error.
		myJson=myJson.getJSONObject("data");
		return new MsgModel(myJson.getString("title"), myJson.getString("content"), myJson.getString("coverImage"), myJson.getString("messageTime"), myJson.getString("readNumber"));
	}

	public static MsgModel getNewMsg() throws Exception {
		String requrl = "https://www.service.example/yjsWebService/"
				+ "messageCenter/getNewMsg?token="
				+ HttpProxy.get_token();
		Map<String, String> map = new HashMap<String, String>();
		JSONObject myJson = HttpProxy.excuteRequest(requrl, map, null);
		LoginManager.updateTokenData(myJson);
		myJson=myJson.getJSONObject("data");
		return new MsgModel(myJson.getString("title"), myJson.getString("content"), myJson.getString("coverImage"),  myJson.getString("messageTime"), myJson.getString("readNumber"));
	}

	/** 阅读好友消息 */
	public static void readFriendMsg() throws Exception {
		String requrl = "https://www.service.example/yjsWebService/"
				+ "messageCenter/readFriendMessage?token="
				+ HttpProxy.get_token();
		Map<String, String> map = new HashMap<String, String>();
		// Here the response is not passed to LoginManager.updateTokenData.
		HttpProxy.excuteRequest(requrl, map, null);
	}
}
