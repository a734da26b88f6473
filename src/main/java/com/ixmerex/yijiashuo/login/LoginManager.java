/*
 * Wraps the account endpoints of the user service and keeps the account, password and token in one
 * private SharedPreferences file. Each request builds a parameter map and calls
 * HttpProxy.excuteRequest. Every call except authLogin passes the reply to updateTokenData, which
 * copies its token into HttpProxy and the preferences. init must run first, because every
 * preference read or write goes through _context. The two login methods also parse the reply into
 * a UserInfoModel and store the credentials both in preferences and in HttpProxy, so later calls
 * such as savePayPassword can read the account back.
 */
package com.ixmerex.yijiashuo.login;

import android.content.Context;

import com.talterel.android.util.ApkUtils;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.model.UserInfoModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理类
 */
public class LoginManager {

    /**
     * Used as the preferences file name, so renaming or moving the class changes which file the
     * saved credentials are read from.
     */
    public static final String TAG = LoginManager.class.getName();
    /**
     * These are keys inside that file. The getters return an empty string for a missing key, and
     * the clear methods write an empty string rather than removing the key.
     */
    public static final String K_ACCOUNT = "k_account";
    public static final String K_TOKEN = "k_token";
    public static final String K_PASSWORD = "k_password";

    /**
     * Null until init runs. Every preference method dereferences it, so calling any of them
     * earlier throws NullPointerException.
     */
    private static Context _context;

    public static void init(Context context) {
        _context = context;
    }


    /**
     * 注册
     *
     * @param mobile
     * @param pwd
     * @param vcode
     * @return
     * @throws Exception
     */
    public static JSONObject register(String mobile, String pwd, String vcode) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mobile);
        map.put("password", pwd);
        map.put("identCode", vcode);
        // recommend is a fixed value here and is not taken from any argument.
        map.put("recommend", "0");
        JSONObject myJson = HttpProxy.excuteRequest("https://www.service.example/yjsAppService/user/appRegist.htm", map, null);
        // updateTokenData uses getString, so a reply without a token field throws JSONException
        // and the reply is never returned to the caller.
        updateTokenData(myJson);
        return myJson;
    }

    /**
     * 授权登陆
     *
     * @param code
     * @return
     * @throws Exception
     */
    public static JSONObject authLogin(String code) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // The map stays empty because all parameters travel in the URL. The reply skips
        // updateTokenData, so nothing is stored.
        return HttpProxy.excuteRequest("https://www.service.example/yjsWebService/weixin/auth/authLogin?code=" + code + "&appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET", map, null);
    }


    /**
     * 检查用户名
     *
     * @param username
     * @return
     * @throws Exception
     */
    public static JSONObject checkUser(String username) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        JSONObject myJson = HttpProxy.excuteRequest("https://www.service.example/yjsAppService/user/checkUsername.htm", map, null);
        updateTokenData(myJson);
        return myJson;
    }


    /**
     * 用户登录
     *
     * @param mobile
     * @param pwd
     * @param token
     * @return
     * @throws Exception
     */
    public static UserInfoModel login(String mobile, String pwd, String token) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mobile);
        map.put("password", pwd);
        map.put("token", token);
        JSONObject myJson = HttpProxy.excuteRequest("https://www.service.example/yjsAppService/user/login.htm", map, null);
        // setLoginMsg saves HttpProxy's current account and password into preferences. setAccount
        // and setPassword further down then overwrite those two entries with the values just used.
        updateTokenData(myJson);
        setLoginMsg(myJson);

        // These top-level fields are read before myJson is replaced by its userInfo object.
        // getString throws if any of them is missing, which ends the login after the token has
        // already been saved.
        String golds = myJson.getString("golds");
        String cardNumber = myJson.getString("cardNumber");
        String indentityStatus = myJson.getString("indentityStatus");
        String accountId = myJson.getString("userAccountId");
        // companyInfo is optional. A missing or non-object value is swallowed, and buildId then
        // stays the empty string.
        JSONObject companyInfo = null;
        try {
            companyInfo = myJson.getJSONObject("companyInfo");
        } catch (Exception e) {
        }
        String buildId = "";
        if (companyInfo != null) {
            try {
                buildId = companyInfo.getString("buildId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here on myJson is the nested userInfo object, so validVantages below is read from
        // userInfo, not from the top level.
        myJson = myJson.getJSONObject("userInfo");
        // All eleven constructor fields are required, because getString and getInt throw on an
        // absent key.
        UserInfoModel userInfoModel = new UserInfoModel(myJson.getString("imageUrl"),
                myJson.getInt("type"),
                myJson.getString("recommend"),
                myJson.getInt("level"),
                myJson.getString("name"),
                myJson.getInt("status"),
                myJson.getString("vantages"),
                myJson.getString("rankImage"),
                myJson.getString("hxAccount"),
                myJson.getString("salesId"),
                myJson.getString("tel"));
        userInfoModel.setSex(myJson.getInt("sex"));
        userInfoModel.setBuildId(buildId);
        userInfoModel.setUserAccountId(accountId);
        // accountStatus is optional. When it is absent or not an int, setAccountStatus is simply
        // skipped.
        try {
            userInfoModel.setAccountStatus(myJson.getInt("accountStatus"));
        } catch (Exception e) {
        }
        // This is reached only when every required field parsed, so the new mobile and password
        // reach preferences and HttpProxy only for a complete reply.
        setAccount(mobile);
        setPassword(pwd);
        HttpProxy.set_account(mobile);
        HttpProxy.set_password(pwd);


        userInfoModel.setGolds(golds);
        userInfoModel.setCardNumber(cardNumber);
        userInfoModel.setIndentityStatus(indentityStatus);
        userInfoModel.setValidVantages(myJson.getString("validVantages"));
        return userInfoModel;
    }


    /**
     * 手机号与验证码登录
     *
     * @param mobile
     * @param identityCode
     * @return
     * @throws Exception
     */
    public static UserInfoModel login2(String mobile, String identityCode) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Unlike login, the parameters go into the query string and the map is left empty.
        JSONObject myJson = HttpProxy.excuteRequest("https://www.service.example/yjsAppService/user/login2.htm" + "?userId=" + mobile + "&identityCode=" + identityCode, map, null);
        updateTokenData(myJson);
        setLoginMsg(myJson);
        String golds = myJson.getString("golds");
        String cardNumber = myJson.getString("cardNumber");
        String indentityStatus = myJson.getString("indentityStatus");
        String accountId = myJson.getString("userAccountId");
        JSONObject companyInfo = null;
        try {
            companyInfo = myJson.getJSONObject("companyInfo");
        } catch (Exception e) {
        }
        String buildId = "";
        if (companyInfo != null) {
            try {
                buildId = companyInfo.getString("buildId");
            } catch (Exception e) {
            }
        }

        myJson = myJson.getJSONObject("userInfo");
        UserInfoModel userInfoModel = new UserInfoModel(myJson.getString("imageUrl"), myJson.getInt("type"), myJson.getString("recommend"), myJson.getInt("level"), myJson.getString("name"), myJson.getInt("status"), myJson.getString("vantages"), myJson.getString("rankImage"), myJson.getString("hxAccount"), myJson.getString("salesId"), myJson.getString("tel"));
        // isNew is required here, unlike in login, and getBoolean throws if it is absent.
        userInfoModel.setIsFirst(myJson.getBoolean("isNew"));
        try {
            userInfoModel.setAccountStatus(myJson.getInt("accountStatus"));
        } catch (Exception e) {
        }
        userInfoModel.setBuildId(buildId);
        userInfoModel.setUserAccountId(accountId);
        userInfoModel.setGolds(golds);
        userInfoModel.setCardNumber(cardNumber);
        userInfoModel.setIndentityStatus(indentityStatus);

        userInfoModel.setValidVantages(myJson.getString("validVantages"));

        // Only the account is stored. The saved password and HttpProxy's password keep whatever
        // values they held before.
        setAccount(mobile);
        HttpProxy.set_account(mobile);

        // The model is passed to LoginPrensenter only when getUserInfomation returns null, so user
        // info already held there is not replaced.
        if (LoginPrensenter.getUserInfomation() == null) {
            LoginPrensenter.setUserInfoModel(userInfoModel);
        }
        return userInfoModel;
    }


    /**
     * 重新登录
     *
     * @param mobile
     * @param pwd
     * @param token
     */
    public static void relogin(String mobile, String pwd, String token) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mobile);
        map.put("password", pwd);
        map.put("token", token);
        // This is the same request as login, but it builds no UserInfoModel. It only refreshes the
        // token and the credentials.
        JSONObject myJson = HttpProxy.excuteRequest("https://www.service.example/yjsAppService/user/login.htm", map, null);
        updateTokenData(myJson);
        // Here set_account and set_password run before setLoginMsg, so the preferences receive the
        // mobile and password just sent.
        HttpProxy.set_account(mobile);
        HttpProxy.set_password(pwd);
        setLoginMsg(myJson);
    }


    /**
     * 绑定手机登录
     */
    public static JSONObject bindLogin(String unionId, String openId, String phone) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Besides the ids and phone, the query string carries the device id from ApkUtils.getDevId
        // and fixed password and systemType values.
        JSONObject myJson = HttpProxy.excuteRequest("https://www.service.example/yjsWebService/weixin/auth/bindLogin" + "?unionId=" + unionId + "&openId=" + openId + "&phone=" + phone + "&password=123456&deviceId=" + ApkUtils.getDevId() + "&systemType=0", map, null);
        updateTokenData(myJson);
        return myJson;
    }


    /**
     * 找回密码
     *
     * @param mobile
     * @param newPassword
     * @param vCode
     * @return
     * @throws Exception
     */
    public static JSONObject findPassword(String mobile, String newPassword, String vCode) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", mobile);
        map.put("password", newPassword);
        map.put("identCode", vCode);
        JSONObject myJson = HttpProxy.excuteRequest("https://www.service.example/yjsAppService/user/getBackPassword.htm", map, null);
        updateTokenData(myJson);
        return myJson;
    }


    /**
     * 验证支付密码
     *
     * @param payPassword
     * @return
     * @throws Exception
     */
    public static JSONObject verifyPayPassword(String payPassword) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("payPassword", payPassword);
        // This passes a relative path, unlike the account calls above, so how it is resolved
        // depends on HttpProxy.
        JSONObject myJson = HttpProxy.excuteRequest("user/verifyPayPassword.htm", map, null);
        updateTokenData(myJson);
        return myJson;
    }


    /**
     * 修改支付密码
     *
     * @param newPayPassword
     * @param oldPayPassword
     * @return
     * @throws Exception
     */
    public static JSONObject updatePayPassword(String newPayPassword, String oldPayPassword) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("newPayPassword", newPayPassword);
        map.put("oldPayPassword", oldPayPassword);
        JSONObject myJson = HttpProxy.excuteRequest("user/updatePayPassword.htm", map, null);
        updateTokenData(myJson);
        return myJson;
    }


    /**
     * 重置支付密码
     *
     * @param payPassword
     * @param vCode
     * @return
     * @throws Exception
     */
    public static JSONObject resetPayPassword(String payPassword, String vCode) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("payPassword", payPassword);
        map.put("identCode", vCode);
        JSONObject myJson = HttpProxy.excuteRequest("user/resetPayPassword.htm", map, null);
        updateTokenData(myJson);
        return myJson;
    }


    /**
     * 初次设置支付密码
     *
     * @param payPassword
     * @return
     * @throws Exception
     */
    public static JSONObject savePayPassword(String payPassword) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("payPassword", payPassword);
        // userName comes from HttpProxy's account, which login, login2 and relogin set. One of
        // them has to run first for this value to name the current user.
        map.put("userName", HttpProxy.get_account());
        JSONObject myJson = HttpProxy.excuteRequest("user/savePayPassword.htm", map, null);
        updateTokenData(myJson);
        return myJson;
    }


    /**
     * 设置登录信息
     *
     * @param myJson
     * @throws JSONException
     */
    public static void setLoginMsg(JSONObject myJson) throws JSONException {
        // Unlike updateTokenData, this writes all three keys in one commit, and it takes the
        // account and password from HttpProxy rather than from the reply.
        HttpProxy.set_token(myJson.getString("token"));
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_ACCOUNT, HttpProxy.get_account()).putString(K_PASSWORD, HttpProxy.get_password()).putString(K_TOKEN, HttpProxy.get_token()).commit();
    }


    /**
     * 设置用户名
     *
     * @param userId
     */
    public static void setAccount(String userId) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here and in the other setters.
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_ACCOUNT, userId).commit();
    }


    /**
     * 设置密码
     *
     * @param password
     */
    public static void setPassword(String password) {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_PASSWORD, password).commit();
    }


    /**
     * 获取存储的用户名
     *
     * @return
     */
    public static String getAccount() {
        // Returns an empty string both when nothing was saved and after clearAccount.
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(K_ACCOUNT, "");
    }

    /**
     * 清楚账号
     */
    public static void clearAccount() {
        // Writes an empty string instead of removing the key, which getAccount returns just as it
        // would for a missing entry.
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_ACCOUNT, "").commit();
    }

    /**
     * 获取存储的密码
     *
     * @return
     */
    public static String getPassword() {
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(K_PASSWORD, "");
    }

    /**
     * 清楚密码
     */
    public static void clearPassword() {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_PASSWORD, "").commit();
    }

    /**
     * 获取token
     *
     * @return
     */
    public static String getToken() {
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(K_TOKEN, "");
    }

    /**
     * The token is read before anything is written, so a reply without one throws and leaves both
     * HttpProxy and the preferences unchanged. An empty token string is stored as is, and getToken
     * cannot tell it apart from no token.
     */
    public static void updateTokenData(JSONObject myJson) throws JSONException {
        HttpProxy.set_token(myJson.getString("token"));
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_TOKEN, myJson.getString("token")).commit();
    }


    /**
     * 清除token
     */
    public static void clearToken() {
        // This clears both the saved token and HttpProxy's copy. clearAccount and clearPassword
        // touch only the preferences.
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_TOKEN, "").commit();
        HttpProxy.clearToken();
    }

}
