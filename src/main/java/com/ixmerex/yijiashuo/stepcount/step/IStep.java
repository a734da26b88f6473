package com.ixmerex.yijiashuo.stepcount.step;

import org.json.JSONObject;

/**
 * 步数上传的结果回调
 */
public interface IStep {
    /**
     * @param result 服务端返回的结果，含 success（是否更新成功）和 currentDate（服务端当前日期）
     */
    void uploadStep(JSONObject result);
}
