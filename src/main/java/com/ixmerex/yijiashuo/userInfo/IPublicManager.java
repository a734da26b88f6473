/*
 * Static helpers that send requests through HttpProxy. One uploads a bitmap with an empty
 * parameter map. The other fetches the region list and turns each entry into a CityModell.
 */
package com.ixmerex.yijiashuo.userInfo;

import android.graphics.Bitmap;

import com.talterel.android.util.PinYinUtil;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.model.CityModell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPublicManager {
	
	/**
	 * 上传图片
	 * @throws Exception
	 */
	public static JSONObject iconUpload(Bitmap bitmap) throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		
		return HttpProxy.excuteRequest("image/addImage.htm", map, bitmap);
	}
	
	/**
	 * 获取城市列表
	 * @throws Exception
	 */
	public static ArrayList<CityModell> getCityList() throws Exception {
		ArrayList<CityModell> list = new ArrayList<CityModell>();
		Map<String, String> map = new HashMap<String, String>();
		
		// Throws if the response has no regionList array. Each entry must carry id, level, name
		// and parentId, or getString throws and no list is returned at all.
		JSONArray msgListArray = HttpProxy.excuteRequest("meta/getCityList.htm", map, null).getJSONArray("regionList");
		for (int i = 0; i < msgListArray.length(); i++) {
			JSONObject jObject = msgListArray.getJSONObject(i);
			// The name is read a second time and passed through PinYinUtil to fill the model's
			// last constructor argument.
			CityModell model = new CityModell(jObject.getString("id"), jObject.getString("level"), jObject.getString("name"), jObject.getString("parentId"), PinYinUtil.getPingYin(jObject.getString("name")));
			list.add(model);
		}
		
		return list;
	}
	

}
