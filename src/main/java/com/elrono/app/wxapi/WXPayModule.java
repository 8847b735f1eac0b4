/*
 * Exposes WeChat payment to React Native JavaScript under the name WXPayNativeModule. The
 * constructor creates the WeChat API client for APP_ID and registers the app before any method can
 * use it. pay copies the caller's prepay data and signature into a PayReq and sends it, storing
 * the caller's promise in a shared static field instead of settling it here. isSupported reports
 * through a callback whether the WeChat app is installed.
 */
package com.elrono.app.wxapi;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.SortedMap;
import java.util.TreeMap;

public class WXPayModule extends ReactContextBaseJavaModule {
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Shared by all instances; each pay call overwrites it, so only the latest caller's promise is
     * kept.
     */
    public static Promise promise = null;
    private IWXAPI api;

    WXPayModule(ReactApplicationContext context) {
        super(context);
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }
    @Override
    public String getName() {
        return "WXPayNativeModule";
    }
    @ReactMethod
    public void pay(String prepayId, String partnerId, String sign,
                    String nonceStr, String timeStamp, Promise promise) {
        WXPayModule.promise = promise;
        PayReq request = new PayReq();
        //组装参数map，当前未使用
        SortedMap<Object, Object> signMap = new TreeMap<>();
        signMap.put("appId", APP_ID);
        signMap.put("partnerId", partnerId);
        signMap.put("prepayId",prepayId);
        signMap.put("packageValue", "Sign=WXPay");
        signMap.put("nonceStr", nonceStr);
        //生成最终发起的request
        request.appId = APP_ID;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        // The signature is passed through from the caller as is; nothing here computes or checks
        // it.
        request.sign = sign;
        api.sendReq(request);
    }
    @ReactMethod
    public void isSupported(Callback successCallback, Callback errorCallback) {
        boolean isWXAppInstalled  = api.isWXAppInstalled();
        try {
            successCallback.invoke(isWXAppInstalled);
        } catch (IllegalViewOperationException e) {
            errorCallback.invoke(e);
        }
    }
}
