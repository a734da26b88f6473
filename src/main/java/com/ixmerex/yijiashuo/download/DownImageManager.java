/*
 * Downloads the cover list from the web service and turns each entry of the response's data array
 * into an AdLoadModel, keeping the server's order.
 */
package com.ixmerex.yijiashuo.download;

import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.model.AdLoadModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownImageManager {

    /**
     * Sends the request with an empty header map; an empty data array yields an empty list, while
     * a missing data key or a missing or mistyped coverImge, id, weight or url field throws from
     * org.json and aborts the whole list.
     */
    public static List<AdLoadModel> getCoverList() throws Exception {
        Map<String,String> headerMap=new HashMap<>();
        List<AdLoadModel> adLoadModelList=new ArrayList<>();
        String url="https://www.service.example/yjsAppService/cover/getCoverList.htm?";
        JSONObject body=HttpProxy.excuteRequest(url,headerMap,null);
        JSONArray jsonArray=body.getJSONArray("data");
        for(int index=0;index<jsonArray.length();index++){
            JSONObject job=jsonArray.getJSONObject(index);
            AdLoadModel adLoadModel=new AdLoadModel(job.getString("coverImge"),job.getString("id"),job.getInt("weight"),job.getString("url"));
            adLoadModelList.add(adLoadModel);
        }
        return adLoadModelList;
    }
}
