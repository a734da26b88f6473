/*
 * Shows the guide pages and records that the app has been opened. From the last page it either
 * goes to login or starts the ad flow. With a network connection, coverPrensenter fetches the ad
 * list into coverList. coverList groups the ads by weight and has imagePrensenter download every
 * cover image. overFinish then picks a weight group at random, and dealCoverImage chooses one ad
 * from it, stores it in static Constants fields and opens CoverActy. An empty ad list or no
 * network leads straight to UserLoginActy.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NumberUtils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.ICoverList;
import com.ixmerex.yijiashuo.download.DownImagePrensenter;
import com.ixmerex.yijiashuo.download.IDownFinish;
import com.ixmerex.yijiashuo.guidepager.GuideController;
import com.ixmerex.yijiashuo.model.AdLoadModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App引导页
 * 广告按权重随机展示
 */
public class GuideActy extends BaseActivity implements IDownFinish, ICoverList {

    /**
     * 引导图片资源
     */
    private int[] guideImgIds = new int[]{
            R.mipmap.yjs_guide_acty_pic01,
            R.mipmap.yjs_guide_acty_pic02
    };

    /**
     * Reports the fetched ad list through the ICoverList callback coverList.
     */
    private DownImagePrensenter coverPrensenter;

    /**
     * Reports the end of the batch image download through the IDownFinish callback overFinish.
     */
    private DownImagePrensenter imagePrensenter;


    /**
     * Cover URLs to download, then the full ad list and its split by weight 1, 2 and 3; ads with
     * any other weight appear only in adLoadModelList.
     */
    private ArrayList<String> mUrls = new ArrayList<>();
    private List<AdLoadModel> adLoadModelList = new ArrayList<>();
    private List<AdLoadModel> adLoadModelListA = new ArrayList<>();
    private List<AdLoadModel> adLoadModelListB = new ArrayList<>();
    private List<AdLoadModel> adLoadModelListC = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTintBarWhite();
        enableSwiperGesture();

        setContentView(R.layout.yjs_acty_guide);

        //1.设置非第一次启动
        setStartProperty();

        //2.初始化引导图片
        initViewPager();

        // The casts pick which callback interface each presenter is built with.
        coverPrensenter = new DownImagePrensenter(context, (ICoverList) this);

        imagePrensenter = new DownImagePrensenter(context, (IDownFinish) this);
    }


    /**
     * 设置非第一次启动
     */
    private void setStartProperty() {
        // Setting isFirstIn to false in "first_pref" runs at the start of onCreate, so reaching
        // the guide once marks the first launch as done; commit writes synchronously.
        SharedPreferences pref = getSharedPreferences("first_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();
    }

    /**
     * viewPager warpper
     */
    private void initViewPager() {
        GuideController guideController = new GuideController(this);
        guideController.setmShapeType(GuideController.ShapeType.RED_OVAL);
        // Indicator dots are 7dp by 7dp, converted to pixels.
        guideController.setmIndicatorWidth(convertDP2PX(7));
        guideController.setmIndicatorHeight(convertDP2PX(7));
        View lastView = LayoutInflater.from(this).inflate(R.layout.yjs_acty_guide_pager_last, null);
        // The inflated last page is added after the guide images and holds the button that leaves
        // the guide.
        guideController.init(guideImgIds, lastView);
        lastView.findViewById(R.id.guide_goto_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the ad flow is skipped and login opens directly.
                if (NetworkUtils.isNetworkConnected(context)) {
                    coverPrensenter.getCoverList();
                } else {
                    Intent intent = new Intent(GuideActy.this, UserLoginActy.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 获取广告列表
     *
     * @param adLoadModelList
     */
    @Override
    public void coverList(List<AdLoadModel> adLoadModelList) {
        this.adLoadModelList = adLoadModelList;
        // A null or empty list means there is no ad to show, so login opens instead.
        if (this.adLoadModelList == null || this.adLoadModelList.size() == 0) {
            Intent intent = new Intent(GuideActy.this, UserLoginActy.class);
            startActivity(intent);
            finish();
            return;
        }
        //1.按权重分组
        for (AdLoadModel model : adLoadModelList) {
            // One URL is queued for each ad, whatever its weight, so every cover is downloaded
            // before one is chosen.
            mUrls.add(model.getCoverImge());
            switch (model.getWeight()) {
                case 1:
                    adLoadModelListA.add(model);
                    break;
                case 2:
                    adLoadModelListB.add(model);
                    break;
                case 3:
                    adLoadModelListC.add(model);
                    break;
            }
        }
        //2.批量下载图片
        if (mUrls.size() > 0) {
            imagePrensenter.appImageDown(mUrls);
        } else {
            Intent intent = new Intent(GuideActy.this, UserLoginActy.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 全部下载完成
     */
    @Override
    public void overFinish() {
        //广告权重随机
        int num = NumberUtils.getRandom();
        // Worked example: num 1 uses weight-1 ads, num 2 or 3 uses weight-2 ads, and num above 3
        // uses weight-3 ads; an empty group falls back to the full list, and num below 1 matches
        // no branch, so nothing opens.
        if (num == 1) {
            if (adLoadModelListA.size() > 0) {
                dealCoverImage(adLoadModelListA);
            } else if (adLoadModelList.size() > 0) {
                dealCoverImage(adLoadModelList);
            }
        }
        if (num == 2 || num == 3) {
            if (adLoadModelListB.size() > 0) {
                dealCoverImage(adLoadModelListB);
            } else if (adLoadModelList.size() > 0) {
                dealCoverImage(adLoadModelList);
            }
        }
        if (num > 3) {
            if (adLoadModelListC.size() > 0) {
                dealCoverImage(adLoadModelListC);
            } else if (adLoadModelList.size() > 0) {
                dealCoverImage(adLoadModelList);
            }
        }

    }


    /**
     * 随机选取广告并打开封面页
     *
     * @param list 待处理任务
     */
    public void dealCoverImage(List<AdLoadModel> list) {
        // The random value is used directly as the index into list.
        int index = NumberUtils.getRandom(list.size());
        File mFile = ApkUtils.getFileByUrl(context, list.get(index).getCoverImge());
        // A cover already saved for this URL is shown from the local file; otherwise the remote
        // URL is passed on.
        String coverImageUri = mFile.exists() ? Uri.fromFile(mFile).toString() : list.get(index).getCoverImge();

        // The chosen ad's image, link and id are set in static Constants fields before CoverActy
        // is started.
        Constants.adImage = coverImageUri;
        Constants.adUrl = list.get(index).getUrl();
        Constants.adId = list.get(index).getId();
        // finish() only schedules the close, so startActivity on the next line still launches
        // CoverActy.
        finish();
        startActivity(new Intent(context, CoverActy.class));
    }


}
