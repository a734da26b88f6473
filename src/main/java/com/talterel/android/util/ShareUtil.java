/*
 * Turns a JSON share description into a share action. setShareContent and setShareDYRContent read
 * and URL-decode "transImgUrl" and fetch that image on an AsyncTask. On the main thread,
 * doShareContent or doShareDYRContent then builds a ShareContentWebpage and a ShareManager. It
 * then either posts to an Umeng platform through the ShareUtil passed in, or copies text and opens
 * com.tencent.mm. The two paths differ in the key that picks the action, "name" or "type", and in
 * the parameters given to ShareManager.
 */
package com.talterel.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IShareBack;
import com.ixmerex.yijiashuo.wxapi.ShareContent;
import com.ixmerex.yijiashuo.wxapi.ShareContentPic;
import com.ixmerex.yijiashuo.wxapi.ShareContentWebpage;
import com.ixmerex.yijiashuo.wxapi.ShareManager;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ShareUtil {
	 /**
	  * The Umeng service for the "com.umeng.share" descriptor; the constructor turns its toasts
	  * off.
	  */
	 private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share"); 
	 private ShareManager shareManager;
	 private ShareContentWebpage content;
	 /**
	  * Each path keeps its own thumbnail field, held until that path's next share recycles it.
	  */
	 private Bitmap thumbBitmap,thumbDYRBitmap;
	 private ShareContent postContent;
	 private IShareBack mIshareBack;
     /**
      * Handed to ShareManager only by the type-keyed path, and only when set.
      */
     private CallBackFunction function;
	 public ShareUtil(){
		 mController.getConfig().closeToast();
	 }

    public void setCallBackFunction(CallBackFunction function){
        this.function = function;
    }

	/**
	 * Posts to the given platform through mController; both listener callbacks are empty, so no
	 * result reaches the caller here.
	 */
	private void performShare(final Context context,SHARE_MEDIA platform) {
		 mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
					}
				});
	}
	
	public void setmIshareBack(IShareBack ishareBack){
		mIshareBack = ishareBack;
	}
	
	public void weChat(final Context context){
		performShare(context,SHARE_MEDIA.WEIXIN);
	}
	
	public void weChatCircle(	final Context context){
		performShare(context,SHARE_MEDIA.WEIXIN_CIRCLE);
	}
	/**
	 * Builds picture content and a ShareManager tagged "POST_WEBVIEW" with the given back
	 * parameters; this method starts no share itself.
	 */
	public void setPostImage(Bitmap bitmap,Context context,String buildId,
			String type,String transSuccess ){
		postContent = new ShareContentPic(bitmap);
		shareManager = new ShareManager(context, postContent);
		shareManager.setShareBackParams(buildId,type,transSuccess);
		shareManager.setWhichPage("POST_WEBVIEW");
	}
	
	/**
	 * The shareUtil argument, not necessarily this instance, later receives the weChat or
	 * weChatCircle call. Must run on the main thread, as AsyncTask.execute requires.
	 */
	public void setShareContent(JSONObject shareObject,Context context,final ShareUtil shareUtil){
		String transImgUrl = "";
		try {
			transImgUrl = shareObject.getString("transImgUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The one-argument decode uses the platform default charset; for example "a%2Fb%20c"
		// becomes "a/b c".
		transImgUrl = URLDecoder.decode(transImgUrl);
		new DownThumbBitmap(transImgUrl,shareObject,context,shareUtil).execute();

	}
	public void setShareDYRContent(JSONObject shareObject,Context context,final ShareUtil shareUtil){
		String transImgUrl = "";
		try {
			transImgUrl = shareObject.getString("transImgUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		transImgUrl = URLDecoder.decode(transImgUrl);
		new DownDYRThumbBitmap(transImgUrl,shareObject,context,shareUtil).execute();
		
	}
	
	/**
	 * Downloads the thumbnail and then hands it to doShareContent on the main thread.
	 * doInBackground returns null on every path, so the share step runs even when the download
	 * throws. bitmap is then null and the app logo is used instead.
	 */
	private class DownThumbBitmap extends AsyncTask<Void, Void, Exception>{
		private String transImgUrl;
		private Bitmap bitmap;
		private Context context;
		private JSONObject jsonObject;
		private ShareUtil shareUtil;
		public DownThumbBitmap(String transImgUrl,JSONObject jsonObject,
				Context context,ShareUtil shareUtil){
			this.transImgUrl = transImgUrl;
			this.jsonObject = jsonObject;
			this.shareUtil = shareUtil;
			this.context = context;
		}
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				bitmap = FileUtils.getbitmap(transImgUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if(result == null){
				doShareContent(jsonObject, context, shareUtil,bitmap);
			}
		}
		
	}
	/**
	 * Same download flow as DownThumbBitmap, ending in doShareDYRContent.
	 */
	private class DownDYRThumbBitmap extends AsyncTask<Void, Void, Exception>{
		private String transImgUrl;
		private Bitmap bitmap;
		private Context context;
		private JSONObject jsonObject;
		private ShareUtil shareUtil;
		public DownDYRThumbBitmap(String transImgUrl,JSONObject jsonObject,
				Context context,ShareUtil shareUtil){
			this.transImgUrl = transImgUrl;
			this.jsonObject = jsonObject;
			this.shareUtil = shareUtil;
			this.context = context;
		}
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				bitmap = FileUtils.getbitmap(transImgUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if(result == null){
					doShareDYRContent(jsonObject, context, shareUtil,bitmap);
			}
		}
		
	}
	/**
	 * Chooses the action from the "type" value: "2" and "3" post to the two platforms through
	 * shareUtil, and "1" copies "transComment" and opens com.tencent.mm.
	 */
	private void doShareDYRContent(JSONObject shareObject,
			Context context,final ShareUtil shareUtil,Bitmap bitmap){
		// Frees the pixel memory of the previous thumbnail on this path before the new one takes
		// the field.
		if(thumbDYRBitmap!= null && !thumbDYRBitmap.isRecycled()){
			thumbDYRBitmap.recycle();
			thumbDYRBitmap = null;
		}
		System.gc();
		thumbDYRBitmap = bitmap;
		if(thumbDYRBitmap == null){
			thumbDYRBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.yjs_build_logo_icon);
		}
		String transTitle = "";
		String transDesc = "";
		String transUrl = "";
		String type = "";
		// All four keys share one try, so a missing key leaves it and every later one empty. For
		// example, without "transDesc", transUrl and type stay "" and no platform is chosen.
		try {
			transTitle = shareObject.getString("transTitle");
			transDesc = shareObject.getString("transDesc");
			transUrl = shareObject.getString("transUrl");
			type = shareObject.getString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		content = new ShareContentWebpage(transTitle, transDesc,	transUrl, thumbDYRBitmap);
		
		shareManager = new ShareManager(context, content);
        if(function!= null){
            shareManager.setCallBackFunction(function);
        }
		if("2".equals(type)){
			if(shareUtil != null){
				shareUtil.weChatCircle(context);
			}
		}
		
		if("3".equals(type)){
			if(shareUtil != null){
				shareUtil.weChat(context);
			}
		}
		String transComment = "";
		try {
			// Reading "type" again on its own lets the "1" case work even when an earlier key was
			// missing; a missing "transComment" then only leaves the copied text empty.
			type = shareObject.getString("type");
			transComment = shareObject.getString("transComment");
		} catch (Exception e) {
		}
		if("1".equals(type)){
			ClipBoardUtil.copy(transComment, context);
			if(shareManager != null){
				shareManager = null;
			}
			// Without the package a short toast is shown; otherwise its LauncherUI activity is
			// started. FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
			if(!ApkUtils.isInstallByread("com.tencent.mm")){
				Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				ComponentName comp = ApkUtils.getComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(comp);
				context.startActivity(intent);
			}
		}
		
	}
	/**
	 * Handles the thumbnail as doShareDYRContent does, but picks the action by exact match of
	 * "name". The ShareManager also receives activeId, type, transSuccess, the "WEBVIEW" marker
	 * and mIshareBack.
	 */
	private void doShareContent(JSONObject shareObject,Context context,final ShareUtil shareUtil,Bitmap bitmap){
		if(thumbBitmap!= null && !thumbBitmap.isRecycled()){
			thumbBitmap.recycle();
			thumbBitmap = null;
		}
		System.gc();
		thumbBitmap = bitmap;
		if(thumbBitmap == null){
			thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.yjs_build_logo_icon);
		}
		String transTitle = "";
		String transDesc = "";
		String transUrl = "";
		String name = "";
		String type = "-1";
		String activeId = "";
		String transComment = "";
		String transSuccess = "";
		// One try covers seven reads, so a missing key empties all later ones: without "name", no
		// action runs. "buildId" is only read as a check, and when it is absent, transComment and
		// transSuccess stay empty.
		try {
			
			transTitle = shareObject.getString("transTitle");
			transDesc = shareObject.getString("transDesc");
			transUrl = shareObject.getString("transUrl");
			name = shareObject.getString("name");
			shareObject.getString("buildId");
			transComment = shareObject.getString("transComment");
			transSuccess = shareObject.getString("transSuccess");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Read on its own, so type keeps "-1" only when "type" itself is absent.
			type = shareObject.getString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// activeId is optional; a missing key leaves it "" without a stack trace.
			activeId = shareObject.getString("activeId");
		} catch (Exception e) {
		}
		content = new ShareContentWebpage(transTitle, transDesc,	transUrl, thumbBitmap);
		shareManager = new ShareManager(context, content);
		shareManager.setShareBackParams(activeId,type,transSuccess);
		shareManager.setWhichPage("WEBVIEW");
		shareManager.setmIShareBack(mIshareBack);
		// Any other name leaves the ShareManager built but starts no share.
		if("微信朋友圈".equals(name)){
			if(shareUtil != null){
				shareUtil.weChatCircle(context);
			}
		}
		
		if("微信好友".equals(name)){
			if(shareUtil != null){
				shareUtil.weChat(context);
			}
		}
		// Copies transComment to the clipboard and drops the ShareManager before opening
		// com.tencent.mm as in the other path.
		if("口令赚钱".equals(name)){
			ClipBoardUtil.copy(transComment, context);
			if(shareManager != null){
				shareManager = null;
			}
			if(!ApkUtils.isInstallByread("com.tencent.mm")){
				Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				ComponentName comp = ApkUtils.getComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(comp);
				context.startActivity(intent);
			}

		}
	}
	
}
