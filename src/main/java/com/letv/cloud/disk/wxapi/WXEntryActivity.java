/*
 * Receives the WeChat SDK callback intent and hands it to IWXAPI.handleIntent, with this activity
 * as the event handler. A successful SendAuth response whose state is "login_state" has its code
 * sent in a GET request through the application request queue. When LoginUtils accepts the JSON
 * answer, the weixin_login preference is set and the main tab screen opens. Every path ends in
 * finish(), including refused or cancelled authorisation and network errors, so the page never
 * stays on screen.
 */
package com.letv.cloud.disk.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信登录回调: 微信把授权结果(SendAuth.Resp)交给本页, 用其中的code到通行证登录, 成功后进入首页
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent returns false when the intent is not one the SDK can dispatch; then no
        // callback will come, so the page closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled here; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 拒绝授权或取消时不登录
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp
                && "login_state".equals(((SendAuth.Resp) resp).state)) {
            LoginViaWeixin(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    /**
     * 微信登录接口
     *
     * @param code
     */
    private void LoginViaWeixin(String code) {
        String loginUri = "https://sso.passport.example/oauth/appssoweixin" + "?plat=mobile_cloud"
                + "&code=" + code + "&appid=YOUR_WECHAT_APP_ID";
        // 0 = GET
        JsonObjectRequest request = new JsonObjectRequest(0, loginUri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                // doLogin decides from the JSON answer; on false only a toast is shown, and no
                // preference is written and no screen is opened.
                if (!LoginUtils.getInstance().doLogin(response)) {
                    ToastUtils.showShort(R.string.login_error);
                } else {
                    SharedPreferencesHelper.getEditor().putBoolean("weixin_login", true);
                    SharedPreferencesHelper.getEditor().commit();
                    startActivity(new Intent(WXEntryActivity.this, TabHostMainActivity.class));
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                finish();
            }
        });
        // The progress bar is shown before queuing and is hidden in both the success and the error
        // listener.
        showProgressBar();
        DiskApplication.getInstance().addToRequestQueue(request);
    }
}
