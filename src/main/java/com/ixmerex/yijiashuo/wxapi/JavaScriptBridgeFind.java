/*
 * Exposes native actions to the discovery-center web page. An instance is built with the hosting
 * Context and WebView, and page scripts call its @JavascriptInterface methods, which Android runs
 * on a WebView background thread rather than the UI thread. The title, picture and mzg callbacks
 * are optional and set after construction; each caller checks for null, and setTitle falls back to
 * a broadcast. Navigation methods build Intents for web-view activities. checkShow, canOpenTb and
 * clearSelectTerm push script back into the page through JavaScriptBridge.loadUrl, and JSON parse
 * failures are only printed, so the page's call has no effect.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talterel.android.util.ABPhone;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.acty.WebViewGoldCoinActy;
import com.ixmerex.yijiashuo.acty.WebViewOneIndianaActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleFindTintActy;
import com.ixmerex.yijiashuo.commonInterface.IDealPic;
import com.ixmerex.yijiashuo.commonInterface.IMzg;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.http.HttpProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地发现中心页面交互信息的处理
 *
 */
public class JavaScriptBridgeFind {
    /**
     * Optional screen callbacks: each stays null until its setter runs, and every method using one
     * skips the call or falls back when it is null.
     */
    private ITitle mITitle;
    private Context mContext;// 上下文
    private WebView mWebView;
    private IDealPic mIDealPic;
    private IMzg iMzg;

    private final String Tag = JavaScriptBridgeFind.class.getSimpleName();

    public void setmITitle(ITitle mITitle) {
        this.mITitle = mITitle;
    }

    public void setmIDealPic(IDealPic mIDealPic) {
        this.mIDealPic = mIDealPic;
    }

    public void setMzg(IMzg mzg) {
        iMzg = mzg;
    }


    public JavaScriptBridgeFind(Context context, WebView mWebView) {
        this.mContext = context;
        this.mWebView = mWebView;
    }

    /**
     * 检查是否需要限制
     */
    @JavascriptInterface
    public void checkNeedLimited(String a, String b, String c) {
        // All three arguments are ignored; the call only forwards to iMzg.mzg(), and nothing
        // happens when no IMzg was set.
        if (this.iMzg != null) iMzg.mzg();
    }

    @JavascriptInterface
    public void checkShow() {
        // Answers by calling the page's own checkShow function, with the current
        // Constants.IS_MZG_TAOBAO_EXIST value concatenated inside single quotes.
        JavaScriptBridge.loadUrl(mContext, mWebView, "javascript:checkShow('" + Constants.IS_MZG_TAOBAO_EXIST + "');");
    }

    /**
     * 获取Token
     */
    @JavascriptInterface
    public String getToken(String a, String b, String c) {
        return HttpProxy.get_token();
    }

    /**
     * 获取标题内容
     *
     * @param title
     */
    @JavascriptInterface
    public void setTitle(String title, String url, String c) {
        if (null != mITitle) {
            mITitle.setPTitle(title);
        } else {
            // Without an ITitle the title travels as an ordered broadcast; the null permission
            // means receivers need no permission to get it.
            Intent broadcast_intent = new Intent("WEBVIEW_FIND_CENTER");
            broadcast_intent.putExtra("WEBVIEW_FIND_CENTER_TITLE", title);// 发现中心标题
            mContext.sendOrderedBroadcast(broadcast_intent, null);
        }
    }

    /**
     * 拨打电话
     *
     * @param tel
     */
    @JavascriptInterface
    public void designerCall(String tel, String url, String c) {
        ABPhone.callDial(mContext, tel);
    }

    /**
     * 淘宝是否可打开
     */
    @JavascriptInterface
    public void canOpenTb(String tb) {
        // Echoes tb back to the page's canOpenTb function, formatted by JavaScriptBridge.jsValue.
        JavaScriptBridge.loadUrl(mContext, mWebView, "javascript:canOpenTb(" + JavaScriptBridge.jsValue(tb) + ");");
    }

    /**
     * 清除选中的标签
     */
    @JavascriptInterface
    public void clearSelectTerm() {
        JavaScriptBridge.loadUrl(mContext, mWebView, "javascript:clearSelectTerm();");
    }

    /**
     * 保存图片方法
     *
     * @param json
     */
    @JavascriptInterface
    public void savePic(String json, String url, String c) {
        //保存图片
        ArrayList<String> list = new ArrayList<>();
        // The delegate is called only after the whole array converts; bad JSON or a missing picArr
        // key throws first, so nothing reaches mIDealPic and the exception is only printed.
        try {
            JSONObject json_object = new JSONObject(json);
            JSONArray picArr = json_object.getJSONArray("picArr");
            for (int i = 0; i < picArr.length(); i++) {
                String picUrl = picArr.getString(i);
                // An entry stored with literal quote characters, such as "a.jpg", is kept as
                // a.jpg; sharePic below keeps entries unchanged.
                picUrl = picUrl.replace("\"", "");
                list.add(picUrl);
            }
            // An empty picArr still makes this call, with an empty list tagged save.
            if (null != mIDealPic) mIDealPic.sharePIc("save", list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片
     *
     * @param json
     */
    @JavascriptInterface
    public void sharePic(String json, String a, String b) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONObject json_object = new JSONObject(json);
            JSONArray picArr = json_object.getJSONArray("picArr");
            for (int i = 0; i < picArr.length(); i++) {
                String picUrl = picArr.getString(i);
                list.add(picUrl);
            }
            // Here the list goes to savePIc tagged share, with entries left as read.
            if (null != mIDealPic) mIDealPic.savePIc("share", list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gotoOneIndaina(String url, String a, String b) {
        // url must be non-null, since contains throws NullPointerException. URLs containing
        // IndianaList open the list activity; all others open WebViewSingleActy under a different
        // extra key.
        if (url.contains("IndianaList")) {
            Intent intent = new Intent(mContext, WebViewOneIndianaActy.class);
            intent.putExtra("WEBVIEW_ONEINDIANA_URL", url);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, WebViewSingleActy.class);
            intent.putExtra("WEBVIEW_ONEINDIANA_NORMAL", url);
            mContext.startActivity(intent);
        }
    }


    /**
     * 跳转到下一个页面
     *
     * @param url
     * @param detailTypeIdUrl
     * @param c
     */
    @JavascriptInterface
    public void goToNextVC(String url, String detailTypeIdUrl, String c) {
        // The intent starts with detailTypeIdUrl and level 1, and the branches below only adjust
        // it; combinations they do not match start nothing.
        Intent intent = new Intent(mContext, WebViewSingleFindTintActy.class);
        intent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL", detailTypeIdUrl);
        intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 1);// 标识为从发现中心到下一个页面的标识
        if (!Utils.isEmpty(detailTypeIdUrl)) {
            // A full https: URL opens as is, raised to level 2 when it names meituDetail or
            // designerDetailVC.
            if (detailTypeIdUrl.contains("https:")) {
                if (detailTypeIdUrl.contains("meituDetail") || detailTypeIdUrl.contains("designerDetailVC"))// 发现中心2级界面
                    intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 2);
                mContext.startActivity(intent);
            } else {
                //如果切换的页面是聚图页面的时候,进行重点连接匹配
                if ("taoTuDetailVC".equals(url)) {
                    // This is reached only when url equals taoTuDetailVC, so url never contains
                    // https and the ternary always picks nextUrl. For detailTypeIdUrl 20 the page
                    // gets pageoff_set=20 with the other filters empty.
                    String nextUrl = "https://www.app-host.example/h5/v1.4.7//img/act/FaXian/meituDetail.html#isDesigner=&pageoff_set=" + detailTypeIdUrl + "&spaceIds=&styleIds=&moldIds=&houseTypeIds=";
                    intent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL", url.contains("https") ? detailTypeIdUrl : nextUrl);
                    intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 2);// 标识为从发现中心到下一个页面的标识
                    mContext.startActivity(intent);
                }
            }
        } else {
            //Home的界面中的聚图更多
            if ("faxianHomeVC".equals(url)) {
                // With no detailTypeIdUrl, only faxianHomeVC navigates, to the fixed home index
                // page at level 1.
                String nextUrl = "https://www.app-host.example/h5/v1.4.7/img/act/FaXian/home_index.html";
                intent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL", nextUrl);
                intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 1);// 标识为从发现中心到下一个页面的标识
                mContext.startActivity(intent);
            }
        }

    }

    /**
     * 重新登录
     *
     * @param url
     * @param a
     * @param b
     */
    @JavascriptInterface
    public void reLogin(String url, String a, String b) {
        ApkUtils.userLogout(mContext);
    }

    @JavascriptInterface
    public void gotoNewPage(String pageInfo, String a, String b) {
        try {
            // The JSON must carry a url string; without it, getString throws and no page opens.
            JSONObject json_object = new JSONObject(pageInfo);
            Intent intent = new Intent(mContext, WebViewGoldCoinActy.class);
            intent.putExtra("WEBVIEW_GOLDCOIN_URL", json_object.getString("url"));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
