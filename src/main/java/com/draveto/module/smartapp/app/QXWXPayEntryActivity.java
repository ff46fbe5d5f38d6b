/*
 * Receives the WeChat SDK's callback after a payment request and reports a successful payment to
 * the rest of the app. It follows the same sequence as the auth entry activity: register with the
 * stored app id, pass each intent to the SDK, and react in onResp. Only a successful pay response
 * sends a local broadcast. Errors and cancels are only logged.
 */
package com.draveto.module.smartapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draveto.module.smartapp.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.privacy.PrivacyConfig;
import app.constants.AppConstants;
import com.google.gson.Gson;

public class QXWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = QXWXPayEntryActivity.class.getSimpleName();

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        wxApi.registerApp(AppConstants.wechatAppId);

        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent above keeps getIntent() in step with the intent passed here.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Pay requests are only logged when debug logging is on; no reply is produced.
        if (baseReq instanceof PayReq) {
            PayReq req = (PayReq) baseReq;
            if (PrivacyConfig.getInstance().isDebugLogEnabled()) {
                Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(req));
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The cast below is safe only because the type check confirms a pay response.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp resp = (PayResp) baseResp;
            // Error codes other than these three match no case and fall through to finish() with
            // nothing logged or broadcast.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_COMM:
                    if (PrivacyConfig.getInstance().isDebugLogEnabled()) {
                        Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(resp));
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (PrivacyConfig.getInstance().isDebugLogEnabled()) {
                        Log.d(TAG, "WeChatPay onResp,  user canceled");
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The broadcast carries no extras, so listeners learn only that a payment
                    // succeeded, not which one.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                            new Intent("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED")
                    );
                    break;
            }
        }
        // The activity closes after every response, whatever its type or error code.
        finish();
    }
}
