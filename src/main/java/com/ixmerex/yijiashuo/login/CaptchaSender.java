/*
 * Requests a verification code for a mobile number: sendMobileVCode posts the number as userId and
 * the chosen action as smsType, with an empty token, through HttpProxy and returns the parsed JSON
 * reply unchanged.
 */
package com.ixmerex.yijiashuo.login;

import com.ixmerex.yijiashuo.http.HttpProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CaptchaSender {
    /**
     * Each of these is meant for the action argument of sendMobileVCode, which sends it as given
     * in the smsType field.
     */
    public static final String SEND_TYPE_DEFAULT = "0";
    public static final String SEND_TYPE_CHANGE_PWD = "SAPP_UPDATE_USERNAME_CODE";
    public static final String SEND_TYPE_REGISTER = "SAPP_REGISTER_CODE";
    public static final String SEND_TYPE_FORGET_PWD = "SAPP_FORGET_PASSWROD";//忘记密码
    public static final String SEND_TYPE_MODIFY_PWD = "SAPP_PASSWORD_CODE";//修改密码
    public static final String APP_LOGIN_CODE = "APP_LOGIN_CODE";
    public static final String APP_FORGET_PAY_PASSWROD = "APP_FORGET_PAY_PASSWROD";

    /**
     * 发送验证码
     *
     * @param mobile
     * @param action 短信类型
     * @return
     */
    public static JSONObject sendMobileVCode(String mobile, String action) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("userId", mobile);
        map.put("smsType", action);
        // The token field is always present in the request, but as an empty string.
        map.put("token", "");
        String api = "https://www.service.example/yjsAppService/user/getCode.htm";
        // Any exception from the request reaches the caller, and no token or other reply data is
        // stored here.
        return HttpProxy.excuteRequest(api, map, null);
    }

}
