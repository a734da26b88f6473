/*
 * Runs three server calls on AsyncTasks and keeps the parsed area tree in static lists shared by
 * all instances. sendLocation reports an inverted location flag, setLocationParams uploads a
 * matched district, and getAllCityList downloads the tree and rebuilds the province, city and
 * county lists. LocationDeal reads the city and county lists through the static getters. The two
 * calls guarded by a network check do nothing at all when offline.
 */
package com.ixmerex.yijiashuo.location;

import android.content.Context;
import android.os.AsyncTask;

import com.talterel.android.util.NetworkUtils;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.model.CityModel;
import com.ixmerex.yijiashuo.model.CityModell;
import com.ixmerex.yijiashuo.model.CountyModel;
import com.ixmerex.yijiashuo.model.ProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPrensenter {
    private Context context;
    /**
     * Static: cleared and refilled on a background thread by GetAllCityListAsync.
     */
    private static List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
    private static List<CityModel> cityList = new ArrayList<CityModel>();
    private static List<CountyModel> countyList = new ArrayList<CountyModel>();

    /**
     * Returns the live list object itself, so callers see later clears and refills.
     */
    public static List<CountyModel> getCountyList() {
        return countyList;
    }

    public static List<CityModel> getCityList() {
        return cityList;
    }

    /**
     * Stays null when the one-argument constructor is used.
     */
    private ILocation iLocation;

    private ArrayList<CityModell> list = new ArrayList<>();

    public LocationPrensenter(Context context) {
        this.context = context;
    }

    public LocationPrensenter(Context context, ILocation iLocation) {
        this.context = context;
        this.iLocation = iLocation;
    }

    /**
     * Unlike the other two calls, this one runs without a network check.
     */
    public void sendLocation(int off) {
        new SendLocationAsync(off).execute();
    }

    public void setLocationParams(String address, String cityCode, String longitude, String latitude) {
        boolean isNetworkAvailable = NetworkUtils.testNetworkStatus(context);
        // Offline, the upload is dropped. LocationDeal has already cleared its isSubmitLocation
        // flag by then, so it does not send that upload again.
        if (isNetworkAvailable) {
            new SetLocationParamsAsync(address, cityCode, longitude, latitude).execute();
        }
    }

    private class SendLocationAsync extends AsyncTask<Void, Void, Exception> {
        private JSONObject myJson;
        private int mLocationOff;

        /**
         * Inverts the flag: an input of 1 sends "0", and any other value (for example 0) sends
         * "1".
         */
        public SendLocationAsync(int off) {
            this.mLocationOff = off;
            if (mLocationOff == 1) {
                mLocationOff = 0;
            } else {
                mLocationOff = 1;
            }
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            Exception e = null;
            Map<String, String> map = new HashMap<>();
            // The value is the inverted flag as text, and the notice field is always "1".
            map.put("adress", mLocationOff + "");//地理位置信息
            map.put("notice", "1");//推送通知

            try {
                // Failures are captured and returned so that onPostExecute, on the main thread,
                // knows the outcome.
                myJson = HttpProxy.excuteRequest("customerInstall/saveCustomerInstall.htm", map, null);
            } catch (Exception e1) {
                e = e1;
            }
            return e;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            // On failure nothing is reported. myJson is read only after a successful request.
            if (exception == null) {
                System.out.println("上传位置数据:"+myJson.toString());
            }
        }
    }

    private class  SetLocationParamsAsync extends AsyncTask<Void, Void, Exception> {

        private String address;
        private String cityCode;
        private String longitude;
        private String latitude;
        private JSONObject myJson;

        public SetLocationParamsAsync(String address,String cityCode, String longitude, String latitude){
            this.address = address;
            this.cityCode = cityCode;
            this.longitude = longitude;
            this.latitude = latitude;
        }
        @Override
        protected Exception doInBackground(Void... params) {
            Exception e = null;
            try {
                // This call already updates the token data from the reply before returning it.
                myJson = LocationManager.uploadCityParams(address,cityCode,longitude,latitude);
            }catch (Exception e1){
                e = e1;
            }

            return e;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if(exception == null) {
                try {
                    // A malformed reply is only printed as a stack trace.
                    LoginManager.updateTokenData(myJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Offline, the lists keep their previous contents.
     */
    public void getAllCityList() {
        boolean isNetworkAvailable = NetworkUtils.testNetworkStatus(context);
        if (isNetworkAvailable) {
            new GetAllCityListAsync().execute();
        }
    }
    private class GetAllCityListAsync extends AsyncTask<Void, Void, Exception> {
        private JSONArray myJson;
        private JSONArray province;
        private JSONArray city;
        private JSONArray counties;
        @Override
        protected Exception doInBackground(Void... params) {
            Exception e = null;
            try {
                myJson = LocationManager.getCityInfo();
                // Expects a root object at index 0 whose subList holds provinces. Each province's
                // subList holds cities, and each city may have a subList of counties.
                JSONObject jsonObject = myJson.getJSONObject(0);
                // The lists are cleared before parsing, so an error partway through leaves them
                // partly filled until the next successful download.
                provinceList.clear();
                cityList.clear();
                countyList.clear();
                province = jsonObject.getJSONArray("subList");
                for (int i = 0; i < province.length(); i++) {
                    JSONObject location = province.getJSONObject(i);
                    ProvinceModel model = new ProvinceModel(location.getString("id"),location.getString("parentId"),location.getString("areaType"),location.getString("areaName"));
                    // The area name is stored again as the province name.
                    model.setProvince(location.getString("areaName"));
                    provinceList.add(model);
                    city = location.getJSONArray("subList");
                    for (int j = 0; j < city.length(); j++) {
                        JSONObject object = city.getJSONObject(j);

                        CityModel cityModel = new CityModel(object.getString("id"),object.getString("parentId"),object.getString("areaType"),object.getString("areaName"));
                        cityList.add(cityModel);
                        // 城市可能没有下属县区列表
                        try {
                            // When a city has no subList, the exception is swallowed below and
                            // parsing moves on to the next city. Any counties added before an
                            // error inside this loop are kept.
                            counties = object.getJSONArray("subList");
                            for (int k = 0; k < counties.length(); k++) {
                                JSONObject countyJson = counties.getJSONObject(k);
//                        "id":"11010120","parentId":"11010100","areaType":3,"areaName":"东城区"
                                CountyModel countyModel = new CountyModel(countyJson.getString("id"),countyJson.getString("parentId"),countyJson.getString("areaType"),countyJson.getString("areaName"));
                                countyModel.setCounty(countyJson.getString("areaName"));
                                countyList.add(countyModel);
                            }
                        } catch (Exception e1) {

                        }
                    }
                }
            } catch (Exception e1) {
                // Any other parse or network error ends the whole parse at that point and is
                // returned.
                e = e1;
            }

            return e;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // The result is not acted on, and no callback to iLocation is made.
            super.onPostExecute(exception);
        }
    }
}
