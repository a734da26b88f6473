/*
 * Builds HTTP requests to the app's service, sends them and parses each JSON reply, while holding
 * the signed-in user's id, password and token in static fields. craeteRequestParams turns a path
 * or full URL, form fields and an optional bitmap into a RequestParams, adding the stored
 * credentials for service paths. The excute methods run that through HttpUtils and print the
 * reply, and turn a reply whose status is "error" into a MyException carrying its code and
 * message. A separate pair returns a JSONArray for city data without checking status, and two
 * helpers DES-encrypt a string to Base64 with a key derived from a timestamp.
 */
package com.ixmerex.yijiashuo.http;

import android.graphics.Bitmap;

import com.talterel.android.util.HashUtils;
import com.talterel.android.util.HttpUtils;
import com.talterel.android.util.HttpUtils.RequestParams;
import com.talterel.android.util.Utils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：该类主要是客户端去访问服务器的请求类，所有的http请求都是在这里面执行，没有作缓存
 */
public class HttpProxy {
	/**
	 * 功能：根据请求地址和参数创建请求并执行，返回JSONObject
	 */
	public static JSONObject excuteRequest(String url, Map<String, String> parameter, boolean isLoadingProgress,boolean isOutputLog) throws Exception{
		RequestParams params = craeteRequestParams(url, parameter, null);

		return excuteRequest(params, isLoadingProgress, isOutputLog);
	}
	
	/**
	 * 功能：执行Http请求的方法，传入地址、参数，返回JSONObject
	 */
	public static JSONObject excuteRequest(String url, Map<String, String> parameter, boolean isLoadingProgress) throws Exception{
		return excuteRequest(url, parameter, isLoadingProgress, false);
	}
	
	/**
	 * The bitmap is sent as part of the multipart body, and this variant never prints the error
	 * log.
	 */
	public static JSONObject excuteRequest(String url, Map<String, String> parameter, Bitmap bitmap) throws Exception{
		RequestParams params = craeteRequestParams(url, parameter, bitmap);
		return excuteRequest(params, false);
	}
	
	public static JSONObject excuteRequest(RequestParams params, boolean isLoadingProgress) throws Exception{
		return excuteRequest(params, isLoadingProgress,false);
	}
	
	/**
	 * 功能：方法内部传入地址、参数，执返回JSONObject，方法里面已处理了错误代码
	 */
	public static JSONObject excuteGetRequest(RequestParams params, boolean isLoadingProgress,boolean isOutputLog) throws Exception{
		JSONObject obj = null;
		String log = "";
		try {
			params.getHashString();
			log = "URL: "+ params.getUrl();
			
			String ret = HttpUtils.excuteRequest(params);

			log +=", Result: " +params.getUrl();
			
			obj = new JSONObject(ret);
			
			System.out.println(obj.toString());
			
			// Every error reply is thrown here, with none of the per-endpoint exemptions that
			// excuteRequest has; getString throws if the reply lacks a status field.
			if (obj.getString("status").equals("error")) {
				int code = obj.getInt("code");
				String msg = obj.optString("message");
				throw new MyException(code, msg);
			}
			return obj;
		} catch (Exception e) {
			if (isOutputLog) {
				log += ", Error: "+e.toString();
				System.out.println(log);
			}
			throw e;
		}
	}
	
	public static JSONObject excuteRequest(RequestParams params, boolean isLoadingProgress, boolean isOutputLog) throws Exception{
		JSONObject obj = null;
		String log = "";
		try {
			params.getHashString();
			log = "URL: "+ params.getUrl();
			
			String ret = HttpUtils.excuteRequest(params);

			log +=", Result: " +params.getUrl();
			
			obj = new JSONObject(ret);
			
			System.out.println(obj.toString());
			// 这些接口的错误状态由调用方自行处理，不抛出异常
			if(log.contains("cover") || log.contains("sendToMyFriend") || log.contains("getBuildInfoDetail")|| log.contains("getSignTaskStatus") || log.contains("getNeedPopups") || log.contains("authLogin") || log.contains("bindLogin") || log.contains("addHuaFei") || log.contains("addLiuliang") || log.contains("getNewMsg") || log.contains("getNewFriendMsg") || log.contains("getUserSecurityInfo") || log.contains("getAppVerison")){
			}else if (obj.getString("status").equals("error")) {
				// Reached only for endpoints outside the list above, because log holds just "URL:
				// " and the request URL twice at that point, so the list is matched against the
				// URL. A listed endpoint gets its error reply back as a normal object.
				int code = obj.getInt("code");
				String msg = obj.optString("message");
				throw new MyException(code, msg);
			}
			
			return obj;
		} catch (Exception e) {
			// Logged only when asked; the exception is rethrown unchanged either way, and a
			// MyException prints here as its server message.
			if (isOutputLog) {
				log += ", Error: "+e.toString();
				System.out.println(log);
			}
			throw e;
		}
	}

	/**
	 * 功能：根据请求地址、参数、头像创建一个RequestParams类，便于抽取Http的execute
	 */
	public static RequestParams craeteRequestParams(String url, Map<String, String> postData, Bitmap bitmap) throws Exception{
		String tempUrl = "";
		// Entries are matched as substrings, so "login" already covers "login2", "authLogin" and
		// "bindLogin". A matching url is taken as a complete address and sent without the stored
		// credentials.
		if(url.contains("sendToMyFriend") || url.contains("getBuildInfoDetail") || 
				url.contains("getAppVerison") || url.contains("readFriendMessage") || 
				url.contains("getNewAppVersion") || url.contains("downloadApp") || 
				url.contains("getCode") || url.contains("appRegist") || url.contains("getIOSVersion") ||
				url.contains("getBackPassword") || url.contains("config")|| url.contains("getCoverList") || 
				url.contains("deviceToAccount") || url.contains("login") || url.contains("cover") || 
				url.contains("getNeedPopups") || url.contains("getSignTaskStatus") || url.contains("login2") || 
				url.contains("authLogin") || url.contains("bindLogin") || url.contains("checkUsername") ||
				url.contains("getNewFriendMsg") || url.contains("getNewMsg")){
			tempUrl = url;
		}else{
			// With a null postData the request goes out without userId, password and token.
			if (postData != null) {
				if (!Utils.isEmpty(get_account())) 	postData.put("userId", get_account());
				if (!Utils.isEmpty(get_password())) postData.put("password", get_password());
				if (!Utils.isEmpty(get_token())) 	postData.put("token", get_token());
			}
			
			tempUrl = "https://www.app-service.example/yjsAppService/";
			// For example "getList" becomes the base address followed by "getList?", and an empty
			// url gives the base address plus "?".
			tempUrl += (Utils.isEmpty(url) ? "?" : (url + "?"));
		}
		
		HttpEntity httpEntity = HttpUtils.createMultipartEntity(postData, bitmap);
		// The MD5 is taken over the final URL only, not the body, so requests to one URL with
		// different fields get the same hash.
		String md5 = HashUtils.getMD5(tempUrl);
		
		return new RequestParams(tempUrl, md5, httpEntity);
	}
	
	public static JSONArray excuteCityRequest(String url, Map<String, String> postData, Bitmap bitmap) throws Exception{
		RequestParams params = craeteRequestParams(url, postData, bitmap);
		return excuteCityPostRequest(params);
	}
	
	/**
	 * 功能：执行Http请求的方法，传入请求参数，执返回JSONArray
	 * 备注：用于城市联动
	 */
	public static JSONArray excuteCityPostRequest(RequestParams params) throws Exception{
		JSONArray obj = null;
		try {
			String log = "";
			log = "URL: "+ params.getUrl();
			
			String ret = HttpUtils.excuteRequest(params);
			log +=", Result: " +params.getUrl();
			
			// The reply must be a top-level JSON array; no status check is made, and the catch
			// only rethrows.
			obj = new JSONArray(ret);
			
			System.out.println(obj.toString());
			return obj;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 功能：进行字符串的加密，用于网络传输
	 */
	public static String encryptStringEntity(String jsonContent, long currentMs)
			throws Exception {
		String key = "KEY_PLACEHOLDER";
		// The key becomes the last 24 characters of timestamp, constant and timestamp joined, so
		// it ends with the timestamp digits and changes with each currentMs. A joined string
		// shorter than 24 characters would make substring throw.
		String md5 = currentMs + key + currentMs;
		key = md5.substring(md5.length() - 24);

		return encryptStringEntity(jsonContent, key);
	}

	public static String encryptStringEntity(String jsonContent, String key)
			throws Exception {
		// The IV is the first 8 characters of the key, so the key must be at least 8 characters
		// long.
		byte[] iv = key.substring(0, 8).getBytes();
		String params = HashUtils.encrypt_base64("DES",	jsonContent, key, iv);
		return params;
	}
	
	/**
	 * 注：用户令牌
	 */
	private static String _token = "";

	public static String get_token() {
		return _token;
	}
	public static void clearToken(){
		// After this the token field holds null rather than the initial empty string.
		set_token(null);
	}
	public static void set_token(String _token) {
		HttpProxy._token = _token;
	}
	
	/**
	 * 注：普通用户编号
	 */
	private static String _account = null;
	public static void set_account(String account){
		_account = account;
	}
	public static String get_account(){
		return _account;
	}
	
	/**
	 * 注：用户密码
	 */
	private static String _password = null;
	public static void set_password(String password){
		_password = password;
	}
	public static String get_password(){
		return _password;
	}
	
}
