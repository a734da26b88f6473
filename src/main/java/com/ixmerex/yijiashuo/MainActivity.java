/*
 * Main screen that switches five fragments inside main_stage_layout from a bottom RadioGroup.
 * onCreate sets the layout, hooks the group listener, registers the bottom-bar receiver, asks for
 * location permission and calls initMainActyInfo. initMainActyInfo shows index 0 and starts the
 * jump, chat, step, push, user and city helpers. Every switch goes through replaceStageFragment,
 * which adds a fragment once and afterwards only shows or hides it. onDestroy unregisters the
 * receiver and releases the helpers created in initMainActyInfo, each behind a null check.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.HxUtil;
import com.talterel.android.util.JumpPageUtil;
import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.location.LocationPrensenter;
import com.ixmerex.yijiashuo.login.UserDeal;
import com.ixmerex.yijiashuo.receiver.XGPush;
import com.ixmerex.yijiashuo.stepcount.step.utils.StepUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    private FragmentManager fManager;
    private RadioGroup group;
    private UserDeal userDeal;

    /**
     * The fragments are created with the activity and captured by the fragments array below, so
     * later assignments to these fields do not change the array entries.
     */
    private NewHomeFragment homeFragment = new NewHomeFragment();
    private NewDecorationFragment decorationFragment = new NewDecorationFragment();
    private NewMakeItFragment makeItFragment = new NewMakeItFragment();
    private HelpFragment helpFragment = new HelpFragment();
    private MeFragment meFragment = new MeFragment();

    private Fragment fragments[] = new Fragment[]{homeFragment, decorationFragment, makeItFragment, helpFragment, meFragment};
    /**
     * Parallel to fragments by index: index 1 is added with tag "decorationFragment", and so on.
     */
    private String fragmentTag[] = new String[]{"homeFragment", "decorationFragment", "makeItFragment", "helpFragment", "meFragment"};

    private JumpPageUtil jumpPageUtil;
    private HxUtil hxUtil;//环信相关的操作
    private StepUtil stepUtil;//计步相关的操作
    private XGPush xgPush;//信鸽推消息

    /**
     * Static, so the double-press state is shared by every instance of this activity; the Timer
     * resets it after two seconds.
     */
    private static Boolean isExit = false;
    private static final int RC_LOCATION_PERM = 124; //位置权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintBarWhite();
        setContentView(R.layout.yjs_acty_main);
        enableSwiperGesture();
        group = findViewById(R.id.main_group_bottom);
        // The listener is attached before initMainActyInfo, but the first fragment is shown by a
        // direct replaceStageFragment(0) call rather than through this listener.
        group.setOnCheckedChangeListener(bottomGroupChangeListener);
        if (Constants.IF_PASSENGER_LOGIN) {
            group.setBackgroundResource(R.mipmap.yjs_img_bottom_group_passenger);
        } else {
            group.setBackgroundResource(R.mipmap.yjs_img_bottom_group);
        }
        // Registered with Constants.BROADCAST_PERMISSION, so only senders holding that permission
        // reach hideBottomBar; onDestroy holds the matching unregisterReceiver.
        registerReceiver(hideBottomBar, new IntentFilter("HIDEBOTTOMBARNOTIFY"), Constants.BROADCAST_PERMISSION, null);//网页、RN页面隐藏或显示底部tabBar
        locationTask();//每次打开程序都需要获取位置权限
        initMainActyInfo();
    }

    /**
     * 一些数据初始化
     */
    public void initMainActyInfo() {
        // The home tab is shown first. A jump already pending on launch is handled by the message
        // JumpPageUtil's constructor posts (goodsDetail and YJ_louPanDetail get their own screen).
        replaceStageFragment(0);
        //注册业务相关推送
        jumpPageUtil = new JumpPageUtil(context);
        // hxUtil, stepUtil and xgPush are kept in fields because onDestroy releases them, and
        // userDeal is kept because onAttachFragment uses it.
        jumpPageUtil.initJumpInfo();

        hxUtil = new HxUtil(this);
        hxUtil.login();
        hxUtil.initReceiver();

        stepUtil = new StepUtil(context);
        stepUtil.initStep();

        xgPush = new XGPush(context);
        xgPush.initXgReceiver();
        xgPush.initXGPush();

        //判断用户信息是否真实完整
        userDeal = new UserDeal(context);
        userDeal.initUser();

        //获取城市信息
        LocationPrensenter locationPrensenter = new LocationPrensenter(this);
        locationPrensenter.getAllCityList();

        koulingWindow();
    }

    /**
     * 当此acty被其它的打开，自动处理推送消息
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new intent instead of the launch one. The jump is
        // retried only after initMainActyInfo has created jumpPageUtil.
        setIntent(intent);
        if (jumpPageUtil != null) {
            jumpPageUtil.jumpAgainAction();
        }
    }

    /**
     * 页面切换
     */
    private void replaceStageFragment(int index) {
        // The valid range is 0 to 4. Example: the first switch to 1 adds decorationFragment with
        // its tag and hides homeFragment if added. A later switch to 0 only shows homeFragment and
        // hides index 1, so hidden fragments keep their views.
        Fragment fragment = fragments[index];
        if (fragment != null) {
            fManager = getSupportFragmentManager();
            FragmentTransaction transaction = fManager.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                if (i == index) {
                    if (fragments[i].isAdded()) {
                        transaction.show(fragments[i]);
                    } else {
                        transaction.add(R.id.main_stage_layout, fragments[i], fragmentTag[i]);
                    }
                } else if (fragments[i] != null && fragments[i].isAdded()) {
                    transaction.hide(fragments[i]);
                }
            }
            // All add, show and hide steps go into this one transaction, which the FragmentManager
            // applies asynchronously.
            transaction.commit();
        }
    }

    /**
     * Fragment附加到页面时的处理
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every attached fragment. Outside guest mode, once userDeal exists, each attach
        // calls againLogin and assigns no field. The assignment branches run only while userDeal
        // is still null, and only for a field that is itself null.
        super.onAttachFragment(fragment);

        //已登录，非游客模式下执行以下操作
        if (!Constants.IF_PASSENGER_LOGIN) {
            //处理用户信息的真实性
            if (userDeal != null) {
                userDeal.againLogin();
            }
            //对Fragment进行赋值
            else if (homeFragment == null && fragment instanceof NewHomeFragment) {
                homeFragment = (NewHomeFragment) fragment;
            } else if (decorationFragment == null && fragment instanceof DecorationFragment) {
                decorationFragment = (NewDecorationFragment) fragment;
            } else if (makeItFragment == null && fragment instanceof NewMakeItFragment) {
                makeItFragment = (NewMakeItFragment) fragment;
            } else if (helpFragment == null && fragment instanceof HelpFragment) {
                helpFragment = (HelpFragment) fragment;
            } else if (meFragment == null && fragment instanceof MeFragment) {
                meFragment = (MeFragment) fragment;
            }
        }
    }

    /**
     * 不保存页面状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 完全退出app以及资源回收
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            exitBy2Click();
        return false;
    }

    /**
     * The first back press sets isExit, shows the toast and schedules a reset after 2000 ms on a
     * Timer thread; a second press before the reset calls ApkUtils.accountExit. Example: presses
     * at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the toast twice.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUitls.toastMessage("再按一次退出程序", MainActivity.this);
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            ApkUtils.accountExit(MainActivity.this);
        }
    }

    /**
     * 解绑服务等
     */
    @Override
    protected void onDestroy() {
        // The helpers are created in initMainActyInfo, hence the null checks. HxUtil's listener
        // removal and receiver logoff run only when getConnectionListener() returns non-null.
        super.onDestroy();
        unregisterReceiver(hideBottomBar);
        if (stepUtil != null) {
            stepUtil.unbindStepService();
        }
        if (hxUtil != null) {
            if (hxUtil.getConnectionListener() != null) {
                hxUtil.removeConnectionListener();
                hxUtil.logoffReceiver();
            }
        }
        if (xgPush != null) {
            xgPush.logoffXgReceiver();
        }
    }

    @Override
    public void decodeModSecurity(String security) {
        super.decodeModSecurity(security);
    }

    private BroadcastReceiver hideBottomBar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing IFHIDEBOTTOMBAR extra counts as false, so the bar shows; true hides it
            // with GONE, which frees its layout space.
            group.setVisibility(intent.getBooleanExtra("IFHIDEBOTTOMBAR", false) ? View.GONE : View.VISIBLE);
        }
    };

    private RadioGroup.OnCheckedChangeListener bottomGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Runs on every change, before the switch. The home and 赚吧 buttons broadcast their
            // refresh before switching, while the 我的 button broadcasts after.
            if (hxUtil != null) {
                hxUtil.unReadDeal();
            }
            switch (checkedId) {
                case R.id.main_rdo_home://主页
                    sendBroadcast(new Intent("FRESH_HOME_RJS"));
                    replaceStageFragment(0);
                    break;
                case R.id.main_rdo_decoration://发现
                    replaceStageFragment(1);
                    break;
                case R.id.main_rdo_makeit://赚吧
                    sendBroadcast(new Intent("FRESH_ZB_RJS"));
                    replaceStageFragment(2);
                    break;
                case R.id.main_rdo_help://帮助
                    replaceStageFragment(3);
                    break;
                case R.id.main_rdo_me://我的
                    replaceStageFragment(4);
                    sendBroadcast(new Intent("FINISH_WEBVIEW_BY_RENZHEGN"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 没有定位权限时申请权限
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    protected void locationTask() {
        // The AfterPermissionGranted annotation lets EasyPermissions run this method again once
        // request RC_LOCATION_PERM is granted; on that run the check passes and no new request is
        // made.
        if (!hasLocationPermission()) {
            requestLocationPer();
        }
    }

    /**
     * 定位权限申请
     */
    protected void requestLocationPer() {
        // Tags the request with RC_LOCATION_PERM (124), the code the annotation on locationTask
        // matches.
        EasyPermissions.requestPermissions(
                this,
                "是否允许获取定位权限",
                RC_LOCATION_PERM,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 判断当前app是否有定位权限
     */
    protected boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A plain denial does nothing here; since onCreate calls locationTask on every launch, the
     * request appears again next time.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("需要获取定位权限，否则无法正常使用，是否打开设置")
                    .build()
                    .show();
        }
    }
}
