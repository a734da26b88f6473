package com.ixmerex.yijiashuo.actyDailog;

import com.ixmerex.yijiashuo.http.HttpProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Both queries carry their parameters in the query string, so the params map is always sent empty.
 */
public class ActyDialogManager {

	/**
	 * 通过deviceId检查当前设备是否需要弹窗
	 * @param deviceId  设备id
	 * @return 返回结果，含 needPopups 及 PopupConfig(link, picture)
	 * @throws Exception
	 */
	public static JSONObject getNeedPopups(String deviceId) throws Exception {
		//请求url地址
		String url = "https://www.service-host.example/yjsWebService/popup/getNeedPopups.htm?deviceId=" + deviceId;
		//请求参数
		Map<String, String> params = new HashMap<String, String>();
		//执行请求
		return HttpProxy.excuteRequest(url, params, null);
	}

	/**
	 * 获取连续签到任务配置信息
	 *@return 返回参数
	 * @throws Exception
	 */
	public static JSONObject getSignTaskStatus() throws Exception {
		//请求url地址
		String url = "https://www.service-host.example/yjsWebService/usersign/getSignTaskStatus.htm?token=" + HttpProxy.get_token();
		//请求参数
		Map<String, String> params = new HashMap<String, String>();
		//执行请求
		return HttpProxy.excuteRequest(url, params, null);
	}

}
