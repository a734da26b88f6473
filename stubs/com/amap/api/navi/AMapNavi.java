/* Stand-in for AMap's navigation SDK AMapNavi (a maps service; the app asks it only for its version). */
package com.amap.api.navi;

public class AMapNavi {

    public static String getVersion() {
        return "stand-in";
    }
}
