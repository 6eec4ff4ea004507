/*
 * Registers an account from a user name and a password typed twice. register checks the network,
 * then validates the fields in order and shows a toast for the first problem found. Valid input is
 * sent as a form POST through the application's Volley queue with a progress bar shown. Both
 * listeners hide the bar; on success the response is passed to the login code, which can open the
 * main page in a new task, and this page closes. The page is also added to the application's close
 * list so it can be finished from outside.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册乐视帐号: 手机号或邮箱 + 密码, 注册成功后直接登录进入首页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CloseMe {

    private static final String REGISTER_URL = "https://cloud.disk.example/disk/sso/register";
    /**
     * Passwords shorter than 6 characters are rejected before any request is sent.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private EditText mUserName;
    private EditText mPassword;
    private EditText mPasswordAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window when the keyboard opens, so the focused field is not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_register);
        initTitleView();
        titleNameText.setText(R.string.register_title);
        mUserName = (EditText) findViewById(R.id.et_register_name);
        mPassword = (EditText) findViewById(R.id.et_register_pwd);
        mPasswordAgain = (EditText) findViewById(R.id.et_register_pwd_again);
        findViewById(R.id.btn_register_submit).setOnClickListener(this);
        // Added to the application's close list here and removed in onDestroy, so closeMe can
        // finish this page from elsewhere.
        DiskApplication.getInstance().addCloseMeHistory(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_submit:
                register();
                break;
            default:
                break;
        }
    }

    private void register() {
        // The name is trimmed but the passwords are used exactly as typed, spaces included.
        String name = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString();
        String passwordAgain = mPasswordAgain.getText().toString();
        // Nothing is validated or sent when checkInternet returns false.
        if (!checkInternet()) {
            return;
        }
        // Checks run in order and stop at the first failure: empty name, empty password, too
        // short, then mismatch; e.g. "abc" typed twice gets the too-short toast.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(R.string.toast_user_name_error1);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(R.string.toast_password_error1);
        } else if (password.length() < PASSWORD_MIN_LENGTH) {
            ToastUtils.showShort(R.string.register_password_short);
        } else if (!password.equals(passwordAgain)) {
            ToastUtils.showShort(R.string.register_password_differ);
        } else {
            // Form fields sent with the request: the account, the password, fixed platform values
            // and device and app details from Tools.
            Map<String, String> map = new HashMap<String, String>();
            map.put("loginname", name);
            map.put("password", password);
            map.put("plat", "mobile_cloud");
            map.put("equipType", Tools.getMOBILE_MODEL());
            map.put("equipID", Tools.getIMEI(this));
            map.put("version_code", Tools.getAPPVersion(this));
            map.put("channel", Tools.getChannel(this));
            map.put("platform", "android");
            JsonObjectPostRequest request = new JsonObjectPostRequest(REGISTER_URL, map,
                    registerResponseListener, registerErrorListener);
            // The progress bar is shown just before queuing; both listeners hide it.
            showProgressBar();
            DiskApplication.getInstance().addToRequestQueue(request);
        }
    }

    /** 注册结果: 成功时返回的内容和登录一样 */
    final Response.Listener<JSONObject> registerResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            // A missing errorCode reads as -1 and is treated as failure.
            int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {
                ToastUtils.showShort(R.string.register_success);
                // When login from the response succeeds, the main page starts in a new task that
                // clears the old one; the page finishes either way once registration succeeded.
                if (LoginUtils.getInstance().doLetvLogin(response)) {
                    Intent intent = new Intent(RegisterActivity.this, TabHostMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            } else {
                // On failure the server's "message" text is shown and the form stays open for
                // another try.
                ToastUtils.showShort(response.optString("message"));
            }
        }
    };

    final Response.ErrorListener registerErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            // Any Volley error, such as no response or a server error, gets the same generic
            // network toast.
            ToastUtils.showShort(R.string.network_error);
        }
    };

    @Override
    public void closeMe() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DiskApplication.getInstance().removeCloseMeHistory(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("RegisterActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("RegisterActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }
}
