/*
 * Shows the home-screen activity popup, plus the follow-a-building and red-packet dialogs.
 * getActyDialogInfo asks ActyDialogPrensenter for popup data, which returns through backDialogMsg
 * to build the popup and route its tap. redpocketForBuild parses a shared string into a confirm
 * dialog whose OK hands off to PublicPresenter. The IPublicSecurity callbacks then open the closed
 * and opened red-packet dialogs, whose buttons all go through onClick.
 */
package com.ixmerex.yijiashuo.actyDailog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.OkCancelDialog;
import com.talterel.android.widget.RedPockerInDialog;
import com.talterel.android.widget.RedPockerOutDialog;
import com.talterel.android.widget.RoundCornerImageView;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MessageManager;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.acty.SpokeManActy;
import com.ixmerex.yijiashuo.acty.SpokeManNewActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.acty.WebViewOneIndianaActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleFindTintActy;
import com.ixmerex.yijiashuo.publicData.IPublicSecurity;
import com.ixmerex.yijiashuo.publicData.PublicPresenter;

import org.json.JSONObject;

public class HomeDialog implements IDialog, IPublicSecurity, OnClickListener{
	
	private ActyDialogPrensenter actyDialogPrensenter;
	private Context mContext;
	private SelfDialogBuilder actyDialog;
	
	private PublicPresenter publicPresenter;
	
	private String hongbaokey;
	private String hongbaoId;
	
	/**
	 * Read when the image is tapped, not when the listener is built, so it holds whatever
	 * backDialogMsg last parsed; while empty, a tap does nothing.
	 */
	private String linkUrl = "";
	
	public HomeDialog(Context mContext){
		this.mContext = mContext;
	}
	
	public void getActyDialogInfo(){
		if (!Constants.CLICK_HOME_DIALOG) {//用于判断，是否是点击弹出框进入相应界面的，若是，则此时弹出框不需要再弹出
			actyDialogPrensenter = new ActyDialogPrensenter(mContext, this);
			actyDialogPrensenter.getNeedPopups(ApkUtils.getDevId());
		}else {
			// The flag suppresses exactly one fetch: it is cleared here, so the next call requests
			// the popup again.
			Constants.CLICK_HOME_DIALOG = false;
		}
	}
	
	@Override
	public void backDialogMsg(JSONObject jsonObject) {
		String picture = "";
		if(mContext!=null){
			actyDialog = new SelfDialogBuilder(mContext);
			actyDialog.setLayoutId(R.layout.yjs_home_activity_dialog);
			actyDialog.setOnClickListener(R.id.goto_activity_detail, new OnClickListener() {
				@Override
				public void onClick(View v) {
						
					// Checks run in order: a "FaXian" link opens the fixed discovery page with no
					// login check; otherwise, with the passenger-login flag set, login starts and
					// the link is saved; otherwise the first of IndianaList, SpokesmanIndex or
					// OutlineSpokesmanId found picks the screen, and any other link opens in the
					// general web view.
					if(!Utils.isEmpty(linkUrl)){
					  if(linkUrl.contains("FaXian")){
					      Intent findIntent=new Intent(mContext,WebViewSingleFindTintActy.class);
					      findIntent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL","https://www.service-host.example/h5/v1.4.7/img/act/FaXian/home_index.html");
					      findIntent.putExtra("APP_NEW_FIND_CENTER_VALUE",1);
              mContext.startActivity(findIntent);
            }else{ //若没登录，则跳转至登录
              if(Constants.IF_PASSENGER_LOGIN) {//都需要登陆
                ApkUtils.passengerLogin(mContext);
                MessageManager.saveLoginUrl(linkUrl);
              }else{
                if(linkUrl.contains("IndianaList")){//发现一元夺宝需要登陆，不需要判断
                  Intent indianaIntent=new Intent(mContext,WebViewOneIndianaActy.class);
                  indianaIntent.putExtra("WEBVIEW_ONEINDIANA_URL",linkUrl);
                  mContext.startActivity(indianaIntent);
                }else if(linkUrl.contains("SpokesmanIndex")){
                  mContext.startActivity(new Intent(mContext, SpokeManActy.class));
                }else if(linkUrl.contains("OutlineSpokesmanId")){
                  try {
                    // Takes the text after the marker up to the next "&", e.g.
                    // "...?OutlineSpokesmanId=42&from=ad" gives "42". With nothing after it, index 1
                    // throws, the catch only logs, and nothing opens.
                    Constants.SPOKEN_ACTY_ID = linkUrl.split("OutlineSpokesmanId=")[1].split("&")[0];
                    mContext.startActivity(new Intent(mContext, SpokeManNewActy.class));
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                }else{//跳转web动态加载
                  Intent intent = new Intent(mContext,WebViewActy.class);
                  intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
                  intent.putExtra("APP_OTHER_NUM_URL", linkUrl);
                  mContext.startActivity(intent);
                }
              }
            }
					}
				}
			});
			
			actyDialog.setOnClickListener(R.id.cancle, new OnClickListener() {
				@Override
				public void onClick(View v) {
					actyDialog.getDialog().dismiss();
				}
			});
			
			// A null reply or a missing needPopups leaves this false and nothing is shown; if
			// needPopups is true but PopupConfig is absent, the dialog still shows with an empty
			// picture address and the previous linkUrl.
			boolean isPopups = false;
			try {
				isPopups = jsonObject.getBoolean("needPopups");
				linkUrl = jsonObject.getJSONObject("PopupConfig").getString("link");
				picture = jsonObject.getJSONObject("PopupConfig").getString("picture");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(isPopups){
				actyDialog.show();
				
				// The same view id wired to the link listener is looked up here to round its
				// corners and load the picture.
				RoundCornerImageView cornerImageView = (RoundCornerImageView) actyDialog.getDialog().findViewById(R.id.goto_activity_detail);
				cornerImageView.setRectAdius(20.0F);
				ImageCache.displayImage(picture, cornerImageView,
						R.mipmap.yjs_attention_build_cover);
			}
		}
	}
	
	/**
	 * 关注楼盘
	 */
	public void redpocketForBuild(String buildContent){
		// A new presenter per call; the open-packet branch of onClick later uses whichever
		// instance was stored last.
		publicPresenter = new PublicPresenter(mContext, this);
		try {
			// Only the text between the first and second "=" is used, split on "&"; index 0 is
			// skipped and indexes 1 to 5 must exist. For "x=a&k&7&Lin&Wei&9" this gives key "k",
			// building "7", name "Lin", account "Wei", id "9". A shorter list throws, the catch
			// only logs, and no dialog appears.
			String[] buildArray = buildContent.split("=")[1].split("&");
			
			final String securityKey = buildArray[1];
			final String buildId = buildArray[2];
			final String buildName = buildArray[3];
			String accountName = buildArray[4];
			final String accountIdOrMangerId = buildArray[5];
			
			final OkCancelDialog inputDialog = new OkCancelDialog(mContext);
			inputDialog.setMessage(accountName+"用户:向您推荐了"+buildName+"楼盘\n是否关注该楼盘");
			inputDialog.setOkButtonText("关注楼盘");
			inputDialog.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {

				@Override
				public void onOKClicked() {
						// Exactly one of the third and fifth arguments carries the id and the
						// other is "0": with an empty key the id goes third, otherwise fifth.
						publicPresenter.attentionBuild(buildId, securityKey, 
								Utils.isEmpty(securityKey)?accountIdOrMangerId:"0", ApkUtils.getDevId(), 
								Utils.isEmpty(securityKey)?"0":accountIdOrMangerId);
				}
			});
			inputDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getSecurity(String securityKey) {
		
	}

	@Override
	public void refreshAttentionBuild(String hongbaokey, String hongbaoId) {
		// After a successful follow the home page is told to refresh; then either the packet is
		// offered or, with no key, the wallet page refreshes.
		ToastUitls.toastMessage("关注OK！", mContext);
		mContext.sendBroadcast(new Intent("FRESH_HOME_PAGE"));
		if (!Utils.isEmpty(hongbaokey)) {
			//开红包
			this.hongbaokey = hongbaokey;
			this.hongbaoId = hongbaoId;
			inDialog = new RedPockerInDialog(mContext);
			inDialog.setOnClickListener(R.id.red_pocket_in, this);
			inDialog.setOnClickListener(R.id.red_pocket_in_dis, this);
			inDialog.show();
		}else {//为空，则处理页面加载
			mContext.sendBroadcast(new Intent("fresh_home_wallet_page"));
		}
	}

	@Override
	public void hongbaoInfo(String hongbao) {
		// Every button of the opened-packet dialog routes to onClick below.
		outDialog = new RedPockerOutDialog(mContext, hongbao);
		outDialog.setOnClickListener(R.id.red_pocket_out_dis, this);
		outDialog.setOnClickListener(R.id.red_pocket_share, this);
		outDialog.setOnClickListener(R.id.red_pocket_rechange, this);
		outDialog.setOnClickListener(R.id.red_pocket_one_indiana, this);
		outDialog.setOnClickListener(R.id.red_pocket_luck, this);
		outDialog.show();
	}

	/**
	 * Null until refreshAttentionBuild or hongbaoInfo first shows them, so onClick checks before
	 * dismissing.
	 */
	private RedPockerInDialog inDialog;
	private RedPockerOutDialog outDialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.red_pocket_in://开红包
			if (inDialog != null) {
				inDialog.disMiss();
			}
			// Relies on the key and id saved by refreshAttentionBuild and the presenter created in
			// redpocketForBuild.
			publicPresenter.openRedPocket(hongbaokey, hongbaoId);
			break;
		case R.id.red_pocket_in_dis://不开红包
			if (inDialog != null) {
				inDialog.disMiss();
			}
			mContext.sendBroadcast(new Intent("fresh_home_wallet_page"));
			break;
		// Share, like the one-yuan and shake-count buttons below, only closes the dialog.
		case R.id.red_pocket_share://分享
			if (outDialog != null) {
				outDialog.disMiss();
			}
			
			break;
		case R.id.red_pocket_rechange://充值
			if (outDialog != null) {
				outDialog.disMiss();
			}
			mContext.sendBroadcast(new Intent("JUMP_TO_MAKEIT"));
			mContext.sendBroadcast(new Intent("fresh_home_wallet_page"));
			
			break;
		case R.id.red_pocket_one_indiana://一元夺宝
			if (outDialog != null) {
				outDialog.disMiss();
			}
			break;
		case R.id.red_pocket_luck://领取摇一摇次数
			if (outDialog != null) {
				outDialog.disMiss();
			}
			break;
		case R.id.red_pocket_out_dis: //取消
			if (outDialog != null) {
				outDialog.disMiss();
			}
			// Both cancel paths, for the closed and the opened packet, end in the same wallet
			// refresh.
			mContext.sendBroadcast(new Intent("fresh_home_wallet_page"));
			break;
		default:
			break;
		}
	}
	
}
