/*
 * Callback receiving a list of AdLoadModel entries, as DownImageManager.getCoverList returns.
 */
package com.ixmerex.yijiashuo.commonInterface;

import com.ixmerex.yijiashuo.model.AdLoadModel;

import java.util.List;

public interface ICoverList {
    void coverList(List<AdLoadModel> adLoadModelList);
}
