/*
 * Checks the installed app version against the server, and on getApkVersionInfo starts two
 * independent background requests. One request returns a version record to versionInfo. The other
 * returns JSON to versionVerify. versionInfo compares the installed version first with the minimum
 * version and then with the current one. Below the minimum it shows an upgrade dialog with no
 * cancel button that finishes the Activity. Below the current version it shows an optional upgrade
 * dialog. versionVerify sets a global flag when the installed version equals the server's "data"
 * string.
 */
package com.ixmerex.yijiashuo.appversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.OkCancelDialog;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.model.VersionModel;
import com.ixmerex.yijiashuo.service.DownAPKService;

import org.json.JSONObject;

/**
 * 版本升级
 */
public class ApkVersion implements IVersion,IVersionVerify {

    /**
     * On the forced-upgrade path this is cast to Activity, so it must be an Activity there.
     */
    private Context mContext;
    private VersionPrensenter versionPrensenter;
    private VersionPrensenter verifyVersionPrensenter;

    public ApkVersion(Context context) {
        this.mContext = context;
    }

    public void getApkVersionInfo() {
        // The casts choose the matching VersionPrensenter constructor, so each presenter is given
        // only one callback.
        versionPrensenter = new VersionPrensenter(mContext, (IVersion) this);
        versionPrensenter.getAppInfo();

        verifyVersionPrensenter = new VersionPrensenter(mContext, (IVersionVerify) this);
        verifyVersionPrensenter.versionVerify();
    }

    @Override
    public void versionInfo(final VersionModel model) {
        if (model != null) {
            // The installed version is read by a fixed package name, not from the context's own
            // package.
            String mobileVersion = ApkUtils.getVersion(mContext, "com.ixmerex.yijiashuo");
            //当前版本号
            final String currentVersion = model.getAppVersion();
            //最低版本号
            final String minVersion = model.getMinVersion();

            // The versions are compared part by part as numbers (ApkUtils.compareVersion), so
            // "1.4.10" is above "1.4.9" and "1.5" above "1.4.7".
            if (Utils.isEmpty(currentVersion)) {
                return;
            }

            // The joined parts serve only to test that the minimum has some digits. "1.2.3"
            // becomes "123", while "..." splits into an empty array, gives "", and skips the
            // forced check.
            String minVersionValue = "";
            if (!Utils.isEmpty(minVersion)) {
                String[] minVersionArray = minVersion.split("\\.");
                for (int i = 0; i < minVersionArray.length; i++) {
                    minVersionValue += minVersionArray[i];
                }
                if (!Utils.isEmpty(minVersionValue)) {
                    // A negative result means the installed version is below the minimum, which
                    // forces the upgrade.
                    if (ApkUtils.compareVersion(mobileVersion, minVersion) < 0) {
                        //需要强制升级
                        if (mContext != null) {
                            OkCancelDialog dlg = new OkCancelDialog(mContext);
                            dlg.setTitle("版本升级(强制升级)");
                            if(!Utils.isEmpty(model.getUpdateDesc())){
                                dlg.setMessage(model.getUpdateDesc());
                            }else {
                                dlg.setMessage("确认要升级吗？");
                            }

                            dlg.setOkButtonText("确定升级");
                            // With no cancel button and the OK handler finishing the Activity, the
                            // user cannot keep using a version below the minimum.
                            dlg.hideCancelButton(true);
                            dlg.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {

                                @Override
                                public void onOKClicked() {
                                    // Even with no download URL the Activity is finished, so the
                                    // forced path never returns to the app.
                                    if (Utils.isEmpty(model.getAppFile())) {
                                        System.out.println("路径为空");
                                        ((Activity)mContext).finish();
                                    }else {
                                        Intent intent = new Intent(mContext, DownAPKService.class);
                                        intent.putExtra("apk_url", model.getAppFile());
                                        mContext.startService(intent);
                                        ((Activity)mContext).finish();
                                    }
                                }
                            });
                            dlg.show();
                        }
                        // Returns so the optional dialog below is not shown on top of the forced
                        // one.
                        return;
                    }
                }
            }

            // Reached only when no forced upgrade applies. Cancelling this dialog leaves the app
            // running.
            if (ApkUtils.compareVersion(mobileVersion, currentVersion) < 0) {
                if (mContext != null) {
                    OkCancelDialog dlg = new OkCancelDialog(mContext);
                    dlg.setTitle("版本升级");
                    if(!Utils.isEmpty(model.getUpdateDesc())){
                        dlg.setMessage(model.getUpdateDesc());
                    }else {
                        dlg.setMessage("确认要升级吗？");
                    }

                    dlg.setOkButtonText("确定升级");
                    dlg.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {

                        @Override
                        public void onOKClicked() {
                            // With an empty URL nothing starts; the message goes only to standard
                            // output.
                            if (Utils.isEmpty(model.getAppFile())) {
                                System.out.println("路径为空");
                            }else {
                                Intent intent = new Intent(mContext, DownAPKService.class);
                                intent.putExtra("apk_url", model.getAppFile());
                                mContext.startService(intent);
                            }
                        }
                    });
                    dlg.show();
                }
                return;
            }
        }
    }

    /**
     * Left empty, so a silent version result has no effect.
     */
    @Override
    public void versionInfoSilent(VersionModel model) {

    }

    /**
     * 版本验证
     */
    @Override
    public void versionVerify(JSONObject jsonObject){
        try {
            // This one-argument getVersion differs from the call above, and prefixing "" turns a
            // null result into the text "null".
            String version = "" + ApkUtils.getVersion(mContext);
            // A missing "data" key or any other exception is caught and ignored, which leaves the
            // flag unchanged.
            if(version.equals(jsonObject.getString("data"))){
                Constants.IS_MZG_TAOBAO_EXIST = "hiden";
            }
        }catch (Exception e){

        }

    }
}
