/*
 * Fetches one page of the user's friend contacts from the server and turns each JSON entry into a
 * ContactModel. The static method sends the paging values as request parameters and passes the
 * whole response to LoginManager.updateTokenData. It then reads the "userInfoList" array in order.
 */
package com.ixmerex.yijiashuo.contact;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.model.ContactModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactManager{

	/**
	 * Both paging values are sent exactly as given. The offset is an item count, so "5" with "5"
	 * asks for the second group of five.
	 */
	public static List<ContactModel> selectAllContacts(String pageOffset, String pagesize) throws Exception {
		List<ContactModel> list = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("pageOffset", pageOffset);
		map.put("pageSize", pagesize);
		JSONObject myJson = HttpProxy.excuteRequest("user/getMyFriendContent.htm", map, null);
		// This runs before the array is read, so it happens even when parsing later fails.
		LoginManager.updateTokenData(myJson);
		JSONArray msgListArray = myJson.getJSONArray("userInfoList");
		for (int i = 0 ; i<msgListArray.length() ;i++) {
			JSONObject jObject = msgListArray.getJSONObject(i);
			// All 23 keys are read with org.json's strict getters. If any entry lacks one, the
			// call throws, so the caller gets no partial list.
			ContactModel model = new ContactModel(jObject.getString("address"), jObject.getString("birthday"), jObject.getString("cityDisplay"),
												  jObject.getString("countryDisplay"), jObject.getString("email"), jObject.getString("imageUrl"),
												  jObject.getString("name"), jObject.getInt("recommend"), jObject.getInt("sex"), jObject.getString("tel"),
												  jObject.getString("accountId"), jObject.getString("cityId"), jObject.getString("username"),
												  jObject.getString("weixin"), jObject.getString("provinceId"), jObject.getString("provinceDisplay"),
												  jObject.getString("countryId"), jObject.getString("status"), jObject.getString("nationDisplay"),
												  jObject.getString("suggest"), jObject.getString("nationId"), jObject.getString("content"),
												  jObject.getString("hxAccount"));
			list.add(model);
		}
		return list;
	}
}
