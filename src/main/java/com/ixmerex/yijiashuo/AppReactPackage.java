/*
 * Gives React Native exactly one native module, an RNManager built on the React context, and no
 * view managers. It keeps the module it last created so native code, through
 * AApplication.getAppReactPackage, can call it.
 */
package com.ixmerex.yijiashuo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.renleTor.RNManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用的RN包：提供原生模块RNManager，并保留它供原生页面向JS发送事件
 */
public class AppReactPackage implements ReactPackage {

    private RNManager rnManager;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Reassigned each time React Native builds a new context, so getRnManager returns the
        // module of the current context.
        rnManager = new RNManager(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(rnManager);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * RN还没有启动时为null
     */
    public RNManager getRnManager() {
        return rnManager;
    }
}
