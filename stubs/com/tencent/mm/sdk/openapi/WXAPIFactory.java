// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the WeChat app can't be reached from here, so the
// handle reports it as not installed and sends nothing (registerApp/sendReq return false). handleIntent reads
// an answer the way the SDK does, from the extras of the intent WeChat starts the app's wxapi activity with.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /** The SDK's command type of a SendAuth answer (ConstantsAPI.COMMAND_SENDAUTH). */
    private static final int COMMAND_SENDAUTH = 1;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only sign-in answers are read; the WeChat SDK also hands on other answers, such
                // as shares'.
                if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != COMMAND_SENDAUTH) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
