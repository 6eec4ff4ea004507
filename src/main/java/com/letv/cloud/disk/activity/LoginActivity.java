/*
 * Sign-in screen offering four routes: account name and password posted to the cloud disk's client
 * login endpoint, QQ, Weibo and WeChat. The password, QQ and Weibo routes each send a Volley
 * request through the application-wide queue held by DiskApplication. On a zero errorCode the JSON
 * response is handed to LoginUtils, and if that call returns true the tab host screen is started
 * and this one finished. When a password login still needs identification, the response is parked
 * in mJSONObject and an identify dialog is shown; onActivityResult later completes the login from
 * that stored response.
 */
package com.letv.cloud.disk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.LetvPackageUtil;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CloseMe {
	private WeiboAuth mWeiboAuth;
	/**
	 * Created only by LoginSina; onActivityResult forwards every result to it when it is non-null
	 * so the Weibo SSO flow can reach AuthListener.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Weibo token parsed from the authorize result bundle in AuthListener.onComplete.
	 */
	private Oauth2AccessToken mAccessToken;
	private Tencent mTencent;
	/**
	 * Holds the password-login response while the identify dialog is open; onActivityResult passes
	 * it to doLetvLogin once the result code equals LoginUtils.RESULT_CODE_LOGIN.
	 */
	private JSONObject mJSONObject;

	private EditText mUserName;
	private EditText mPassword;
	/**
	 * Assigned in onCreate; used as the context for analytics events, package checks and creating
	 * the QQ SDK instances.
	 */
	private static Context mContext;
	// 腾讯分配的QQ登录appid
	private static final String QQAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static handle to the most recently created login screen, assigned in onCreate.
	 */
	public static LoginActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mian);
		mContext = this;
		initView();
		instance = this;

	}

	/**
	 * 初始化涉及View
	 */
	private void initView() {

		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.sina_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		mUserName = (EditText) findViewById(R.id.et_user_info_input);
		mPassword = (EditText) findViewById(R.id.et_user_pwd);
		// Pressing Go or Done on the password keyboard does the same as the login button: it hides
		// the keyboard, logs the same analytics events, then calls login.
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
					// 登录事件
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager对象
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}

					AnalyticsUtils.getInstance().onEvent(mContext, "adenglu");
					StatisticsUtil.statisticsInfo(LoginActivity.this, "LetvLogin");
					StatisticsUtil.doLoginInfo(LoginActivity.this);
					StatisticsUtil.doActionInfo(LoginActivity.this, "0");
					login();
					return true;
				}
				return false;
			}
		});

		mUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL is included so a hardware Enter key, which reports no editor action,
				// also moves focus to the password field instead of being ignored.
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL) {
					mPassword.requestFocus();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_get_pwd).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

		initTitleView();
	}



	@Override
	public void initTitleView() {
		super.initTitleView();
		// The back button and title text of the inherited title bar are hidden and the top bar
		// background is set to white.
		backBtn.setVisibility(View.GONE);
		titleNameText.setVisibility(View.GONE);
		findViewById(R.id.lecloud_top_disk).setBackgroundResource(R.color.white);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// 登录
			AnalyticsUtils.getInstance().onEvent(mContext, "adenglu");
			StatisticsUtil.statisticsInfo(this, "LetvLogin");
			StatisticsUtil.doLoginInfo(this);
			StatisticsUtil.doActionInfo(this, "0");
			login();
			
			StatisticsUtil statisticsUtil = new StatisticsUtil();
			break;
		case R.id.btn_get_pwd:
			AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
			Intent passwordIntent = new Intent(this,
					PasswordBackMainActivity.class);
			startActivity(passwordIntent);
			break;
		case R.id.btn_register:
			AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;

		case R.id.weixin_login:
			AnalyticsUtils.getInstance().onEvent(mContext, "aweixin");
			// The WeChat API object is created and registered on every click; when the WeChat
			// client is not installed, a toast stops the flow before the network is checked.
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

			api.registerApp("YOUR_WECHAT_APP_ID");
			if (!api.isWXAppInstalled()) {
				ToastUtils.showShort("请安装微信客户端");
				return;
			}

			if (checkInternet()) {
				// The request asks for the snsapi_userinfo scope; the state string is sent with
				// the request so it can be matched when WeChat answers.
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "login_state";
				api.sendReq(req);
			}

			break;
		case R.id.qq_login:
			AnalyticsUtils.getInstance().onEvent(mContext, "aqq");
			if (checkInternet()) {
				// QQ SSO needs either the full or the lite QQ app; when neither package is
				// installed, AuthLoginActivity is opened instead with the QQ authorize page, the
				// tag qq and a localized title.
				if (!LetvPackageUtil.isAvilible(mContext, "com.tencent.mobileqq") && !LetvPackageUtil.isAvilible(mContext, "com.tencent.qqlite")) {
					Intent intent = new Intent(this, AuthLoginActivity.class);
					intent.putExtra("title_url_tag",
							"https://sso.passport.example/oauth/appqq?display=mobile&plat=cloud");
					intent.putExtra("title_classification_tag",
							"qq");
					intent.putExtra("title_name_tag", getResources().getString(R.string.login_qq_title_txt));
					startActivity(intent);
				} else {
					loginQQ();
				}
			}
			break;
		case R.id.sina_login:
			AnalyticsUtils.getInstance().onEvent(mContext, "aweibo");
			if (checkInternet()) {
				// Weibo is the mirror case: native SSO is used only when the Weibo app is
				// installed, otherwise the same web activity is opened with the tag Sina.
				if (LetvPackageUtil.isAvilible(mContext, "com.sina.weibo")) {
					LoginSina();
				} else {
					Intent intent = new Intent(this, AuthLoginActivity.class);
					intent.putExtra("title_url_tag",
							"https://sso.passport.example/oauth/appsina?display=mobile&plat=cloud");
					intent.putExtra("title_classification_tag",
							"Sina");
					intent.putExtra("title_name_tag", getResources().getString(R.string.login_sina_title_txt));
					startActivity(intent);
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Creates fresh QQAuth and Tencent instances on each call, so loginQQ always works with
	 * objects built from the current context.
	 */
	public void initQQ() {
		mQQAuth = QQAuth.createInstance(QQAppid, mContext.getApplicationContext());
		mTencent = Tencent.createInstance(QQAppid, mContext);
	}

	/**
	 * QQ登录
	 */
	private static QQAuth mQQAuth;

	public void loginQQ() {
		initQQ();

		// An existing valid session skips the QQ authorization UI and sends the stored token and
		// openid straight to the server exchange.
		if (!mTencent.isSessionValid()) {
			mTencent.loginWithOEM(LoginActivity.this, "all",
					new IUiListener() {

						@Override
						public void onCancel() {

						}

						@Override
						public void onComplete(Object response) {

							// This local variable shadows the field, so a QQ response is never
							// stored in mJSONObject. Only access_token and openid are read;
							// optString gives an empty value rather than throwing when either key
							// is absent.
							JSONObject mJSONObject = (JSONObject) response;
							MLog.i("downing", "onComplete===");
							String access_token = mJSONObject
									.optString("access_token");
							String openid = mJSONObject.optString("openid");
							LoginViaQQ(access_token, openid);
						}

						@Override
						public void onError(UiError error) {
						}
					}, "10000144", "10000144", "xxxx");
		} else {
			LoginViaQQ(mTencent.getAccessToken(), mTencent.getOpenId());
		}
	}

	/**
	 * Validation runs in a fixed order: network check first, then empty user name, then empty
	 * password, each stopping with a toast. Only when all three pass is the POST built, the
	 * progress bar shown and the request queued.
	 */
	private void login() {
		String mInputUserName = mUserName.getText().toString();
		String mInputPassword = mPassword.getText().toString();
		if (checkInternet()) {
			if (TextUtils.isEmpty(mInputUserName)) {
				ToastUtils.showShort(R.string.toast_user_name_error1);
			} else if (TextUtils.isEmpty(mInputPassword)) {
				ToastUtils.showShort(R.string.toast_password_error1);
			} else {

				// versionName and softID both come from Tools.getAPPVersion, so the version_code
				// and softID fields carry the same value.
				String versionName = Tools.getAPPVersion(LoginActivity.this);
				String channel = Tools.getChannel(LoginActivity.this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginname", mInputUserName);
				map.put("password", mInputPassword);
				map.put("plat", "mobile_cloud");
				map.put("equipType", Tools.getMOBILE_MODEL());
				map.put("equipID", Tools.getIMEI(this));
				map.put("softID", Tools.getAPPVersion(this));
				map.put("version_code", versionName);
				map.put("channel", channel);
				map.put("platform", "android");
				JsonObjectPostRequest mAddUserByEmailRequest = new JsonObjectPostRequest(
						"https://cloud.disk.example/disk/sso/clientLogin", map,
						loginResponseListener, loginErrorListener);
				// The progress bar is shown just before queueing; both the response listener and
				// the error listener hide it, so any completed request clears it.
				showProgressBar();
				DiskApplication.getInstance().addToRequestQueue(
						mAddUserByEmailRequest);

			}
		}
	}

	/** 登录结果反馈 */
    final Response.Listener<JSONObject> loginResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            // optInt yields 0 when errorCode is missing, so a response without that key takes the
            // success branch.
            int errorcode = response.optInt("errorCode");
            String message = response.optString("message");
            if (errorcode == 0) {
                // Success also needs a non-empty tv_token. An empty isIdentify or a value of 1
                // logs in straight away, and any other number goes to the identification dialog.
                // Example: isIdentify "0" with a token stores the response and shows the dialog
                // with login_identify true and tk set to that token.
                JSONObject bean = response.optJSONObject("bean");
                String mIsIdentify = bean.optString("isIdentify");
                String mLtevSsotk = response.optString("tv_token");
                if (!TextUtils.isEmpty(mLtevSsotk)) {
                    if (TextUtils.isEmpty(mIsIdentify)
                            || Integer.parseInt(mIsIdentify) == 1) {
                        // When doLetvLogin returns false the user stays on this screen and sees an
                        // error toast.
                        if (!LoginUtils.getInstance().doLetvLogin(response)) {
                            ToastUtils.showShort(R.string.login_error);
                            return;
                        }
                        Intent loginSucessiIntent = new Intent(
                                LoginActivity.this, TabHostMainActivity.class);
                        startActivity(loginSucessiIntent);
                        finish();
                    } else {
                        // Saved so that onActivityResult can finish the login after the
                        // identification flow returns.
                        mJSONObject = response;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(
                                "login_identify", true);
                        bundle.putString("tk", mLtevSsotk);
                        LoginUtils.getInstance().showIdentifyDialog(
                                LoginActivity.this, bundle);
                    }
                } else {
                    ToastUtils.showShort(R.string.login_error);
                }
            } else {
                // Any non-zero errorCode shows the server's message text as it was received.
                ToastUtils.showShort(message);
            }

        }
    };
	/** 登录错误反馈 */
	final Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void closeMe() {
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("LoginActivity");
		AnalyticsUtils.getInstance().onResume(this);
		// Each time this screen comes to the front, it asks the application to notify its CloseMe
		// listeners; this activity's own closeMe does nothing.
		DiskApplication.getInstance().notifyCloseMe();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("LoginActivity");
		AnalyticsUtils.getInstance().onPause(this);
	}

	/**
	 * QQ登录接口
	 * 
	 * @param token
	 * @param openid
	 */
	private void LoginViaQQ(String token, String openid) {
		// The GET query carries plat, the QQ access token and openid, and the QQ app id as appkey.
		String loginUri = "https://sso.passport.example/oauth/appssoqq" + "?plat=mobile_cloud"
				+ "&access_token=" + token + "&openid=" + openid + "&appkey="+ QQAppid;
		// 0 = GET
		JsonObjectRequest request = new JsonObjectRequest(0,
				loginUri, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int errorcode = response.optInt("errorCode");
						// Unlike the password route, QQ responses go to doLogin and have no
						// identification step; a non-zero errorCode leaves the screen unchanged.
						if (errorcode == 0) {
							if (!LoginUtils.getInstance().doLogin(response)) {
								ToastUtils.showShort(R.string.login_error);
							} else {
								Intent loginSucessiIntent = new Intent(
										LoginActivity.this,
										TabHostMainActivity.class);
								startActivity(loginSucessiIntent);
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		DiskApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 新浪微博登陆
	 */
	private void LoginSina() {
		// Builds the Weibo auth from the app key, the SDK's default redirect page and a
		// comma-separated scope list. SsoHandler.authorize then hands off to the Weibo app, and
		// its result comes back through onActivityResult and authorizeCallBack into AuthListener.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Only a valid parsed session goes on to the server exchange with its token and uid;
			// otherwise a long toast reports that authorization failed.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				LoginSinaSSO(mAccessToken.getToken(), mAccessToken.getUid());
			} else {
				values.getString("code");
				String message = getString(R.string.weibosdk_toast_auth_failed);
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			MLog.i("devtag", "onCancel===");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			MLog.i("devtag", "onWeiboException===" + e.getMessage());
		}
	}

	/**
	 * 微博登录接口
	 * 
	 * @param token
	 * @param uid
	 */
	private void LoginSinaSSO(String token, String uid) {
		// Same exchange as LoginViaQQ, but with uid in place of openid and no appkey parameter.
		String loginUri = "https://sso.passport.example/oauth/appssosina" + "?plat=mobile_cloud"
				+ "&access_token=" + token + "&uid=" + uid;
		// 0 = GET
		JsonObjectRequest request = new JsonObjectRequest(0,
				loginUri, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int errorcode = response.optInt("errorCode");
						if (errorcode == 0) {
							if (!LoginUtils.getInstance().doLogin(response)) {
								ToastUtils.showShort(R.string.login_error);
							} else {
								Intent loginSucessiIntent = new Intent(
										LoginActivity.this,
										TabHostMainActivity.class);
								startActivity(loginSucessiIntent);
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		DiskApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded first so that a Weibo SSO result reaches AuthListener; the null
		// check covers runs where Weibo login was never started.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// mJSONObject is set only in the identification branch of loginResponseListener; a
		// RESULT_CODE_LOGIN result completes the login from that saved response and opens the tab
		// host screen.
		if (resultCode == LoginUtils.RESULT_CODE_LOGIN) {
			if (!LoginUtils.getInstance().doLetvLogin(mJSONObject)) {
				ToastUtils.showShort(R.string.login_error);
				return;
			}
			Intent loginSucessiIntent = new Intent(LoginActivity.this,
					TabHostMainActivity.class);
			startActivity(loginSucessiIntent);
			finish();
		}
	}

}
