/*
 * Opens the identity verification page in a WebView with a token taken from the intent or from
 * saved preferences. Every URL that starts loading is checked for the success path. On a match,
 * loading stops, a toast is shown, and either a login result code is set for the caller or a
 * verified flag is saved, and then the page closes. The back key and title back button step back
 * through the web history before closing.
 */
package com.letv.cloud.disk.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

/**
 * 身份验证(绑定手机)网页. 验证成功后: 登录时返回 1001 给登录页, 否则记下已验证并关闭
 */
public class IdentifyWebViewActivity extends BaseActivity implements View.OnClickListener {

    /** 身份验证页面 */
    private static final String IDENTIFY_URL = "https://sso.passport.example/user/identify?plat=mobile_cloud&tk=";
    /** 验证成功后网页跳转的地址中带有此路径 */
    private static final String IDENTIFY_SUCCESS_PATH = "identifysuccess";

    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * True when opened from login with the "login_identify" extra; it decides whether success is
     * reported by result code or by a saved flag.
     */
    private boolean isLoginIdentify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_web_view);
        isLoginIdentify = getIntent().getBooleanExtra("login_identify", false);
        String tk = getIntent().getStringExtra("tk");
        if (TextUtils.isEmpty(tk)) {
            // Falls back to the token stored under "mLtevSsotk" when the intent carries none.
            tk = SharedPreferencesHelper.getSharedPreferences().getString("mLtevSsotk", "");
        }
        initTitle();
        // The token is URL-encoded and appended as the value of the tk parameter.
        initView(IDENTIFY_URL + Uri.encode(tk));
    }

    private void initTitle() {
        initTitleView();
        titleNameText.setText(R.string.identify_title);
        backBtn.setOnClickListener(this);
        checkBtn.setVisibility(View.VISIBLE);
        checkBtn.setImageResource(R.drawable.title_refresh);
        checkBtn.setOnClickListener(this);
    }

    private void initView(String url) {
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mWebView = (WebView) findViewById(R.id.web);
        // JavaScript is enabled because the verification page is loaded as a live web page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new IdentifyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only at progress 100 and shown for any other value.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });
        mWebView.loadUrl(url);
    }

    private class IdentifyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true when checkIdentify handled the URL, so the WebView does not go on to
            // load it; other URLs get the default handling.
            return checkIdentify(url, view) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Also checked on page start, for loads that do not pass through
            // shouldOverrideUrlLoading.
            checkIdentify(url, view);
        }
    }

    /**
     * 网页跳到验证成功地址时结束验证
     */
    private boolean checkIdentify(String url, WebView view) {
        // Any URL containing the success path counts as success; the isFinishing check keeps a
        // second callback for the same URL from running this again.
        if (url == null || !url.contains(IDENTIFY_SUCCESS_PATH) || isFinishing()) {
            return false;
        }
        view.stopLoading();
        ToastUtils.showShort(R.string.identify_success);
        if (isLoginIdentify) {
            setResult(LoginUtils.RESULT_CODE_LOGIN);
        } else {
            // Saves "1" under "mLetvIsIdentify" when verification was not started from login.
            SharedPreferencesHelper.getEditor().putString("mLetvIsIdentify", "1");
            SharedPreferencesHelper.getEditor().commit();
        }
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; goback decides between web history and closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goback() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                goback();
                break;
            case R.id.right_img:
                // The title's right image is a refresh button and reloads the current page.
                mWebView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("IdentifyWebViewActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("IdentifyWebViewActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }
}
