/*
 * Exposes WXPayModule to React Native. When the host asks, it returns one new module built on the
 * host's context, and no JS modules or view managers.
 */
package com.elrono.app.wxapi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers WXPayModule with the React Native host (its constructor is package-private).
 */
public class WXPayPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a new module on each call. The explicit type argument makes the singleton a
        // List<NativeModule> and not a List<WXPayModule>.
        return Collections.<NativeModule>singletonList(new WXPayModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // Nothing is declared here.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
