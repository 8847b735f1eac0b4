/*
 * Receives the pay result from the WX app. onCreate and onNewIntent pass the intent to the SDK,
 * which calls onResp. onResp resolves or rejects the promise that WXPayModule keeps in a static
 * field, clears that field, and closes the activity. Because there is one shared field, only one
 * payment can be waiting at a time.
 */
package com.elrono.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by the WX app with the pay result: settles the promise WXPayModule.pay(...) stored.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXPayModule.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest result, not
        // the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WXPayModule.promise != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // On success the promise gets the error code, which is ERR_OK.
                WXPayModule.promise.resolve(resp.errCode);
            } else {
                WXPayModule.promise.reject(String.valueOf(resp.errCode), resp.errStr);
            }
            // The field is cleared so the same promise is never settled twice, and a later result
            // with nothing waiting is ignored.
            WXPayModule.promise = null;
        }
        // Closes the screen after every response, including ones that are not pay results.
        finish();
    }
}
