/*
 * Shows a third-party authorization page in a WebView and finishes the login when navigation
 * reaches a URL whose path contains "callbackdata". At that point the WebView is stopped and the
 * same URL is fetched as JSON through Volley. The JSON goes to LoginUtils.doLogin, and on success
 * TabHostMainActivity is opened and every screen registered for closing is finished. The
 * loginRequested flag stops two navigation callbacks from starting duplicate requests, and it is
 * cleared on failure so the callback can be retried. The URL, title and provider tag come from
 * Intent extras.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.StatisticsUtil;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthLoginActivity extends BaseActivity implements CloseMe, View.OnClickListener{
	private String url = null;
	private String classification = null;// 第三方授权登录方式 判断是 QQ || SINA
	private ProgressBar progressBar = null;
	private WebView mWebView = null;
	private String title = null;
	/**
	 * Set when a callback request is started and cleared only on failure. While it is set, later
	 * callback URLs are ignored.
	 */
	private boolean loginRequested = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_auth);
		url = getIntent().getStringExtra("title_url_tag");
		title = getIntent().getStringExtra("title_name_tag");
		classification = getIntent().getStringExtra("title_classification_tag");
		initView();
		initTitle(title);
		// Registration lets DiskApplication.notifyCloseMe finish this screen. onDestroy removes
		// the registration.
		DiskApplication.getInstance().addCloseMeHistory(this);
	}

	private void initTitle(String titleStr) {
		initTitleView();
		titleNameText.setText(titleStr);
		backBtn.setOnClickListener(this);
		// The right image button acts as a page reload, handled by the right_img case in onClick.
		checkBtn.setVisibility(View.VISIBLE);
		checkBtn.setImageResource(R.drawable.title_refresh);
		checkBtn.setOnClickListener(this);
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new LetvWebViewClient());
		mWebView.setWebChromeClient(new LetvWebViewChromeClient());
		// Both clients are attached before loadUrl, so callback URLs are caught from the first
		// navigation.
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through WebView history and closes the activity only when
		// no history is left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goback() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}else{
			finish();
		}
	}

	private class LetvWebViewChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is made visible on any progress update and hidden once progress reaches 100.
			if (progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}

		}

	}
	
	private class LetvWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			dealLodin(url, view);
			// Returning the superclass result lets the WebView keep handling non-callback URLs
			// itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Also checks here, which covers loads for which shouldOverrideUrlLoading is not
			// called, such as the initial loadUrl.
			dealLodin(url, view);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
	}

	private void dealLodin(String url, WebView view) {
		try {
			// A URL that cannot be parsed throws. The exception is caught and logged below, so
			// that navigation is simply ignored.
			URL mUrl = new URL(url);
			if(mUrl.getPath().contains("callbackdata")){
				// Loading stops first so the WebView does not display the callback page, whose
				// content is fetched separately as JSON.
				view.stopLoading();
				if (loginRequested) {
					return;
				}
				loginRequested = true;
	            JsonObjectRequest request = new JsonObjectRequest(0, url, null,
	                    new Response.Listener<JSONObject>() {
	                        @Override
	                        public void onResponse(JSONObject response) {
	                        	System.out.println("");
	                        	System.out.println("");
	                            try{
	                            	// If doLogin reports failure, the flag is cleared so a later
	                            	// callback navigation can try again.
	                            	if (!LoginUtils.getInstance().doLogin(response)) {
	                                    ToastUtils.showShort(com.letv.cloud.disk.R.string.login_error);
	                                    loginRequested = false;
	                                    hideProgressBar();
	                                    return;
	                                }
	                                hideProgressBar();
	                                // The provider tag is compared case-sensitively against two
	                                // fixed values to choose which statistics event to record.
	                                if ("qq".equals(classification)) {
	                                    StatisticsUtil.statisticsInfo(
	                                            AuthLoginActivity.this, "LetvLoginQQ");
	                                    StatisticsUtil.doActionInfo(AuthLoginActivity.this, "0");
	                                } else if ("Sina".equals(classification)) {
	                                    StatisticsUtil.statisticsInfo(
	                                            AuthLoginActivity.this, "LetvLoginSina");
	                                    StatisticsUtil.doActionInfo(AuthLoginActivity.this, "0");
	                                }
	    							Intent intent = new Intent(AuthLoginActivity.this, TabHostMainActivity.class);
	    							startActivity(intent);
	    							// Finishes the other registered screens, and then this
	    							// activity finishes itself.
	    							DiskApplication.getInstance().notifyCloseMe();
	    							finish();
	                            } catch (Exception e) {
	                                ToastUtils.showShort(com.letv.cloud.disk.R.string.login_data_error);
	                                loginRequested = false;
	                                MLog.e("error", e.getMessage(), e);
	                            }
	                        }
	                    }, new Response.ErrorListener() {
	                        @Override
	                        public void onErrorResponse(VolleyError error) {

	                        	// A network failure clears the flag and hides the progress bar, so
	                        	// the callback can be attempted again.
	                        	loginRequested = false;
	                        	hideProgressBar();
	                        }
	                    });
				// The progress bar is shown before the request is queued, and the success and
				// error paths hide it.
				showProgressBar();
				DiskApplication.getInstance().addToRequestQueue(request);
			}
		} catch (Exception e) {
			MLog.e("error", e.getMessage(), e);
		} 
	}
	
	/**
	 * Parses a raw string body as login JSON. The main screen opens whether or not doLogin
	 * succeeds, and only a JSON parse error keeps this activity open.
	 */
	final Response.Listener<String> loginResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try{
				JSONObject loginData = new JSONObject(response);
				if (!LoginUtils.getInstance().doLogin(loginData)) {
					ToastUtils.showShort(com.letv.cloud.disk.R.string.login_error);
				}
				hideProgressBar();
				Intent intent = new Intent( AuthLoginActivity.this, TabHostMainActivity.class);
				startActivity(intent);
				DiskApplication.getInstance().notifyCloseMe();
				finish();
			}catch(JSONException e){
				ToastUtils.showShort(com.letv.cloud.disk.R.string.login_data_error);
				MLog.e("error", e.getMessage(), e);
			}
		}
	};
	final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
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
	    // The page-start and resume analytics calls here are paired with the page-end and pause
	    // calls in onPause.
	    super.onResume();
	    AnalyticsUtils.getInstance().onPageStart("AuthLoginActivity");
	    AnalyticsUtils.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    AnalyticsUtils.getInstance().onPageEnd("AuthLoginActivity");
	    AnalyticsUtils.getInstance().onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_img:
				goback();
				break;
			case R.id.right_img:
				mWebView.reload();
				break;
		}
	}
	
	/**
	 * Runs a blocking GET on the AsyncTask background thread. A non-200 status or an I/O error
	 * leaves the result as an empty string.
	 */
	private class RequestLoginTask extends AsyncTask<String, Integer, String> {
		private String url;
		public RequestLoginTask(String url){
			this.url = url;
		}
		@Override
		protected String doInBackground(String... arg0) {
			String path = url;
			HttpGet httpRequest = new HttpGet(path);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				MLog.e("error", e.getMessage(), e);
			} catch (IOException e) {
				MLog.e("error", e.getMessage(), e);
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				// An empty or non-JSON result throws JSONException here, which is only logged, so
				// the activity stays open.
				JSONObject loginData = new JSONObject(result);
				if (!LoginUtils.getInstance().doLogin(loginData)) {
					ToastUtils.showShort(com.letv.cloud.disk.R.string.login_error);
				}
				hideProgressBar();
				Intent intent = new Intent( AuthLoginActivity.this, TabHostMainActivity.class);
				startActivity(intent);
				DiskApplication.getInstance().notifyCloseMe();
				finish();
			}catch(JSONException e){
				MLog.e("error", e.getMessage(), e);
			}
		}

	}
}
