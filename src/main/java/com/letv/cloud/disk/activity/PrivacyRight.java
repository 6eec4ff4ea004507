/*
 * Shows the terms and privacy page by loading a bundled HTML asset into a JavaScript-enabled
 * WebView under a fixed title. It reports page start and end to analytics on resume and pause.
 */
package com.letv.cloud.disk.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.R;

/**
 * 条款和隐私权
 */
public class PrivacyRight extends BaseActivity {

	private WebView mWebView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_right);
		initTitleView();
		mWebView = (WebView) findViewById(R.id.wv_privacy);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/copyright.html");
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		// Overridden so the title is set whenever the base class builds the title bar.
		titleNameText.setText("条款和隐私权");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("PrivacyRight");
		AnalyticsUtils.getInstance().onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("PrivacyRight");
		AnalyticsUtils.getInstance().onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Every options item, including the up button, closes the page.
		 this.finish();
		return true;
	}

}
