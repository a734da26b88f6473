/*
 * Scans QR codes with the camera and acts on the decoded text. onCreate asks for camera
 * permission, binds the scanner to the surface view, sizes the scan frame and limits decoding to
 * that rectangle, then starts an endless sweeping line. The lifecycle callbacks forward resume,
 * pause and destroy to the same QRScanManager. Text holding a build marker goes back to the opener
 * or out as a broadcast, and text with a user name starts an add-friend request.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.comyou.qrscan.QRScanListener;
import com.comyou.qrscan.QRScanManager;
import com.talterel.android.util.PermissionUtils;
import com.talterel.android.util.ScanLineView;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

/**
 * 二维码扫描页面：扫描建筑信息或添加好友
 */
public final class CaptureActy extends BaseActivity implements QRScanListener {
    QRScanManager qrScanManager;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.yjs_acty_qrscan);
        setPageTitle("二维码扫描");
        setPageTitleReturnListener(null);
        PermissionUtils.cameraPermission(context);
        qrScanManager = new QRScanManager(this);
        layout_contain = findViewById(R.id.layout_contain);
        qrScanManager.initWithSurfaceView(this, R.id.surfaceview);
        qrScanManager.setBeepResource(R.raw.beep);
        // initCrop needs layout_contain, found above, because it reads and rewrites that view's
        // margins and size.
        Rect rect = initCrop();
        // 这里设置扫描区域的逻辑
        qrScanManager.setCropRect(rect);
        
        ScanLineView scanline = findViewById(R.id.scanline);
        // Moves the line from the top of its parent (0) to the bottom (1 times the parent's
        // height), with no sideways movement. A repeat count of -1 repeats without end, and
        // RESTART jumps back to the top each cycle.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 1f);
        mTranslateAnimation.setDuration(4500);
        mTranslateAnimation.setRepeatCount(-1);
        mTranslateAnimation.setRepeatMode(Animation.RESTART);
        
        scanline.startAnimation(mTranslateAnimation);
        
    }
    
    RelativeLayout layout_contain;
    
    /**
     * Sizes the frame from the screen width and returns a crop rectangle at the frame's top-left
     * margins, using the computed height for both sides. For a 1080 px screen with a 40 px left
     * margin, height = 1080 - 80 - 200 = 800 and width = 720, and the rectangle runs from x 40 to
     * 840 and from top to top + 800.
     */
    private Rect initCrop() {
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_contain.getLayoutParams();
        final int left = layoutParams.leftMargin;
        final int top = layoutParams.topMargin;
        // 扫描区域为正方形
        final int height = width - left * 2 - 200;
        layoutParams.height = height;
        layoutParams.width = width * 2 / 3;
        layout_contain.setLayoutParams(layoutParams);
        return new Rect(left, top, left + height, top + height);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        qrScanManager.onResume();
    }
    
    @Override
    protected void onPause() {
        
        // The scanner pauses before the base class does. On resume it restarts only after
        // super.onResume.
        qrScanManager.onPause();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        qrScanManager.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onScanResult(String scanResult) {
        System.out.println("结果：" + scanResult);
        // Both checks run. A result that matches both passes the build on and also adds a friend.
        if (scanResult.contains("YJSay.type=build")) {
            if (getIntent().getBooleanExtra("FONT_PAGE_CAREMA", false)) {
                // The opener (startActivityForResult 1001) reads result code 1002 and "SCAN_BUILD_INFO".
                Intent buildResult = new Intent("SCAN_BUILD_INFO_NOTIFY");
                buildResult.putExtra("SCAN_BUILD_INFO", scanResult);
                setResult(1002, buildResult);
            } else {
                Intent buildAction = new Intent("build_info_notify");
                buildAction.putExtra("build_info", scanResult);
                sendBroadcast(buildAction);
            }
            // Both build paths reach this line, so the setResult data is already set when the page
            // closes.
            finish();
        }
        if (scanResult.contains("userName:")) {
            // Takes the text after "userName:". "...#userName:abc" gives "abc".
            String userName = scanResult.split("userName:", 2)[1];
            
            UserInfoPrensenter prensenter = new UserInfoPrensenter(context, this);
            prensenter.addFriendByName(userName);
        }
    }
    
    @Override
    public void updateUserInfo() {
        super.updateUserInfo();
        finish();
    }
    
}
