/*
 * Static, blocking HTTP helpers that send form parameters through HttpProxy to the app server.
 * Each one returns a VersionModel or the raw response JSON. Network errors and missing JSON keys
 * are thrown to the caller, since org.json getString throws on an absent key. VersionPrensenter
 * runs getVersionInfo and getAppVerison on background tasks. The other two helpers must also be
 * kept off the main thread.
 */
package com.ixmerex.yijiashuo.appversion;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.model.VersionModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionManager {

    public static VersionModel selectVersionInfo(String versionIdentify) throws Exception{
        Map<String,String> params = new HashMap<String,String>();
        params.put("appVersion",versionIdentify);
        params.put("appType","2");

        VersionModel versionModel = null;

        JSONObject myJson = HttpProxy.excuteRequest("https://www.app-server.example/yjsAdminService/userAppVersion/getNewAppVersion",params,null);

        // The model is built from message and code before success is known, so a caller always
        // gets these two fields.
        versionModel = new VersionModel(myJson.getString("message"), myJson.getString("code"));

        // Only code "200" fills the version details; any other code returns the model with just
        // message and code set.
        if(versionModel.getCode().equals("200")){//成功了
            myJson = myJson.getJSONObject("data");
            // Every one of these keys must be present in "data", or the whole call throws.
            versionModel.setVersionInfo(myJson.getString("appPath"),myJson.getString("updateDesc"),myJson.getString("appName"),myJson.getString("id"),
                    myJson.getString("LAST_USER"),myJson.getString("CREATER"),myJson.getString("weixinQRcode"),myJson.getString("appFile"),
                    myJson.getString("appVersion"),myJson.getString("lastDate"),myJson.getString("createDate"));
        }
        return versionModel;
    }

    public static VersionModel getVersionInfo() throws Exception{
        Map<String,String> params = new HashMap<String,String>();
        VersionModel versionModel = null;
        JSONObject myJson = HttpProxy.excuteRequest("https://www.app-server.example/yjsAppService/version/getIOSVersionB.htm",params,null);
        // If several entries have appType "2", the last one wins. If none match, the result is
        // null, and versionInfo then does nothing.
        JSONArray jsonArray = myJson.getJSONArray("list");
        for(int i =0;i < jsonArray.length();i++){
            JSONObject object = jsonArray.getJSONObject(i);
            if("2".equals(object.getString("appType"))){
                versionModel = new VersionModel(object.getString("appFile"),object.getString("appName"),
                        object.getString("appVersion"),object.getString("id"),object.getString("minVersion"),object.getString("updateDesc"),object.getString("weixinQRcode"));
            }
        }
        return versionModel;
    }

    public static JSONObject submitVersionInfo(VersionModel versionModel) throws Exception{
        Map<String, String> params = new HashMap<>();
        // Both userId and userName carry the account value.
        params.put("userId", HttpProxy.get_account());
        params.put("userName", HttpProxy.get_account());
        params.put("user_token", HttpProxy.get_token());
        params.put("appName", versionModel.getAppName());
        params.put("appFilePath", versionModel.getAppPath());
        params.put("appVersion", versionModel.getAppVersion());

        return HttpProxy.excuteRequest("https://www.app-server.example/yjsAdminService/userAppVersion/downloadApp", params,null);
    }

    public static JSONObject getAppVerison() throws Exception{
        Map<String,String> params = new HashMap<String,String>();

        // The parameter map stays empty because the appType filter is already in the URL query
        // string.
        return HttpProxy.excuteRequest("https://www.app-server.example/yjsWebService/versionApp/getAppVerison.htm?appType=2",params,null);
    }
}
