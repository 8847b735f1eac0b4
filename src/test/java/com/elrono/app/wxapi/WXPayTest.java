/*
 * Tests the WX pay bridge for React Native. The package's native module builds a PayReq, passes it
 * to the SDK client and keeps the JS promise in a static field. WXPayEntryActivity later resolves
 * or rejects that stored promise from the result intent. P records resolve values and the
 * two-string reject as "code message" in got, and fails on any other reject form; WXEntryActivity
 * is checked to forward activity results to the share API.
 */
package com.elrono.app.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.react.bridge.*;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI.Token;
import com.tencent.mm.opensdk.modelpay.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import java.lang.reflect.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXPayTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Object> got = new ArrayList<>();

    class P implements Promise {
        public void resolve(Object v) { got.add(v); }
        public void reject(String c, String m) { got.add(c + " " + m); }
        public void reject(String c, Throwable e) { fail(); }
        public void reject(String c, String m, Throwable e) { fail(); }
        public void reject(String m) { fail(); }
        public void reject(Throwable e) { fail(); }
    }

    @Test
    public void packageModulePaysThroughSdkAndReportsSupport() throws Exception {
        NativeModule n = new WXPayPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
        assertEquals("WXPayNativeModule", n.getName());
        WXPayModule m = (WXPayModule) n;
        // spy on the module's own SDK client: records what sendReq gets and returns, still calls the SDK
        Field f = WXPayModule.class.getDeclaredField("api");
        f.setAccessible(true);
        IWXAPI real = (IWXAPI) f.get(m);
        // Every call goes to the real client; for sendReq the request and its result are also
        // appended to got.
        f.set(m, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, x, a) -> {
            Object r = x.invoke(real, a);
            if (x.getName().equals("sendReq")) { got.add(a[0]); got.add(r); }
            return r;
        }));
        Promise p = new P();
        m.pay("pre", "par", "sig", "non", "123", p);
        // The promise is kept statically so the entry activity can settle it later.
        assertSame(p, WXPayModule.promise);
        PayReq q = (PayReq) got.get(0);
        // Fields in order: app id, partner, prepay id, nonce, timestamp, sign, and the fixed
        // package value Sign=WXPay.
        assertEquals(WXPayModule.APP_ID + " par pre non 123 sig Sign=WXPay", String.join(" ",
                q.appId, q.partnerId, q.prepayId, q.nonceStr, q.timeStamp, q.sign, q.packageValue));
        assertEquals(false, got.get(1));
        got.clear();
        // The support result reaches the success callback as false, never the error callback.
        m.isSupported(a -> got.addAll(Arrays.asList(a)), a -> fail());
        assertEquals(Arrays.asList(false), got);
    }

    // sent the way the WX app sends it: the SDK's own message sender, with the SDK's token
    Intent payResult(int code, String text) {
        // The response is written into a bundle with the SDK token; send starts an activity that
        // Robolectric records, and that intent is returned for delivery.
        PayResp r = new PayResp();
        r.errCode = code;
        r.errStr = text;
        MMessageActV2.Args a = new MMessageActV2.Args();
        a.targetPkgName = app.getPackageName();
        a.targetClassName = WXPayEntryActivity.class.getName();
        a.bundle = new Bundle();
        r.toBundle(a.bundle);
        a.bundle.putString(Token.WX_TOKEN_KEY, Token.WX_TOKEN_VALUE_MSG);
        assertTrue(MMessageActV2.send(app, a));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void payResultResolvesOrRejectsStoredPromise() {
        WXPayModule.promise = new P();
        // errCode 0 resolves with 0 and the activity finishes; a new promise is stored before the
        // second result, delivered through newIntent, whose -2 rejects with code and text.
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0, null)).setup();
        assertTrue(c.get().isFinishing());
        WXPayModule.promise = new P();
        c.newIntent(payResult(-2, "cancelled"));
        assertEquals(Arrays.asList(0, "-2 cancelled"), got);
    }

    @Test
    public void entryActivityPassesResultsToShareApi() {
        WXEntryActivity a = Robolectric.setupActivity(WXEntryActivity.class);
        Intent req = new Intent(Intent.ACTION_VIEW);
        // Request code 7 and result code 3 with no data must reach the share API, seen in the log
        // line under the UMShareAPI tag.
        a.startActivityForResult(req, 7);
        shadowOf(a).receiveResult(req, 3, null);
        assertEquals("onActivityResult 7 3 null", ShadowLog.getLogsForTag("UMShareAPI").get(0).msg);
    }
}
