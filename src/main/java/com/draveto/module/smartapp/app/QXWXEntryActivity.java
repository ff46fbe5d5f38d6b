/*
 * Receives the WeChat SDK's callback after an authorization request and turns a successful result
 * into a login code for the rest of the app. onCreate and onNewIntent both hand the incoming
 * intent to the SDK, which calls back into onReq or onResp on this activity. For a successful
 * SendAuth response, onResp takes the code and sends it in a local broadcast that the WeChat login
 * fragment listens for. The activity then closes itself. AppConstants.wechatAppId must already
 * hold the app id before WeChat opens this activity, because registration here reads it.
 */
package com.draveto.module.smartapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draveto.module.smartapp.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.privacy.PrivacyConfig;
import app.constants.AppConstants;
import com.google.gson.Gson;

public class QXWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = QXWXEntryActivity.class.getSimpleName();

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers with the app id that UserCenterWeChatLoginFragment stored in
        // AppConstants.wechatAppId after fetching the config.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        wxApi.registerApp(AppConstants.wechatAppId);

        try {
            Intent intent = getIntent();
            // handleIntent parses the intent and dispatches to onReq or onResp with this activity
            // as the handler; an exception from a malformed intent is caught so onCreate still
            // completes.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() in onResp read the extras of this new
        // delivery rather than those of the intent that first created the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are only logged, and only when debug logging is on; nothing is sent
        // back to WeChat.
        if (baseReq instanceof SendAuth.Req) {
            SendAuth.Req req = (SendAuth.Req) baseReq;
            if (PrivacyConfig.getInstance().isDebugLogEnabled()) {
                Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(req));
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth responses reach the switch; any other response type goes straight to finish().
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            Log.d("test", "resp.errCode:" + baseResp.errCode);
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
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
                    String code = resp.code;
                    if (TextUtils.isEmpty(code)) {
                        // When the parsed response has no code, the raw token extra on the current
                        // intent is used as a fallback.
                        code = getIntent().getStringExtra("_wxapi_sendauth_resp_token");
                    }
                    // An empty code sends no broadcast, so receivers only ever get a non-empty
                    // code.
                    if (!TextUtils.isEmpty(code)) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                                new Intent("com.draveto.module.smartapp.ACTION_WECHAT_LOGIN_STATUS_CHANGED")
                                        .putExtra("extra_wechat_login_code", code));
                    }
                    break;
            }
        }
        // This runs for every response, including denials, cancels and unhandled types, so the
        // activity closes after each callback.
        finish();
    }
}
