package com.ixmerex.yijiashuo.commonInterface;

import org.json.JSONObject;

/**
 * The image is passed as a string, not as bytes or a file path.
 */
public interface IWuFu {
    void setWuFuShare(JSONObject jsonObject);
    void setWuFuScan(String qrInfo);
    void uploadWufuImage(String base64Image);
}
