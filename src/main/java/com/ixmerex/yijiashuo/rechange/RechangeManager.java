/*
 * Static helpers that send requests through HttpProxy to the recharge and user-security endpoints
 * and turn the JSON replies into models. Every request method passes its reply to
 * LoginManager.updateTokenData before reading it. It then either returns the raw JSONObject or
 * builds a RechangeModel or FlowModel holding a list of card models. Nothing is caught here, so
 * errors from HttpProxy or missing JSON keys propagate to the caller. Two more methods store and
 * read a location string in a private SharedPreferences file.
 */
package com.ixmerex.yijiashuo.rechange;

import android.content.Context;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.model.FlowCardModel;
import com.ixmerex.yijiashuo.model.FlowModel;
import com.ixmerex.yijiashuo.model.RechangeCardModel;
import com.ixmerex.yijiashuo.model.RechangeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechangeManager {
	/**
	 * Full class name, used as the SharedPreferences file name by the location methods.
	 */
	public static final String TAG = RechangeManager.class
			.getName();

	public static final String K_Location = "K_Location";

	/**
	 * 我的话费
	 */
	public static RechangeModel getMyHuafeiList() throws Exception {
		// The map stays empty because this request sends no parameters.
		Map<String, String> map = new HashMap<String, String>();

		JSONObject myJson = HttpProxy.excuteRequest("web/chognzhi/getMyHuafeiList.htm", map, null);
		// Token data is refreshed before any field is read, so the refresh happens even if the
		// parsing below then throws.
		LoginManager.updateTokenData(myJson);

		// getString and getLong throw JSONException when a key is missing, which aborts the whole
		// call; checkedVantage is read as a long here but as a string in the flow model.
		RechangeModel model = new RechangeModel(myJson.getString("gameArea"), myJson.getString("vantages"),
				myJson.getString("validVantages"), myJson.getLong("checkedVantage"), myJson.getString("userAccountId"),
				myJson.getString("conduit"));

		List<RechangeCardModel> rechangeCardlList = new ArrayList<RechangeCardModel>();

		// Each entry of list becomes one RechangeCardModel in server order; an empty array yields
		// an empty list, not null.
		JSONArray rechangeArray = myJson.getJSONArray("list");
		for (int i = 0; i < rechangeArray.length(); i++) {
			JSONObject jsonObject = rechangeArray.getJSONObject(i);

			RechangeCardModel cardModel = new RechangeCardModel(jsonObject.getString("money"), jsonObject.getLong("realPoint"), jsonObject.getString("cardname"));
			rechangeCardlList.add(cardModel);
		}
		model.setRechangeCardlList(rechangeCardlList);

		return model;
	}

	/**
	 * 充值话费
	 */
	public static JSONObject addHuaFei(String money, String conduit, String password) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("money", money);
		map.put("conduit", conduit);
		// When Utils.isEmpty reports the password empty, the key is left out, so the request
		// carries only money and conduit.
		if (!Utils.isEmpty(password)) {
			map.put("payPassword", password);
		}

		JSONObject myJson = HttpProxy.excuteRequest("web/chognzhi/addHuaFei.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}

	/**
	 * 用户信息
	 */
	public static JSONObject checkIsHasPayPwd() throws Exception {
		Map<String, String> map = new HashMap<String, String>();

		// The reply is returned whole; RechangePresenter reads securityInfo.createdPayPassword
		// from it.
		JSONObject myJson = HttpProxy.excuteRequest("user/getUserSecurityInfo.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}

	/**
	 * 我的流量套餐
	 */
	public static FlowModel getMyLiuliangTaocanList() throws Exception {
		Map<String, String> map = new HashMap<String, String>();

		JSONObject myJson = HttpProxy.excuteRequest("web/chognzhi/getMyLiuliangTaocanList.htm", map, null);
		LoginManager.updateTokenData(myJson);

		// All six top-level fields are read before myJson is reassigned below.
		FlowModel model = new FlowModel(myJson.getString("userAccountId"), myJson.getString("rechargeCode"), myJson.getString("vantages"),
				myJson.getString("validVantages"), myJson.getString("checkedVantage"), myJson.getString("conduit"));

		List<FlowCardModel> flowCardModelList = new ArrayList<FlowCardModel>();

		// From here on, myJson points at the info sub-object, which holds providerName and the
		// package list.
		myJson = myJson.getJSONObject("info");
		model.setProviderName(myJson.getString("providerName"));

		JSONArray flowArray = myJson.getJSONArray("list");
		for (int i = 0; i < flowArray.length(); i++) {
			JSONObject jsonObject = flowArray.getJSONObject(i);

			// Every package field, including price and realPoint, is read as a string and passed
			// on unparsed.
			FlowCardModel cardModel = new FlowCardModel(jsonObject.getString("pkgId"), jsonObject.getString("dataValue"),
					jsonObject.getString("price"), jsonObject.getString("realPoint"), jsonObject.getString("limitTimes"),
					jsonObject.getString("effectStartTime"), jsonObject.getString("effectTime"));

			flowCardModelList.add(cardModel);
		}
		model.setFlowCardList(flowCardModelList);

		return model;
	}

	/**
	 * 流量充值
	 */
	public static JSONObject addLiuliang(String pkgId, String conduit, String password) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkgId", pkgId);
		map.put("conduit", conduit);
		// Unlike addHuaFei, payPassword is always put, even when the password is empty or null.
		map.put("payPassword", password);

		JSONObject myJson = HttpProxy.excuteRequest("web/chognzhi/addLiuliang.htm", map, null);
		LoginManager.updateTokenData(myJson);
		return myJson;
	}

	// 保存位置信息
	public static void setK_Location(Context context, String locationInfo) {
		// commit writes synchronously, and its boolean result is ignored.
		context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
				.putString(K_Location, locationInfo).commit();
	}

	// 获取位置信息
	public static String getK_Location(Context context) {
		// Returns an empty string when no location has been saved.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getString(K_Location, "");
	}
}
