package com.talterel.android.util.cropimage;

/**
 * <预裁剪图片回调接口>
 * <预裁剪图片回调接口>
 */
public interface PhotoCallBack {
    /**
     * 裁剪成功回调
     * @param filePath 截取后的图片地址
     */
    void Success(String filePath, String name);
    
    /**
     * 裁剪失败回调
     */
    void Failed(String message);
}
