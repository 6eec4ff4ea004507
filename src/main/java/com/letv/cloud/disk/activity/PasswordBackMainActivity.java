/*
 * Password recovery screen with two routes: an email typed by the user is sent to a recovery
 * endpoint, or the messaging app opens addressed to a recovery number. onCreate wires both buttons
 * and registers with the close-me history, which onDestroy undoes. It also asks
 * AppConstants.DISK_GET_SMSNUMBER for the current recovery number right away. A successful reply
 * replaces mSmsNumber and the number shown; otherwise the built-in value stays.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PasswordBackMainActivity
 * @Description: 找回密码
 */
public class PasswordBackMainActivity extends BaseActivity implements View.OnClickListener, CloseMe {

    private EditText mEmailAddress;

    private TextView mRetrievePwdTv = null;

    /**
     * Built-in recovery number, replaced by getRetrievePwd when the server sends a non-empty one;
     * sendBackPwdMsg reads it when tapped, so the latest value is used.
     */
    private String mSmsNumber = "10690000000000";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it, so the focused email field stays visible above
        // the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_password_back_main);

        mRetrievePwdTv = (TextView) findViewById(R.id.tv_Retrieve_pwd_number);
        mEmailAddress = (EditText) findViewById(R.id.et_email_pwd_input);

        findViewById(R.id.btn_email_get_pwd).setOnClickListener(this);
        findViewById(R.id.btn_send_pwd_msg).setOnClickListener(this);
        DiskApplication.getInstance().addCloseMeHistory(this);
        initTitle();
        // Sent after the views are looked up, because the reply writes into mRetrievePwdTv.
        getRetrievePwd();
    }

    private void initTitle() {
        // initTitleView from BaseActivity must run first, so that titleNameText is set before its
        // text is changed.
        initTitleView();
        titleNameText.setText("找回密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_email_get_pwd:
                sendBackPwd();
                break;
            case R.id.btn_send_pwd_msg:
                sendBackPwdMsg();
                break;

            default:
                break;
        }
    }

    // 发送短信
    private void sendBackPwdMsg() {
        // With ACTION_SENDTO and a smsto: URI, a messaging app opens with the recipient filled in;
        // the user sends the message there.
        Uri smsToUri = Uri.parse("smsto:" + mSmsNumber);
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        startActivity(mIntent);
    }

    // 邮箱发送
    private void sendBackPwd() {
        // Offline, checkInternet fails and the tap does nothing here.
        if (checkInternet()) {
            String mInputEmailAddress = mEmailAddress.getText().toString();
            // 输入框为空时的判断
            if (TextUtils.isEmpty(mInputEmailAddress)) {
                ToastUtils.showShort(R.string.pwd_back_error1);
            } else {
                JsonObjectRequest mCaptchaCodeRequest = new JsonObjectRequest(0, "http://cloud.example/disk/sso/sendEmail?email=" + Uri.encode(mInputEmailAddress), null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt returns 0 when "errorCode" is missing, so such a reply is shown
                        // as success; any other code shows the server's message, which is empty if
                        // "message" is missing.
                        int errorCode = response.optInt("errorCode");
                        String errorMsg = response.optString("message");
                        if (errorCode == 0) {
                            ToastUtils.showShort(R.string.send_pwd_msg);
                        } else {
                            ToastUtils.showShort(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                DiskApplication.getInstance().addToRequestQueue(mCaptchaCodeRequest);
            }
        }

    }

    @Override
    public void closeMe() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addCloseMeHistory in onCreate, so the application stops listing this activity
        // once it is destroyed.
        DiskApplication.getInstance().removeCloseMeHistory(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one passed to onPageEnd in onPause, so page-time analytics
        // stay paired.
        AnalyticsUtils.getInstance().onPageStart("PasswordBackMainActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("PasswordBackMainActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }

    /**
     * 获取找回密码的号码接口
     */
    private void getRetrievePwd() {
        String url = AppConstants.DISK_GET_SMSNUMBER + "?platform=android";
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Unlike sendBackPwd, getInt throws when "errorCode" is missing or not a
                    // number; the catch below logs it and keeps the current number.
                    int errorCode = response.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject bean = response.optJSONObject("bean");
                        if (bean != null) {
                            String smsNumber = bean.optString("resetpwd");
                            // optString returns an empty string when "resetpwd" is missing, and an
                            // empty value leaves the current number and its text unchanged.
                            if (!smsNumber.isEmpty()) {
                                mSmsNumber = smsNumber;
                                mRetrievePwdTv.setText(mSmsNumber);
                            }
                        }
                    }
                } catch (JSONException e) {
                    MLog.e("error", e.getMessage(), e);
                }
            }
        }, null);
        DiskApplication.getInstance().addToRequestQueue(request);
    }

}
