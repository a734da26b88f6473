/*
 * Exposes native features to page JavaScript running in a WebView. Most @JavascriptInterface
 * methods start an activity, send a broadcast for the hosting screen, pass parsed JSON to a
 * callback registered through a setter, or run script back in the page. Many choose their behavior
 * by mPageDes, the page label given at construction, so the same call does different things on
 * different screens. Calls arrive on the WebView's bridge thread, so script goes back through
 * loadUrl, which posts to the Activity's UI thread. Page-supplied values reach script only through
 * jsValue, JSONObject.quote or an isJsName check.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixmerex.yijiashuo.acty.CaptureActy;
import com.talterel.android.util.ABPhone;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.DateUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MessageManager;
import com.ixmerex.yijiashuo.acty.ChatActivity;
import com.ixmerex.yijiashuo.acty.CouponDetailActy;
import com.ixmerex.yijiashuo.acty.CouponListActy;
import com.ixmerex.yijiashuo.acty.MobileRechangeActy;
import com.ixmerex.yijiashuo.acty.MyWallertWebViewActy;
import com.ixmerex.yijiashuo.acty.ShowImageActy;
import com.ixmerex.yijiashuo.acty.SpokeManActy;
import com.ixmerex.yijiashuo.acty.SpokeManNewActy;
import com.ixmerex.yijiashuo.acty.StepWebViewActy;
import com.ixmerex.yijiashuo.acty.ThreeDistributionActy;
import com.ixmerex.yijiashuo.acty.UserInfoActy;
import com.ixmerex.yijiashuo.acty.UserLoginActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.acty.WebViewOneIndianaActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleFindTintActy;
import com.ixmerex.yijiashuo.acty.WithdrawalsActy;
import com.ixmerex.yijiashuo.commonInterface.ICoupnShare;
import com.ixmerex.yijiashuo.commonInterface.IGuide;
import com.ixmerex.yijiashuo.commonInterface.IShare;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.commonInterface.IWuFu;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过@JavascriptInterface提供给网页js调用的本地接口类
 * 
 */
public class JavaScriptBridge {
	private final String  Tag=JavaScriptBridge.class.getSimpleName();
	/**
	 * Must be an Activity for any method that runs script, because loadUrl and goBack cast it to
	 * Activity to reach runOnUiThread.
	 */
	private Context mContext;
	private WebView mWebView;
	/**
	 * Screen label compared with equals by many methods, so it must be non-null there; only the
	 * three-argument constructor sets it.
	 */
	private String mPageDes;
	/**
	 * Full form, needed by any method that runs script in the page or branches on the page label.
	 */
	public JavaScriptBridge(Context pContext,WebView pWebView,String pPageDes){
		this.mContext=pContext;
		this.mWebView=pWebView;
		this.mPageDes=pPageDes;
	}
	/**
	 * Leaves mWebView and mPageDes null, so only methods that use neither work with this form, for
	 * example scanQRCode, callTel or mobileRecharge.
	 */
	public JavaScriptBridge(Context pContext){
		mContext=pContext;
	}
	
	//js调用的接口方法运行在JavaBridge线程,WebView只能在主线程操作
	static void loadUrl(Context pContext,final WebView pWebView,final String url){
		((Activity) pContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs after the bridge call has already returned. When one call posts several
				// scripts, they run in the order they were posted.
				pWebView.loadUrl(url);
			}
		});
	}
	
	//页面传入的值拼进脚本时只作字面量:数字和布尔原样,其余按字符串
	static String jsValue(String value){
		// Numbers and true/false go in as bare literals, and everything else as a quoted JSON
		// string. For example "42" gives 42, "abc" gives "abc" with quotes and escapes, and a null
		// reference gives the bare word null.
		return value==null||value.matches("-?[0-9.]+|true|false")?String.valueOf(value):JSONObject.quote(value);
	}
	
	//页面传入的函数名只能是标识符(可用.连接)
	private static boolean isJsName(String name){
		// Accepts word characters, $ and dots, so "app.refresh" passes but "a();b" or null does
		// not. This keeps a page-given name from carrying extra script when it is placed before
		// "(".
		return name!=null&&name.matches("[\\w$.]+");
	}
	
	/**
	 * Optional callbacks set by the host screen. Each stays null until its setter is called, and
	 * the forwarding methods skip a null one, except setTitle, which calls mITitle directly on the
	 * WEBVIEW page.
	 */
	private IShare mIShare;
	private ITitle mITitle;
	private IWuFu mIWuFu;
	private IGuide mIGuide;
	private ICoupnShare mIcoupnShare;
	

	public void setmITitle(ITitle pITitle){
		this.mITitle=pITitle;
	}
	
	public void setmIWuFu(IWuFu pIWuFu){
		this.mIWuFu=pIWuFu;
	}
	
	public void setmIShare(IShare pIShare){
		this.mIShare=pIShare;
	}
	public void setmIGuide(IGuide pIGuide){
		this.mIGuide=pIGuide;
	}
	public void setmIcoupnShare(ICoupnShare pIcoupnShare){
		this.mIcoupnShare=pIcoupnShare;
	}
	
	//隐藏底部tabBar
	@JavascriptInterface
	public void hideBottom(boolean ifHideBottomBar,String extra1,String extra2){
		// Does nothing on the KOULINGPAGE and WEBVIEW pages. Any other page label broadcasts the
		// flag.
		if(!mPageDes.equals("KOULINGPAGE") && !mPageDes.equals("WEBVIEW")){
			Intent intent=new Intent("HIDEBOTTOMBARNOTIFY");
			intent.putExtra("IFHIDEBOTTOMBAR", ifHideBottomBar);
			intent.putExtra("yijiashuo", "yijiashuo");
			mContext.sendBroadcast(intent);
		}
	}
	


	
	//隐藏顶部tabBar
    @JavascriptInterface
	public void hideTop(boolean ifHideTopBar,String extra1,String extra2){
		// Unlike hideBottom, this is broadcast from every page, with no label check.
		Intent intent=new Intent("HIDETOPBARNOTIFY");
		intent.putExtra("IF_HIDE_TOPMBAR", ifHideTopBar);
		mContext.sendBroadcast(intent);
	}
	
	
	//二维码扫描
	@JavascriptInterface
	public void scanQRCode(String extra1,String extra2,String extra3){
		Intent intent=new Intent(mContext,CaptureActy.class);
		intent.putExtra("FONT_PAGE_CAREMA", false);
		mContext.startActivity(intent);
	}
	
	
	
	//打开应用程序的坐标
	@JavascriptInterface
	public void sendLocationInfoToNative(String extra1,String extra2,String extra3){
		// Only calls the page's own function of the same name back on the UI thread. The three
		// arguments are ignored.
		loadUrl(mContext,mWebView,"javascript:sendLocationInfoToNative();");
	}

	//获取token
	@JavascriptInterface
	public String getToken(String extra1,String extra2,String extra3){
		// The return value goes straight back to the calling script, synchronously on the bridge
		// thread.
		return HttpProxy.get_token();
	}
		
	//充值
	@JavascriptInterface
	public void chongzhi(String extra1,String extra2,String extra3){
		Intent intent=new Intent();
		intent.setAction("WEBVIEW_RECHANGE");
		intent.putExtra("mPageDes", mPageDes);
		mContext.sendBroadcast(intent);
	}
	
	@JavascriptInterface
	public void transmit(String transmitContent,String extra1,String extra2){
		Intent intent=new Intent();
		// The KOULINGPAGE screen gets its own action, and every other label shares the webview
		// action.
		intent.setAction(mPageDes.equals("KOULINGPAGE")?"SHARE_DES_KOULING_INFO":"SHARE_DES_WEBVIEW_INFO");
		intent.putExtra("mPageDes", mPageDes);
		// Expects "content?type&&buildid&&third". For example "hi?3&&12&&qr" gives content "hi"
		// and params ["3","12","qr"]. Input with no '?', or with fewer than three parts after it,
		// throws ArrayIndexOutOfBoundsException out of the call and sends nothing.
		String[] contentAndQuery=transmitContent.split("\\?");
		String[] params=contentAndQuery[1].split("&&");
		intent.putExtra("type", params[0]);
		// For type 3 the text before '?' is sent as is, and the third part goes out as the QR
		// extra without decoding.
		if(params[0].equals("3")){
			intent.putExtra("transmitContent",contentAndQuery[0]);
			intent.putExtra("buildid",params[1]);
			intent.putExtra("qrinifo",params[2]);
		}else if(params[0].equals("9")){
			intent.putExtra("buildid",params[1]);
			// For type 9 the third part comes from splitting the whole string, not just the text
			// between the first and second '?'. For "t?9&&12&&a?b" this gives "a?b", where
			// params[2] would be "a".
			intent.putExtra("transmitContent", URLDecoder.decode(transmitContent.split("&&")[2]));
		}else{
			intent.putExtra("buildid", params[1]);
			// For any other type the third part is URL-decoded and becomes the content. The text
			// before '?' is dropped.
			intent.putExtra("transmitContent",URLDecoder.decode(params[2]));
		}
		mContext.sendBroadcast(intent);
	}
	
	//点击大众转发
	@JavascriptInterface
	public void ddzTransmit(String transmitContent,String extra1,String extra2){
		Intent intent=new Intent();
		intent.setAction("SHARE_DES_WEBVIEW_INFO");
		intent.putExtra("mPageDes", mPageDes);
		// Same parsing as transmit, but with no type 9 case, and it always uses the webview action
		// whatever the page label is.
		String[] contentAndQuery=transmitContent.split("\\?");
		String[] params=contentAndQuery[1].split("&&");
		intent.putExtra("type", params[0]);
		if(params[0].equals("3")){
			intent.putExtra("transmitContent",contentAndQuery[0]);
			intent.putExtra("buildid",params[1]);
			intent.putExtra("qrinifo",params[2]);
		}else{
			intent.putExtra("buildid", params[1]);
			intent.putExtra("transmitContent",URLDecoder.decode(params[2]));
		}
		mContext.sendBroadcast(intent);
	}
	
	//图片详情
	@JavascriptInterface
	public void showImage(String url,String extra1,String extra2){
		// WEBVIEW opens the image viewer directly. HomeFragment and WalletFragment broadcast the
		// URL to their screen, and any other label does nothing.
		if(mPageDes.equals("WEBVIEW")){
			Intent intent=new Intent(mContext,ShowImageActy.class);
			intent.putExtra("imageurl",url);
			mContext.startActivity(intent);
		}else{
			Intent intent=new Intent("build_des_image");
			intent.putExtra("imageurl",url);
			if(mPageDes.equals("HomeFragment")){
				mContext.sendBroadcast(intent);
			}else if(mPageDes.equals("WalletFragment")){
				mContext.sendBroadcast(intent);
			}
		}
	}
	

	//电话拨打
	@JavascriptInterface
	public void callTel(String telNumber,String extra1,String extra2){
		ABPhone.callDial(mContext,telNumber);
	}

	@JavascriptInterface
	public void sendMessage(String name,String img,String tel){
		// Returns early when no user info is present. The later calls fetch the user info again
		// rather than reuse this result.
		if(LoginPrensenter.getUserInfomation()==null) return; //游客没有聊天账号
    	Intent intent=new Intent(mContext,ChatActivity.class);
    	// The chat id is "yjs" followed by the given tel, so "123" becomes "yjs123".
    	intent.putExtra("userId", "yjs"+tel);
    	intent.putExtra("nick",name);
    	intent.putExtra("avastar",img);
		intent.putExtra("EXTRA_FINAL_NICK",LoginPrensenter.getUserInfomation().getName());
		intent.putExtra("EXTRA_FINAL_AVASTAR",LoginPrensenter.getUserInfomation().getImageUrl());
		intent.putExtra("emname",LoginPrensenter.getUserInfomation().getHxAccount());
    	mContext.startActivity(intent);
	}
	
	@JavascriptInterface
	public void addSale(String id,String extra1,String extra2){
		Intent intent=new Intent();
		// On any page other than these two the intent is broadcast with no action.
		if(mPageDes.equals("HomeFragment")){
			intent.setAction("add_firend_home_notify");
		}
		if(mPageDes.equals("WalletFragment")){
			intent.setAction("add_frirend_wallet_notify");
		}
		intent.putExtra("add_frirend_id", id);
		mContext.sendBroadcast(intent);
	}
	
	
	@JavascriptInterface
	public void alarmMe(String id,long time,String url){
		System.out.println("alarmMe:"+id);
		System.out.println("alarmMe:"+time);
		// Adds the id to the account's saved comma-separated list unless it is already there, then
		// broadcasts when the alert should fire.
		long currentTime=DateUtils.getMillis(new Date());
		String info=MessageManager.getAlarmInfo(HttpProxy.get_account());
		if(Utils.isEmpty(info)){
			MessageManager.setAlarmInfo(id,HttpProxy.get_account());
		}else{
			//逗号分隔的id列表，按完整id比较
			if(!(","+info+",").contains(","+id+",")){
				// The list is wrapped in commas before the check so only whole ids match. With
				// "112,5" saved, id "12" is not matched and the list becomes "112,5,12".
				info=info+","+id;
				MessageManager.setAlarmInfo(info,HttpProxy.get_account());
			}
		}
		// Fires five minutes (300000 ms) before now plus the given delay. A delay of 3600000 ms
		// gives a time 55 minutes from now.
		long clockTime=currentTime+time-1000*60*5;
		Intent intent =new Intent("alert_tip");
		intent.putExtra("clockTime", clockTime);
		intent.putExtra("extraUrl",url);
		// A non-numeric id throws NumberFormatException here, after the list has already been
		// saved, so no broadcast goes out.
		intent.putExtra("id", Integer.valueOf(id));
		mContext.sendBroadcast(intent);
	}
	
	@JavascriptInterface
	public String getAlarmList(String extra1,String extra2,String extra3){
		String	result="";
		try {
		 // Any failure is logged and the empty string is returned to the page.
		 result=MessageManager.getAlarmInfo(HttpProxy.get_account());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@JavascriptInterface
	public void goBack(String extra1,String extra2,String extra3){
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// canGoBack must be read on the UI thread, which is why the check sits inside the
				// posted Runnable. The page's own YJSay.goBack handles the step, not the WebView's
				// native goBack.
				if(mWebView.canGoBack()){
					mWebView.loadUrl("javascript:YJSay.goBack();");
				}
			}
		});
	}
	
	
	@JavascriptInterface
	public void voteGoback(){
		// Two separate posts that run in this order: first the iframe relay call, then the
		// page-level function.
		loadUrl(mContext,mWebView,"javascript:callVoteIframeFunc('voteGoback');");
		loadUrl(mContext,mWebView,"javascript:voteGoback();");
	}
	
	//给标题赋值
    @JavascriptInterface
	public void setTitle(String title,String extra1,String extra2){
		// Each screen label has its own broadcast action and extra key. WEBVIEW sets the title
		// through mITitle instead, and unknown labels are ignored.
		if(mPageDes.equals("HomeFragment")){
			Intent intent=new Intent("HomeFragment_Title_Nootify");
			intent.putExtra("HomeFragment_Title", title);
			intent.putExtra("mPageDes", mPageDes);
			mContext.sendBroadcast(intent);
		}else if(mPageDes.equals("WalletFragment")){
			Intent intent=new Intent("WalletFragment_Title_Notify");
			intent.putExtra("WalletFragment_Title", title);
			intent.putExtra("mPageDes", mPageDes);
			mContext.sendBroadcast(intent);
		}else if(mPageDes.equals("WEBVIEW")){
			// Throws NullPointerException on a WEBVIEW page unless setmITitle was called first.
			mITitle.setPTitle(title);
		}else if(mPageDes.equals("FINDCENTERFRAGMENT")){
			Intent intent=new Intent("Findcenterfragment_Title_Notify");
			intent.putExtra("FindFragment_Title", title);
			intent.putExtra("mPageDes", mPageDes);
			mContext.sendBroadcast(intent);
		}else if(mPageDes.equals("KOULINGPAGE")){
			Intent intent=new Intent("kouling_Title_Notify");
			intent.putExtra("Kouling_Title", title);
			mContext.sendBroadcast(intent);
		}
	 }
 
    
    //转发
    @JavascriptInterface
    public void zhuanFa(String buildId,String type,String extra1){
    	// Numeric ids stay numbers, so ("12","a") becomes YJSay.zhuanFa(12,"a").
    	loadUrl(mContext,mWebView,"javascript:YJSay.zhuanFa("+jsValue(buildId)+","+jsValue(type)+");");
	}
    
    //大众编组转发接口
    @JavascriptInterface
    public void ddZhuanZFSuccess(){
    	loadUrl(mContext,mWebView,"javascript:YJSay.ddZhuanZFSuccess();");
	}
    
    //编组转发调用js接口
    @JavascriptInterface
	public void  bMzhuanFa(String transfunction){
		// The name is always passed, quoted, to the iframe relay.
		loadUrl(mContext,mWebView,"javascript:callVoteIframeFunc("+JSONObject.quote(transfunction)+");");
		// The direct call runs only when the name is a plain identifier, because it is placed
		// unquoted before "()".
		if(isJsName(transfunction)) loadUrl(mContext,mWebView,"javascript:"+transfunction+"();");
	}

    //钱包页面刷新数据
    @JavascriptInterface
    public void freshWalletPageSomething(){
    	loadUrl(mContext,mWebView,"javascript:refreshWallet();");
    }
    
    //钱包首页刷新数据
  
    @JavascriptInterface
    public void freshWalletHomeSomething(String ifresh){
    	// For example "true" becomes refreshIndex(true), while "yes" becomes refreshIndex("yes").
    	loadUrl(mContext,mWebView,"javascript:refreshIndex("+jsValue(ifresh)+");");
    }
    //销售首页刷新
    @JavascriptInterface
    public void freshHomepageByKouling(){
    	// Same page function as freshHomepageByBaoming, told true here and false there.
    	loadUrl(mContext,mWebView,"javascript:refreshIndex(true);");
    }
    //销售页刷新
    @JavascriptInterface
    public void freshHomepageByBaoming(){
    	loadUrl(mContext,mWebView,"javascript:refreshIndex(false);");
    }
    
    @JavascriptInterface
    public void sendLoaction(){
    	loadUrl(mContext,mWebView,"javascript:sendLocationInfoToNative();");
    }
    
    //通知页面刷新
    
    @JavascriptInterface
    public void refreshIndex(boolean ifFresh,String extra1,String extra2){
    	// Only broadcasts the flag. It does not call the page's refreshIndex function of the same
    	// name.
    	Intent intent=new Intent("FRESH_ACTIVITY_PAGE");
    	intent.putExtra("IFFRESH", ifFresh);
    	mContext.sendBroadcast(intent);
    }
    
    @JavascriptInterface
    public void goToZhuanBa(String extra1,String extra2,String extra3){
    	Intent intent=new Intent(mContext,WebViewActy.class);
    	// The number extra selects the WebViewActy mode. This call uses 8 with no URL, while
    	// changPageToActiveContent and gotoNewPage use 7 with a URL extra.
    	intent.putExtra("NORMAL_WEBVIEW_COSTANT", 8);
    	mContext.startActivity(intent);
    }
    
    //话费充值
    @JavascriptInterface
    public void mobileRecharge(String extra1,String extra2,String extra3){
    	mContext.startActivity(new Intent(mContext,MobileRechangeActy.class));
    }
 
    //打开个人中心
    @JavascriptInterface
    public void goToUserInfo(String extra1,String extra2, String extra3){
    	mContext.startActivity(new Intent(mContext,UserInfoActy.class));
    }
    
    //活动内容html
    @JavascriptInterface
    public void changPageToActiveContent(String url,String extra1,String extra2){
    	Intent intent=new Intent(mContext,WebViewActy.class);
    	intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
    	intent.putExtra("APP_OTHER_NUM_URL", url);
    	mContext.startActivity(intent);
    }
    
    
    //通知提交定位
    
    @JavascriptInterface
    public void setLatAndLng(String longitude,String latitude,String fu){
    	// The three-argument form ignores its values and only asks the host to submit the
    	// position. The two-argument overload pushes coordinates into the page.
    	mContext.sendBroadcast(new Intent("SUBMIT_POSITION_NOTIFY"));
    }
    
    //给app地址定位赋值
    @JavascriptInterface
    public void setLatAndLng(String longitude,String latitude){
    	// The page function receives latitude first, the reverse of this method's parameter order.
    	loadUrl(mContext,mWebView,"javascript:YJSay.setLatAndLng("+jsValue(latitude)+","+jsValue(longitude)+")");
    	loadUrl(mContext,mWebView,"javascript:setLouPanDistance()");
    }
    
    
    //设置位置
    @JavascriptInterface
    public void setLocation(String lanAndLong,String buildNameParam,String addressParam){
    	// The limit of -1 keeps trailing empty parts, so "&" gives ["",""] and "30.5&" gives
    	// ["30.5",""]. Input with no '&' gives one element, and the later [1] access throws on
    	// non-"&" input.
    	String[] lanAndLongArray=lanAndLong.split("&", -1);
    	if(mPageDes.equals("WEBVIEW")){
    		String buildName="";
    		String address="";
    		if(!Utils.isEmpty(buildNameParam)){
    			buildName=buildNameParam;
    		}
    		if(!Utils.isEmpty(addressParam)){
    			address=addressParam;
    		}
	    	// A bare "&" means no coordinates, and then the address and building name are sent
	    	// empty as well.
	    	if(lanAndLong.equals("&")){
				if(mIGuide!=null){
					mIGuide.LocationGuide("", "", "","");
				}
			}else{
				String lan="";
				// Empty or blank parts are turned into "" before they reach the guide callback.
				if(Utils.isEmpty(lanAndLongArray[0])){
					lan="";
				}else{
					lan=lanAndLongArray[0];
				}
				
				String lng="";
				if(Utils.isEmpty(lanAndLongArray[1])){
					lng="";
				}else{
					lng=lanAndLongArray[1];
				}
				if(mIGuide!=null){
					mIGuide.LocationGuide(lan, lng,address,buildName);
				}
			}
    	}else if(mPageDes.equals("WalletFragment")){
    		Intent intent=new Intent("wallet_nav_notify");
    		// The wallet screen receives the two coordinates by broadcast. The building name and
    		// address are not used here.
    		if(lanAndLong.equals("&")){
    			intent.putExtra("home_nav_lantitude", "");
				intent.putExtra("home_nav_longtitude","");
    		}else{
    			intent.putExtra("home_nav_lantitude", Utils.isEmpty(lanAndLongArray[0])?"":lanAndLongArray[0]);
    			intent.putExtra("home_nav_longtitude",Utils.isEmpty(lanAndLongArray[1])?"":lanAndLongArray[1]);
    		}
    		mContext.sendBroadcast(intent);
    	}
    }
    
    /*************************************转发好友**************************************/
    @JavascriptInterface
    public void transmitToYJFriend(String type,String sourceId,String url,String imgs){
    	// Type "7" hands the raw URL to the iframe relay, then reports success to the page. Every
    	// other type calls the page's transmitToYJFriend.
    	if(type.equals("7")){
    		loadUrl(mContext,mWebView,"javascript:callVoteIframeFunc('transmitToYJSFriend',"+JSONObject.quote(url)+");");
			loadUrl(mContext,mWebView,"javascript:zfSuccess();");
    	}else{
    		if(Utils.isEmpty(imgs)){
    			// Decoded twice, so "%2520" becomes "%20" and then a space. Without images the
    			// fourth argument is a one-element array holding an empty string.
    			String decodeUrl=URLDecoder.decode(URLDecoder.decode(url));
    			loadUrl(mContext,mWebView,"javascript:transmitToYJFriend("+jsValue(type)+","+jsValue(sourceId)+","+JSONObject.quote(decodeUrl)+",['']);");
    		}else{
    			// With images the URL is sent empty and the image string is passed quoted as is.
    			loadUrl(mContext,mWebView,"javascript:transmitToYJFriend("+jsValue(type)+","+jsValue(sourceId)+",'',"+JSONObject.quote(imgs)+");");
    		}
    	}
    	
    }
    
    @JavascriptInterface
    public void transmitToYJPersonalForNative(){
    	loadUrl(mContext,mWebView,"javascript:transmitToYJPersonalForNative();");
    }
   /*****************************************引导页**********************************************/
   //HOME_MASKSHOW   获取首页蒙层基本条件
    @JavascriptInterface
    public void isFirst(String params,String extra1,String extra2){
    	System.out.println("isFirst:"+params);
    	if(mPageDes.equals("HomeFragment")){
    		// Each mask key has its own preferences file holding a boolean of the same name. All
    		// three are read before the requested key is chosen.
    		boolean YJ_HOME=mContext.getSharedPreferences("YJ_HOME",Context.MODE_PRIVATE).getBoolean("YJ_HOME",false);
    		boolean detail=mContext.getSharedPreferences("detail",Context.MODE_PRIVATE).getBoolean("detail", false);
    		boolean active=mContext.getSharedPreferences("active",Context.MODE_PRIVATE).getBoolean("active", false);
    		// A key shows its mask only while its flag is false, then sets the flag, so each mask
    		// appears once per install. Unknown keys and labels other than HomeFragment do
    		// nothing.
    		if("YJ_HOME".equals(params)){
    			if(!YJ_HOME){
    				Intent intent=new Intent("HOME_MASKSHOW");
    				intent.putExtra("params", params);
    				mContext.sendBroadcast(intent);
    				SharedPreferences preferences=mContext.getSharedPreferences("YJ_HOME",Context.MODE_PRIVATE);
  				    SharedPreferences.Editor editor=preferences.edit();
  				    editor.putBoolean("YJ_HOME", true);
  				    // commit writes synchronously, so a second call right after this already sees
  				    // true.
  				    editor.commit();
    			}
    		}else if("detail".equals(params)){
    			if(!detail){
    				Intent intent=new Intent("HOME_MASKSHOW");
    				intent.putExtra("params", params);
    				mContext.sendBroadcast(intent);
    				SharedPreferences preferences=mContext.getSharedPreferences("detail",Context.MODE_PRIVATE);
  				    SharedPreferences.Editor editor=preferences.edit();
  				    editor.putBoolean("detail", true);
  				    editor.commit();
    			}
    			
    		}else if("active".equals(params)){
    			if(!active){
    				Intent intent=new Intent("HOME_MASKSHOW");
    				intent.putExtra("params", params);
    				mContext.sendBroadcast(intent);
    				SharedPreferences preferences=mContext.getSharedPreferences("active",Context.MODE_PRIVATE);
  				    SharedPreferences.Editor editor=preferences.edit();
  				    editor.putBoolean("active", true);
  				    editor.commit();
    			}
    		}
    	}
    }
    
    //显示引导文字
    @JavascriptInterface
    public void guideWordsShow(String words){
    	if(mPageDes.equals("HomeFragment")){
    		System.out.println("guideWordsShow:"+words);
			// Only HomeFragment shows guide text. The words are quoted, and the second argument is
			// always true.
			loadUrl(mContext,mWebView,"javascript:guideWords.show("+JSONObject.quote(words)+", true);");
    	}
    }
    
    //蒙层消失
    @JavascriptInterface
    public void maskHidden(String source,String extra1,String extra2){
    	if(mPageDes.equals("HomeFragment")){
    		System.out.println("maskHidden:"+source);
    		mContext.sendBroadcast(new Intent("HOME_MASKHIDDEN"));
		}
    }
    
    
    
    //夺宝详情
    @JavascriptInterface
    public void gotoOneIndaina(String url,String extra1,String extra2){
    	// For this one fixed account a "no data" toast is shown instead of opening the page.
    	if("13800000000".equals(HttpProxy.get_account())){
    		ToastUitls.toastMessage("暂无数据", mContext);
    	}else{
    		Intent intent=new Intent(mContext,WebViewSingleActy.class);
    		intent.putExtra("WEBVIEW_ONEINDIANA_NORMAL", url);
    		mContext.startActivity(intent);
    	}
    }
    
    
    //打开销售广告链接
    @JavascriptInterface
    public void gotoADPage(String url,String extra1,String extra2){
    	// The checks run in this order and the first substring match wins. A URL containing both
    	// "IndianaList" and "StepHouse" opens the first screen, and an unmatched URL falls through
    	// to the plain single page.
    	if(url.contains("IndianaList")){
    		Intent intent=new Intent(mContext,WebViewOneIndianaActy.class);
    		intent.putExtra("WEBVIEW_ONEINDIANA_URL", url);
    		mContext.startActivity(intent);
    	}else if(url.contains("FaXian")){
    		Intent intent=new Intent(mContext,WebViewSingleFindTintActy.class);
    		intent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL", "https://www.app.example/h5/v1.4.7/img/act/FaXian/home_index.html");
    		intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 1);
    		mContext.startActivity(intent);
    	}else if(url.contains("YJ_1jiFenXiaoLian")){
    		Intent intent=new Intent(mContext,WebViewActy.class);
    		intent.putExtra("NORMAL_WEBVIEW_COSTANT", 5);
    		mContext.startActivity(intent);
    	}else if(url.contains("SpokesmanIndex")){ //分销代言人界面
    		// A guest login goes to the login screen instead of the spokesman page.
    		if(Constants.IF_PASSENGER_LOGIN){ //游客登陆
    			mContext.startActivity(new Intent(mContext,UserLoginActy.class));
    		}else{
    			mContext.startActivity(new Intent(mContext,SpokeManActy.class));
    		}
    	}else if(url.contains("OutlineSpokesmanId")){ //高佣代言人界面
    		try {
    			if(Constants.IF_PASSENGER_LOGIN){ //游客登陆
        			ApkUtils.passengerLogin(mContext);
        			// For a guest the URL is saved after the login call is made. The spokesman
        			// page itself is not opened here.
        			MessageManager.saveLoginUrl(url);
        		}else{
        			// Takes the value between "OutlineSpokesmanId=" and the next '&'. For
        			// "...?OutlineSpokesmanId=77&x=1" it stores "77" in a static field read by the
        			// next screen. A URL ending at the marker throws, and the catch below logs it.
        			Constants.SPOKEN_ACTY_ID=url.split("OutlineSpokesmanId=")[1].split("&")[0];
        			mContext.startActivity(new Intent(mContext,SpokeManNewActy.class));
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}else if(url.contains("StepHouse")){ //步数大战
    		Intent intent=new Intent(mContext,StepWebViewActy.class);
    		intent.putExtra("WEBVIEW_ONEINDIANA_URL", url);
    		mContext.startActivity(intent);
    	}else{
    		Intent intent=new Intent(mContext,WebViewSingleActy.class);
    		intent.putExtra("WEBVIEW_ONEINDIANA_NORMAL", url);
    		mContext.startActivity(intent);
    	}
    }
    
    //显示或隐藏扫码按钮
    @JavascriptInterface
    public void showScanBtn(boolean show,String extra1,String extra2){
    	Intent scanBtnDisPlay=new Intent("SCAN_DISPLAY_NOTIFY");
    	scanBtnDisPlay.putExtra("SCAN_DISPLAY_IF",show);
    	mContext.sendBroadcast(scanBtnDisPlay);
    }
    
    //按网页指定的页面跳转
    @JavascriptInterface
    public void goToNextVC(String url,String detailTypeIdUrl,String extra2){
    	Intent intent=new Intent(mContext,WebViewSingleFindTintActy.class);
    	if(!Utils.isEmpty(detailTypeIdUrl)){
    		// A second argument containing "https:" is opened as given in mode 1.
    		if(detailTypeIdUrl.contains("https:")){
    			intent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL",detailTypeIdUrl);
    			intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 1);
    			// Detail pages found by these substrings use mode 2, which replaces the 1 set just
    			// above.
    			if(detailTypeIdUrl.contains("meituDetail") || detailTypeIdUrl.contains("designerDetailVC")){
    				intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 2);
    			}
        		mContext.startActivity(intent);
    		}else{
    			// Without "https:" the second argument is treated as a value placed into a fixed
    			// page URL, and only for the "taoTuDetailVC" name. Any other name does nothing.
    			if("taoTuDetailVC".equals(url)){
    				Intent intent_taotu=new Intent(mContext,WebViewSingleFindTintActy.class);
    				intent_taotu.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL","https://www.app.example/h5/v1.4.7//img/act/FaXian/meituDetail.html#isDesigner=&pageoff_set="+detailTypeIdUrl+"&spaceIds=&styleIds=&moldIds=&houseTypeIds=");
    				intent_taotu.putExtra("APP_NEW_FIND_CENTER_VALUE", 2);
    				mContext.startActivity(intent_taotu);
    			}
    		}
    	}else{
    		// With an empty second argument, only "faxianHomeVC" opens a page.
    		if("faxianHomeVC".equals(url)){
    			intent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL","https://www.app.example/h5/v1.4.7/img/act/FaXian/home_index.html");
            	intent.putExtra("APP_NEW_FIND_CENTER_VALUE", 1);
            	mContext.startActivity(intent);
    		}
    	}
    	
    }
    
    
    //导航
    @JavascriptInterface
    public void guideFunction(String guideInfo,String extra1,String extra2){
    	System.out.println(guideInfo);
    	try {
			JSONObject object=new JSONObject(guideInfo);
			// A non-numeric coordinate throws NumberFormatException, which the JSONException
			// handler below does not catch.
			double lan=Double.valueOf(object.getString("latitude"));
			double lng=Double.valueOf(object.getString("longitude"));
			String address=object.getString("salesAddress");
			System.out.println("纬度:"+lan);
			System.out.println("经度:"+lng);
			System.out.println("地址:"+address);
			if(mIGuide!=null){
				mIGuide.IGuide(lan, lng,address);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Per-bridge key/value store kept only in memory. It is lost when this object goes away and is
     * not shared with other bridges.
     */
    private Map<String,String> nativeStorage=new HashMap<String,String>();
    @JavascriptInterface
    public void nativeStorageSetItem(String activeUrl,String url,String extra2){
    	 nativeStorage.put(activeUrl, url);
    }
    
    @JavascriptInterface
    public String nativeStorageGetItem(String activeUrl,String funcName,String extra2){
   	 // An unknown key returns null. The second and third arguments are ignored.
   	 return nativeStorage.get(activeUrl);
    }
    
    @JavascriptInterface
    public void pageLoadShareYes(){
    	Intent intent=new Intent("CAPTURE_PRE_WEBVIEW");
    	mContext.sendBroadcast(intent);
    }
    
    //步数大战上传步数
    @JavascriptInterface
    public void uploadStep(String extra1,String extra2,String extra3){
    	mContext.sendBroadcast(new Intent("STEP_UPLOAD_NOTIFY"));
    }
    
    
    @JavascriptInterface
    public void changeBg(String extra1,String extra2,String extra3){
    	mContext.sendBroadcast(new Intent("STEP_UPLOAD_BG"));
    }
    
    //改变步数背景
    @JavascriptInterface
    public void changeStepBg(String url){
    	loadUrl(mContext,mWebView,"javascript:changeStepBg("+JSONObject.quote(url)+");");
    }
    
    @JavascriptInterface
    public void getInfoDetail(String todayStep){
    	loadUrl(mContext,mWebView,"javascript:getInfoDetail("+JSONObject.quote(todayStep)+");");
    }
    
    //步数分享
    @JavascriptInterface
    public void shareStep(String url,String extra1,String extra2){
    	Intent intent_share=new Intent("STEP_NOTIFY");
    	intent_share.putExtra("STEP_NOTIFY_URL", url);
    	mContext.sendBroadcast(intent_share);
    }
    
    //跳转到步数大战页面
    @JavascriptInterface
    public void gotoStepPage(String url,String extra1,String extra2){
    	Intent intent=new Intent(mContext,StepWebViewActy.class);
    	intent.putExtra("WEBVIEW_ONEINDIANA_URL", url);
    	mContext.startActivity(intent);
    }
    
    //步数大战跳转父页面显示右上角按钮
    @JavascriptInterface
    public void showRightTopBtn(String types,String extra1,String extra2){
    	Intent intent=new Intent("STEP_PAGE_RIGHT");
    	try {
    		// Both "text" and "funcName" must be present. If either is missing, nothing is
    		// broadcast and the exception is logged.
    		JSONObject jsonObject=new JSONObject(types);
			intent.putExtra("STEP_PAGE_RIGHT_TITLE", jsonObject.getString("text"));
			intent.putExtra("STEP_PAGE_RIGHT_CONTENT", jsonObject.getString("funcName"));
			mContext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    //卡券页面，红包显示右上角按钮分享
    @JavascriptInterface
    public void CardShareRightTopBtn(String json,String extra1,String extra2){
    	try {
    		// Invalid JSON is logged and the callback is not called. A valid object is handed over
    		// whole, and the callback decides what to read from it.
    		JSONObject jsonObject=new JSONObject(json);
    		if(mIcoupnShare!=null){
				mIcoupnShare.coupnShare(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    //隐藏右上角按钮
    @JavascriptInterface
    public void hideRightTopBtn(String extra1,String extra2,String extra3){
    	Intent intent=new Intent("SHOW_PAGE_RIGHT_BTN");
    	mContext.sendBroadcast(intent);
    }
    
    //钱包中心
    @JavascriptInterface
   public void goToWollet(String extra1,String extra2,String extra3){
   	Intent intent_wallert=new Intent(mContext,MyWallertWebViewActy.class);
   	mContext.startActivity(intent_wallert);
   }
    
   //退出到登录接口
   @JavascriptInterface
   public void reLogin(String extra1,String extra2,String extra3){
	   ApkUtils.userLogout(mContext);
   }
   
   //到登录接口
   @JavascriptInterface
   public void login(String extra1,String extra2,String extra3){
	   ApkUtils.passengerLogin(mContext);
   }
   
   //获取网络类型
   @JavascriptInterface
   public void getConnectionType(String extra1,String extra2,String extra3){
	   //给详情页面通知
	   String networkValue=NetworkUtils.getCurrentNetworkType(mContext);
	   // The result is broadcast to the detail screen rather than returned to the caller.
	   // setConnectionType is how a value reaches the page.
	   Intent intent=new Intent("BUILD_DETEAIL_NETWORK_NOTIFY");
	   intent.putExtra("BUILD_DETEAIL_NETWORK_VALUE", networkValue);
	   mContext.sendBroadcast(intent);
   }
   
   @JavascriptInterface
   public void setConnectionType(String networkValue){
	   // Pushes the network value into the page as a quoted string.
	   loadUrl(mContext,mWebView,"javascript:YJSay.setConnectionType("+JSONObject.quote(networkValue)+");");
   }
   
   //实名认证结束后返回上一页
   @JavascriptInterface
   public void backToPreWebview(String json,String extra1,String extra2){
	   try {
		// The three broadcasts are sent in order: status, page refresh, then finish. A missing
		// "status" throws before any of them is sent.
		JSONObject jsonObject=new JSONObject(json);
		Intent shiminIntent=new Intent("SHIMING_RENZHENG_NOTIFY");
		shiminIntent.putExtra("SHIMING_RENZHENG_NOTIFY_VALUE", jsonObject.getString("status"));
		mContext.sendBroadcast(shiminIntent);
		Intent freshPage=new Intent("FRESH_WEBVIEWSINGLE_PAGE");
		mContext.sendBroadcast(freshPage);
		Intent finishRenzhengWebview=new Intent("FINISH_WEBVIEW_BY_RENZHEGN");
		mContext.sendBroadcast(finishRenzhengWebview);
	   } catch (Exception e) {
		e.printStackTrace();
	   }
   }
   
   //卡券页面
   @JavascriptInterface
   public void gotoCouponPage(String json,String extra1,String extra2){
	   try {
		JSONObject jsonObject=new JSONObject(json);
		// The ids reach the detail screen through static fields, not intent extras. If "buildId"
		// is missing, COUPON_ID has already been overwritten but no screen opens.
		Constants.COUPON_ID=jsonObject.getString("id");
		Constants.COUPON_BUILD=jsonObject.getString("buildId");
		Intent intent=new Intent(mContext,CouponDetailActy.class);
		mContext.startActivity(intent);
	   } catch (Exception e) {
		e.printStackTrace();
	   }
   }
   
   //新版社交分享
   @JavascriptInterface
   public void newTransmit(String json,String extra1,String extra2){
	   try {
		// Passes the parsed object to the optional callback. Bad JSON is logged and nothing else
		// happens.
		JSONObject jsonObject=new JSONObject(json);
		if(mIWuFu!=null){
			mIWuFu.setWuFuShare(jsonObject);
		}
	   } catch (Exception e) {
		e.printStackTrace();
	   }
   }
   
   //调起拍照
   @JavascriptInterface
   public void takePicture(String qrInfo,String extra1,String extra2){
	   // Without a registered callback the QR info is dropped.
	   if(mIWuFu!=null){
		   mIWuFu.setWuFuScan(qrInfo);
		}
   }
   
  
   //回调网页js函数
   @JavascriptInterface
   public void callback(String funcName,String type){
	   // Runs funcName with type as its single quoted argument, and only when the name passes
	   // isJsName.
	   if(isJsName(funcName)) loadUrl(mContext,mWebView,"javascript:"+funcName+"("+JSONObject.quote(type)+");");
   }
   
   //调取分享
   @JavascriptInterface
   public void transmitNew(String json){
	   try {
		   JSONObject jsonObject=new JSONObject(json);
		   if(mIShare!=null){
			   mIShare.share(jsonObject);
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }
   
   
   @JavascriptInterface
   public void zhuanFaBack(String buildId,String type,String callbackName){
	   // Same name check as callback. Numeric ids go in as numbers, so ("12","1","done") becomes
	   // done(12,1).
	   if(isJsName(callbackName)) loadUrl(mContext,mWebView,"javascript:"+callbackName+"("+jsValue(buildId)+","+jsValue(type)+");");
   }
   
   
   //跳转新的业务页面
   @JavascriptInterface
   public void gotoNewPage(String pageInfo,String extra1,String extra2){
	   try {
			// Needs both "url" and "name" in the JSON. If either is missing, the exception is
			// logged and no page opens.
			JSONObject json=new JSONObject(pageInfo);
			Intent intent=new Intent(mContext,WebViewActy.class);
	    	intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
	    	intent.putExtra("APP_OTHER_NUM_URL", json.getString("url"));
	    	intent.putExtra("APP_OTHER_NUM_URL_TITLE", json.getString("name"));
	    	mContext.startActivity(intent);
		} catch (Exception e) {
		 e.printStackTrace();
	   }
   }
   
   //跳转新的业务页面
   @JavascriptInterface
   public void gotoNewPage(String pageInfo){
	   // One-argument form with the same body, so pages can call either arity.
	   try {
			JSONObject json=new JSONObject(pageInfo);
			Intent intent=new Intent(mContext,WebViewActy.class);
	    	intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
	    	intent.putExtra("APP_OTHER_NUM_URL", json.getString("url"));
	    	intent.putExtra("APP_OTHER_NUM_URL_TITLE", json.getString("name"));
	    	mContext.startActivity(intent);
		} catch (Exception e) {
		 e.printStackTrace();
	   }
   }
   
   //提现页面
   @JavascriptInterface
   public void gotoAdvance(String activeUrl, String url, String funcName){
	   // Opens withdrawals only with a network connection and a loaded user. In every other case
	   // it does nothing, without notice.
	   if(NetworkUtils.isNetworkConnected(mContext)){
	    	if(LoginPrensenter.getUserInfomation()!=null){
	    		    mContext.startActivity(new Intent(mContext,WithdrawalsActy.class));
	    	}
	   }
   }
   
   
   //打开分销收益
   @JavascriptInterface
   public void gotoRNDistributionPage(String activeUrl,String url,String funcName){
	   // Gated on the network test helper. The three arguments are ignored.
	   if(NetworkUtils.testNetworkStatus(mContext)){
		   mContext.startActivity(new Intent(mContext,ThreeDistributionActy.class));
	   }
    	
   }
   
   
   //新人注册到卡券页面
   @JavascriptInterface
   public void gotoRNCPPacketPage(String url){
	   // Opens the coupon list behind the same network test. The URL argument is ignored.
	   if(NetworkUtils.testNetworkStatus(mContext)){
	    		mContext.startActivity(new Intent(mContext,CouponListActy.class));
	   }
   }
}
