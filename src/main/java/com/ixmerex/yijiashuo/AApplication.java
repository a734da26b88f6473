/*
 * Starts the app process: onCreate sets up the shared helpers (APK utilities, both message
 * managers, login state, the image loader with its default configuration) and creates the one
 * LocationService that all pages share through a static field. The class also acts as the React
 * Native host. Its package list holds a single AppReactPackage, kept in a static field so native
 * pages can reach the same instance that the RN runtime uses.
 */
package com.ixmerex.yijiashuo;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.service.LocationService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talterel.android.util.ApkUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 应用入口：初始化各个管理类、图片加载和定位服务，持有RN的host和应用的RN包
 */
public class AApplication extends Application implements ReactApplication {

    /**
     * 全局共用的定位服务
     */
    public static LocationService locationService;

    /**
     * Static and created once, so getAppReactPackage returns the very instance that getPackages
     * gives to React Native, and its RNManager can be reached from native code.
     */
    private static AppReactPackage appReactPackage = new AppReactPackage();

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With false, the JS bundle is not loaded from a development server and no developer
            // menu is shown.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(appReactPackage);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ApkUtils.init(this);
        MessageManager.init(this);
        com.ixmerex.yijiashuo.message.MessageManager.init(this);
        LoginManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Built on the application context, so the static service does not hold on to any
        // activity.
        locationService = new LocationService(getApplicationContext());
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public static AppReactPackage getAppReactPackage() {
        return appReactPackage;
    }
}
