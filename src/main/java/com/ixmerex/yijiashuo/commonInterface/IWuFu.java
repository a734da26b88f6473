package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

/**
 * uploadWufuImage is given the URL of the uploaded image.
 */
public interface IWuFu {
    void setWuFuShare(JSONObject jsonObject);
    void setWuFuScan(String qrInfo);
    void uploadWufuImage(String imageUrl);
}
