/*
 * Wraps four server calls for messages and friend builds. Each builds a parameter map, sends it
 * with HttpProxy.excuteRequest and passes the response to LoginManager.updateTokenData. It then
 * either parses a named array or object into models, or returns the raw response. Parsing uses
 * org.json's strict getters, so a missing key throws and the caller gets no partial result.
 */
package com.ixmerex.yijiashuo.friends;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.model.FriendBuildModel;
import com.ixmerex.yijiashuo.model.MessageListModel;
import com.ixmerex.yijiashuo.model.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsManager {
	
	/**
	 * Reads the "messageList" array. readStatus and type are read as ints, and the other four
	 * fields as strings.
	 */
	public static List<MessageListModel> seleceAllMessageList(String pageOffset, String pagesize) throws Exception{
		List<MessageListModel> msgLists = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("pageOffset", pageOffset);
		map.put("pageSize", pagesize);
		JSONObject myJson = HttpProxy.excuteRequest("message/getMyMessageList.htm", map, null);
		LoginManager.updateTokenData(myJson);
		JSONArray msgListArray = myJson.getJSONArray("messageList");
		for (int i = 0 ; i<msgListArray.length() ;i++) {
			JSONObject jObject = msgListArray.getJSONObject(i);
			MessageListModel model = new MessageListModel(jObject.getString("accountId"),
					jObject.getString("id"), jObject.getString("image"), jObject.getInt("readStatus"),
					jObject.getString("title"), jObject.getInt("type"));
			msgLists.add(model);
		}
		return msgLists;
	}
	
	/**
	 * The int type is sent as its decimal string, so 2 becomes "2". The model is built from the
	 * nested "messageInfo" object rather than from the top level.
	 */
	public static MessageModel getMsgDetail(int type, String messageId) throws Exception{
		Map<String, String> map = new HashMap<>();
		map.put("type", String.valueOf(type));
		map.put("messageId", messageId);
		JSONObject myJson = HttpProxy.excuteRequest("message/getMyMessageDetail.htm", map, null);
		LoginManager.updateTokenData(myJson);
		myJson = myJson.getJSONObject("messageInfo");
		return new MessageModel(myJson.getString("accountId"), myJson.getString("buildingId"),
				myJson.getInt("confirmStatus"), myJson.getString("developerId"), myJson.getString("fatherMessageId"),
				myJson.getString("id"), myJson.getString("message"));
	}
	
	/**
	 * Reads the "friendList" array with the same offset and size pair. All 12 fields are read as
	 * strings, including "CREATE_DATE".
	 */
	public static List<FriendBuildModel> seleceAllFBList(String pageOffset, String pagesize) throws Exception{
		List<FriendBuildModel> fbLists = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("pageOffset", pageOffset);
		map.put("pageSize", pagesize);
		JSONObject myJson = HttpProxy.excuteRequest("friend/getMyFriendMessageList.htm", map, null);
		LoginManager.updateTokenData(myJson);
		JSONArray msgListArray = myJson.getJSONArray("friendList");
		for (int i = 0 ; i<msgListArray.length() ;i++) {
			JSONObject jObject = msgListArray.getJSONObject(i);
			FriendBuildModel model = new FriendBuildModel(jObject.getString("buildId"), jObject.getString("cover"),
					jObject.getString("id"), jObject.getString("modName"), jObject.getString("modbuildId"),
					jObject.getString("name"), jObject.getString("salesId"), jObject.getString("outterSalesId"),
					jObject.getString("CREATE_DATE"), jObject.getString("accountId"), jObject.getString("status"),
					jObject.getString("imageUrl"));
			fbLists.add(model);
		}
		return fbLists;
	}
	
	/**
	 * Returns the whole response without checking any field. To FriendsPrensenter, only a thrown
	 * exception means failure.
	 */
	public static JSONObject sendModToFriend(String modBuildId) throws Exception{
		Map<String, String> map = new HashMap<>();
		map.put("modBuildId", modBuildId);
		JSONObject myJson = HttpProxy.excuteRequest("friend/addModToMyFriend.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}
}
