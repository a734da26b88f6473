/*
 * Starts device location updates as soon as it is constructed and turns each location fix into a
 * city-name broadcast and, at most once per instance, an upload of the matched district code and
 * coordinates. The constructor calls initLocationCity, which reports the permission state through
 * a LocationPrensenter, registers mListener on the app-wide location service and starts it. Each
 * fix is matched against the static county list in LocationPrensenter by city code and district
 * name, falling back to its city list when no county has that parent. The presenter lists are
 * filled only by LocationPrensenter.getAllCityList, so nothing matches until that download has
 * run. Call unregisterLocationInfo to detach the listener and stop the service.
 */
package com.ixmerex.yijiashuo.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.talterel.android.util.PermissionUtils;
import com.ixmerex.yijiashuo.AApplication;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.model.CityModel;
import com.ixmerex.yijiashuo.model.CityModell;
import com.ixmerex.yijiashuo.model.CountyModel;
import com.ixmerex.yijiashuo.service.LocationService;

import java.util.ArrayList;
import java.util.List;

public class LocationDeal implements ILocation {

    /**
     * Static, so every instance writes the same value; it is updated on every accepted fix, before
     * the permission check.
     */
    public static String currentCity = "";//当前城市
    private Context mContext;
    private LocationPrensenter locationPrensenter;
    /**
     * Cleared after the first district match is sent and never set back, so one instance uploads
     * at most once.
     */
    private boolean isSubmitLocation = true;//是否上传位置信息
    private LocationService locationService;

    /**
     * Location updates start here, so the context must be able to send broadcasts from the moment
     * of construction.
     */
    public LocationDeal(Context context) {
        this.mContext = context;
        initLocationCity();
    }

    /**
     * The presenter must exist before the listener is registered, since the callback uses it. A
     * checkOp result of -1 skips the settings report.
     */
    public void initLocationCity() {
        locationPrensenter = new LocationPrensenter(mContext, this);
        //定位权限状态
        int locationPermission = PermissionUtils.checkOp(this.mContext, 1);
        if (locationPermission != -1) {
            locationPrensenter.sendLocation(locationPermission);
        }
        //获取locationservice实例
        locationService = AApplication.locationService;
        /*** 注册监听 */
        locationService.registerListener(mListener);
        //设置定位参数
        locationService.setLocationOption(locationService
                .getDefaultLocationClientOption());
        locationService.start();// 开启定位
    }

    /**
     * Removes the same listener object that was registered, then stops the shared service for
     * every user of it.
     */
    public void unregisterLocationInfo() {
        locationService.unregisterListener(mListener);
        locationService.stop();// 停止定位
    }

    /******************
     * 定位回调
     **************/
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes and server-error fixes are dropped entirely, leaving currentCity at its
            // previous value.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                Log.e("info", "city = " +location.getCity());
                currentCity = location.getCity();
                int permission = PermissionUtils.checkOp(mContext, 1);
                // Only a checkOp result of 0 reaches the branch that stores coordinates and
                // uploads. Any other value broadcasts the fixed label "定位" instead of the city
                // name.
                if (permission != 0) {
                    Intent intent = new Intent("locationNameAction");
                    intent.putExtra("locationName", "定位");
                    mContext.sendBroadcast(intent);
                } else {
                    // A fix without a city name sends no broadcast and leaves Constants untouched.
                    if (location.getCity() != null) {
                        Constants.longitude = location.getLongitude();
                        Constants.latitude = location.getLatitude();
                        Constants.currentAddress = location.getAddrStr();

                        Intent intent = new Intent("locationNameAction");
                        intent.putExtra("locationName", currentCity);
                        mContext.sendBroadcast(intent);

                        // These are the live static lists, so they are empty until the area tree
                        // has been downloaded.
                        List<CountyModel> countyList = LocationPrensenter.getCountyList();
                        List<CountyModel> tempCountyList = new ArrayList<CountyModel>();
                        String cityCode = location.getCityCode();

                        tempCountyList.clear();
                        int countySize = countyList.size();
                        // Keeps only the counties whose parentId equals the fix's city code.
                        for (int i = 0; i < countySize; i++) {
                            if (cityCode.equals(countyList.get(i).getParentId())) {
                                tempCountyList.add(countyList.get(i));
                            }
                        }

                        int tempCountySize = tempCountyList.size();
                        for (int i = 0; i < tempCountySize; i++) {

                            // Matching is by exact string equality between the stored area name
                            // and the reported district.
                            if (tempCountyList.get(i).getAreaName().equals(location.getDistrict())) {
                                if (isSubmitLocation) {
                                    System.out.println("当前所在区域:" + location.getDistrict());
                                    System.out.println("当前所在区域编码:" + tempCountyList.get(i).getId());
                                    locationPrensenter.setLocationParams(location.getDistrict(), tempCountyList.get(i).getId(), String.valueOf
                                            (location.getLongitude()), String.valueOf(location.getLatitude()));
                                    isSubmitLocation = false;
                                }
                                // Stops at the first name match, even when the upload has already
                                // been done.
                                break;
                            }
                        }

                        // 没有下属县区时按城市列表匹配
                        if (tempCountySize==0) {
                            List<CityModel> cityList = LocationPrensenter.getCityList();
                            List<CityModel> tempCityList = new ArrayList<CityModel>();
                            tempCityList.clear();
                            int citySize = cityList.size();
                            for (int i = 0; i < citySize; i++) {
                                // Same filter as for counties: city entries whose parentId equals
                                // the fix's city code.
                                if (cityCode.equals(cityList.get(i).getParentId())) {
                                    tempCityList.add(cityList.get(i));
                                }
                            }

                            int temCitySize = tempCityList.size();
                            for (int i = 0; i < temCitySize; i++) {

                                if (tempCityList.get(i).getAreaName().equals(location.getDistrict())) {
                                    if (isSubmitLocation) {

                                        System.out.println("当前所在zhixianshi区域:" + location.getDistrict());

                                        System.out.println("当前所在shixiashi区域编码:" + tempCityList.get(i).getId());
                                        locationPrensenter.setLocationParams(location.getDistrict(), tempCityList.get(i).getId(), String.valueOf
                                                (location.getLongitude()), String.valueOf(location.getLatitude()));
                                        isSubmitLocation = false;
                                    }
                                    break;
                                }
                            }


                        }



                    }
                }
            }
        }

        // Hotspot messages are ignored.
        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Empty body, so a list passed here is discarded.
     */
    @Override
    public void refreshCityList(ArrayList<CityModell> mList) {

    }
}
