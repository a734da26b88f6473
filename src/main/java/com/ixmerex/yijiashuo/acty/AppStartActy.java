/*
 * Decides the first screen after launch. The ad path runs through two callbacks:
 * DownImagePrensenter first hands the ad list to coverList, which starts downloading every cover
 * image. When the downloads are done, it calls overFinish, which picks one ad, stores its image,
 * URL and id in Constants and opens CoverActy. overFinish depends on the list that coverList
 * saved.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NumberUtils;
import com.ixmerex.yijiashuo.BaseStartActivity;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MessageManager;
import com.ixmerex.yijiashuo.commonInterface.ICoverList;
import com.ixmerex.yijiashuo.download.DownImagePrensenter;
import com.ixmerex.yijiashuo.download.IDownFinish;
import com.ixmerex.yijiashuo.model.AdLoadModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：第一次启动打开引导页GuideActy；之后的启动走引导页最后一页的流程：
 * 有网络时取开机广告，下载广告图后按权重随机选一个打开封面页CoverActy；无网络或没有广告时打开登录页UserLoginActy
 */
public class AppStartActy extends BaseStartActivity implements ICoverList, IDownFinish {

    /**
     * Set in coverList and read in overFinish; the image download starts only after it is set.
     */
    private List<AdLoadModel> adLoadModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-launch flag comes from the app's MessageManager; the guide page handles that
        // launch.
        if (MessageManager.getIsFirst()) {
            startActivity(new Intent(context, GuideActy.class));
            finish();
        } else if (NetworkUtils.isNetworkConnected(context)) {
            // The cast picks the constructor overload that reports to coverList, since this class
            // implements both callback interfaces.
            new DownImagePrensenter(context, (ICoverList) this).getCoverList();
        } else {
            gotoLogin();
        }
    }

    private void gotoLogin() {
        startActivity(new Intent(context, UserLoginActy.class));
        finish();
    }

    /**
     * 获取广告列表
     */
    @Override
    public void coverList(List<AdLoadModel> adLoadModelList) {
        this.adLoadModelList = adLoadModelList;
        if (adLoadModelList == null || adLoadModelList.size() == 0) {
            gotoLogin();
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (AdLoadModel model : adLoadModelList) {
            urls.add(model.getCoverImge());
        }
        // The same cast trick, here picking the IDownFinish overload so overFinish runs when the
        // downloads end.
        new DownImagePrensenter(context, (IDownFinish) this).appImageDown(urls);
    }

    /**
     * 广告图下载完成：与引导页相同的权重随机（1/10选权重1，2/10选权重2，其余选权重3，该组为空时从全部广告中选）
     */
    @Override
    public void overFinish() {
        int num = NumberUtils.getRandom();
        // num 1 gives weight 1, num 2 or 3 gives weight 2, and anything else gives weight 3; for
        // example, num 7 looks for ads of weight 3.
        int weight = num == 1 ? 1 : (num <= 3 ? 2 : 3);
        List<AdLoadModel> list = new ArrayList<>();
        for (AdLoadModel model : adLoadModelList) {
            if (model.getWeight() == weight) {
                list.add(model);
            }
        }
        if (list.isEmpty()) {
            list = adLoadModelList;
        }
        AdLoadModel model = list.get(NumberUtils.getRandom(list.size()));
        File mFile = ApkUtils.getFileByUrl(context, model.getCoverImge());
        // A downloaded image is passed as a file URI; otherwise the remote image address is used.
        Constants.adImage = mFile.exists() ? Uri.fromFile(mFile).toString() : model.getCoverImge();
        Constants.adUrl = model.getUrl();
        Constants.adId = model.getId();
        finish();
        startActivity(new Intent(context, CoverActy.class));
    }
}
