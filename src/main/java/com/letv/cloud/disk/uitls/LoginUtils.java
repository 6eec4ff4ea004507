/*
 * Keeps the signed-in user's session in shared preferences and reads it back. Login and profile
 * JSON responses, or the system account of type com.letv, are unpacked into preference keys such
 * as mLtevSsotk and mLtevUid, and the getters and isLogined read those keys. One lazily created
 * instance is shared, and its mToken and identifyTips fields hold state between calls. Other
 * methods show dialogs that open the identity web page. After a remote blacklist check reports a
 * hit, one dialog wipes the stored session, upload jobs and cache and sends the user back to the
 * login screen.
 */
package com.letv.cloud.disk.uitls;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.IdentifyWebViewActivity;
import com.letv.cloud.disk.activity.LoginActivity;
import com.letv.cloud.disk.activity.MyUploadActivity;
import com.letv.cloud.disk.activity.OrangeMainActivity;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.cache.ACache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.view.CommonDialog;
import com.tencent.tauth.Tencent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * Account type looked up in the system AccountManager: isLePhone checks authenticators for it,
     * and isLoginLePhone and addAccount use it for accounts.
     */
    public static final String ACCOUNT_TYPE = "com.letv";
    /**
     * Token type passed both when fetching the account's auth token and when adding the account.
     */
    public static final String AUTH_TOKEN_TYPE_LETV = "tokenTypeLetv";

    /**
     * Request code used when showIdentifyDialog starts the identify page for a result.
     */
    public static final int RESULT_CODE_LOGIN = 1001;

    private static LoginUtils mInstance;
    /**
     * Last token fetched by doLePhoneInfo. It is written on a background thread and read on the UI
     * thread within the same fetch, and stays empty until a fetch succeeds.
     */
    String mToken = "";
    /**
     * Dialog currently shown by showIdentifyDialogNoResultForUpload, or null. While it is
     * non-null, further calls show nothing; either button resets it.
     */
    CommonDialog identifyTips = null;

    private LoginUtils() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances. The instance
     * then lives for the rest of the process.
     */
    public static synchronized LoginUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LoginUtils();
        }
        return mInstance;
    }

    /**
     * Returns true as soon as any registered authenticator declares the com.letv type. This tells
     * whether the device can hold such an account, not whether one exists.
     */
    public boolean isLePhone() {
        boolean flag = false;
        AccountManager am = AccountManager.get(DiskApplication.getInstance());
        AuthenticatorDescription[] allTypes = am.getAuthenticatorTypes();
        for (AuthenticatorDescription accounts : allTypes) {
            if (ACCOUNT_TYPE.equals(accounts.type)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Only the first com.letv account is used. doLePhoneInfo returns true right after starting its
     * token fetch, so this returns true whenever an account exists, before anything is stored.
     */
    public boolean isLoginLePhone(Activity activity) {
        MLog.i("login_trace", "isLoginLePhone");
        AccountManager am = AccountManager.get(DiskApplication.getInstance());
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        boolean b = false;
        if (accounts != null && accounts.length > 0) {
            if (doLePhoneInfo(activity, am, accounts[0])) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 获取Letv of account
     */
    public boolean doLePhoneInfo(final Activity activity, final AccountManager am, final Account account) {
        // The profile JSON is read from the account's UserInfo user data on the calling thread,
        // before the background thread starts.
        final String bean = am.getUserData(account, "UserInfo");
        new Thread() {
            public void run() {
                super.run();
                try {
                    // getAuthToken在此会阻塞，所以另开线程
                    mToken = am.blockingGetAuthToken(account, AUTH_TOKEN_TYPE_LETV, true);
                    // Storing is posted to the given activity's UI thread. mToken is read there
                    // only after the blocking call has set it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // optString gives an empty string for any missing field, so a
                                // partial profile still stores the fields it has.
                                JSONObject jsonBean = new JSONObject(bean);
                                String nickName = jsonBean.optString("nickname");
                                String uid = jsonBean.optString("uid");
                                String userName = jsonBean.optString("username");
                                String userPicture = jsonBean.optString("picture");
                                // The token goes under mLtevSsotk, the key that isLogined and
                                // getSSoTk read; the profile fields follow and the commit below
                                // writes them out.
                                SharedPreferencesHelper.getEditor().putString("mLtevSsotk", mToken);
                                SharedPreferencesHelper.getEditor().putString("mLtevUid", uid);
                                SharedPreferencesHelper.getEditor().putString("mLetvUserName", userName);
                                SharedPreferencesHelper.getEditor().putString("mLetvPicture", userPicture);
                                SharedPreferencesHelper.getEditor().putString("mLetvNickName", nickName);
                                SharedPreferencesHelper.getEditor().commit();
                            } catch (JSONException e) {
                                // If UserInfo is not valid JSON, nothing is stored, even though
                                // the method has already returned true.
                                MLog.e("error", e.getMessage(), e);
                            }
                        }
                    });
                } catch (OperationCanceledException e) {
                    // Cancel, authenticator and IO failures of the token fetch are only logged,
                    // and no preference is written.
                    MLog.e("error", e.getMessage(), e);
                } catch (AuthenticatorException e) {
                    MLog.e("error", e.getMessage(), e);
                } catch (IOException e) {
                    MLog.e("error", e.getMessage(), e);
                }
            }

        }.start();
        // Returns true at once; the outcome of the background fetch is never reported to the
        // caller.
        return true;
    }

    /**
     * Passes the options bundle to the com.letv authenticator and lets AccountManager start its
     * add-account screen from the given activity. The result goes to callback, and the null
     * handler means it arrives on the main thread.
     */
    public synchronized void addAccount(final Activity activity, AccountManagerCallback<Bundle> callback) {
        AccountManager am = AccountManager.get(DiskApplication.getInstance());
        Bundle options = new Bundle();
        options.putString("password", "YOUR_ACCOUNT_PASSWORD");
        options.putBoolean("loginFinish", true);
        am.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE_LETV, null, options, activity, callback, null);
    }

    /**
     * Handles a login response. errorCode 0, which is also what a missing key gives, counts as
     * success: tv_token is stored as the session token along with uid, picture, nickname, the
     * identify flag and the top-level status. Any other code stores nothing and returns false.
     */
    public boolean doLetvLogin(JSONObject jsonObject) {
        boolean b = false;
        int mLtevStatus = jsonObject.optInt("status");
        int mLtevErrorCode = jsonObject.optInt("errorCode");
        String mLtevMessage = jsonObject.optString("message");

        if (mLtevErrorCode == 0) {
            String mLtevSsotk = jsonObject.optString("tv_token");
            JSONObject bean = jsonObject.optJSONObject("bean");

            String mLtevUid = bean.optString("uid");
            String mLetvUserName = bean.optString("username");
            String mLetvPicture = bean.optString("picture");
            String mNickName = bean.optString("nickname");
            String mLetvIsIdentify = bean.optString("isIdentify");
            SharedPreferencesHelper.getEditor().putString("mLetvPicture", mLetvPicture);
            SharedPreferencesHelper.getEditor().putInt("mLtevStatus", mLtevStatus);
            SharedPreferencesHelper.getEditor().putString("mLtevSsotk", mLtevSsotk);
            SharedPreferencesHelper.getEditor().putString("mLtevUid", mLtevUid);
            SharedPreferencesHelper.getEditor().putString("mLetvPicture", mLetvPicture);
            SharedPreferencesHelper.getEditor().putString("mLetvNickName", mNickName);
            SharedPreferencesHelper.getEditor().putString("mLetvIsIdentify", mLetvIsIdentify);
            SharedPreferencesHelper.getEditor().commit();
            b = true;
        }

        return b;

    }

    /**
     * Follows the same pattern as doLetvLogin for the account login response. Here the token comes
     * from sso_tk, a null response returns false, and the stored fields also cover email, mobile
     * and the user_connect block.
     */
    public boolean doLogin(JSONObject jsonObject) {
        boolean b = false;
        if (jsonObject == null) {
            b = false;
        } else {
            int mLtevStatus = jsonObject.optInt("status");
            int mLtevErrorCode = jsonObject.optInt("errorCode");
            String mLtevMessage = jsonObject.optString("message");

            if (mLtevErrorCode == 0) {
                String mLtevSsotk = jsonObject.optString("sso_tk");
                JSONObject bean = jsonObject.optJSONObject("bean");

                String mLtevUid = bean.optString("uid");
                String mLetvUserName = bean.optString("username");
                int mLetvStatus = bean.optInt("status");
                String mLetvNickName = bean.optString("nickname");
                String mLetvEmail = bean.optString("email");
                String mLetvMobile = bean.optString("mobile");
                String mLetvPicture = bean.optString("picture");

                JSONObject userConnect = bean.optJSONObject("user_connect");
                // A missing user_connect object is replaced by an empty one. Every connect key is
                // still written: an empty string, or 0 for addtime.
                if (userConnect == null) {
                    userConnect = new JSONObject();
                }
                String mLetvConnectid = userConnect.optString("connectid");
                String mLetvConnectUid = userConnect.optString("uid");
                String mLetvOauthUid = userConnect.optString("oauth_uid");
                String mLetvConnectNickname = userConnect.optString("nickname");
                String mLetvConnectAppId = userConnect.optString("appid");
                String mLetvConnectConfig = userConnect.optString("config");
                String mLetvConnectFrom = userConnect.optString("from");
                long mLetvConnectAddTime = userConnect.optLong("addtime");
                String mLetvConnectAvatar = userConnect.optString("avatar");
                String mLetvIsIdentify = bean.optString("isIdentify");

                // status here is the top-level response status, not the bean's status read above.
                SharedPreferencesHelper.getEditor().putInt("mLtevStatus", mLtevStatus);
                SharedPreferencesHelper.getEditor().putString("mLtevSsotk", mLtevSsotk);
                SharedPreferencesHelper.getEditor().putString("mLtevUid", mLtevUid);
                SharedPreferencesHelper.getEditor().putString("mLetvUserName", mLetvUserName);
                SharedPreferencesHelper.getEditor().putString("mLetvNickName", mLetvNickName);
                SharedPreferencesHelper.getEditor().putString("mLetvEmail", mLetvEmail);
                SharedPreferencesHelper.getEditor().putString("mLetvMobile", mLetvMobile);
                SharedPreferencesHelper.getEditor().putString("mLetvPicture", mLetvPicture);
                SharedPreferencesHelper.getEditor().putString("mLetvConnectid", mLetvConnectid);
                SharedPreferencesHelper.getEditor().putString("mLetvConnectUid", mLetvConnectUid);
                SharedPreferencesHelper.getEditor().putString("mLetvOauthUid", mLetvOauthUid);
                SharedPreferencesHelper.getEditor().putString("mLetvConnectNickname", mLetvConnectNickname);
                SharedPreferencesHelper.getEditor().putString("mLetvConnectAppId", mLetvConnectAppId);
                SharedPreferencesHelper.getEditor().putString("mLetvConnectConfig", mLetvConnectConfig);
                SharedPreferencesHelper.getEditor().putString("mLetvConnectFrom", mLetvConnectFrom);
                SharedPreferencesHelper.getEditor().putLong("mLetvConnectAddTime", mLetvConnectAddTime);
                SharedPreferencesHelper.getEditor().putString("mLetvConnectAvatar", mLetvConnectAvatar);
                // isIdentify is stored as text, and isIdentify() treats only "1" as verified.
                SharedPreferencesHelper.getEditor().putString("mLetvIsIdentify", mLetvIsIdentify);
                SharedPreferencesHelper.getEditor().commit();
                b = true;
            }
        }
        return b;
    }

    /**
     * Refreshes profile fields from a user-info response without touching the stored token, so an
     * existing login stays valid. Returns false when errorCode is non-zero or bean is missing.
     */
    public boolean getUserInfo(JSONObject jsonObject) {
        boolean b = false;
        int mLtevStatus = jsonObject.optInt("status");
        int mLtevErrorCode = jsonObject.optInt("errorCode");
        String mLtevMessage = jsonObject.optString("message");

        if (mLtevErrorCode == 0) {
            JSONObject bean = jsonObject.optJSONObject("bean");
            if (bean == null) {
                b = false;
            } else {
                String mLtevUid = bean.optString("uid");
                String mLetvUserName = bean.optString("username");
                int mLetvStatus = bean.optInt("status");
                String mLetvNickName = bean.optString("nickname");
                String mLetvEmail = bean.optString("email");
                String mLetvMobile = bean.optString("mobile");
                String mLetvPicture = bean.optString("picture");
                String mLastModifyPwdTime = bean.optString("lastModifyPwdTime");
                SharedPreferencesHelper.getEditor().putInt("mLtevStatus", mLtevStatus);
                SharedPreferencesHelper.getEditor().putString("mLtevUid", mLtevUid);
                SharedPreferencesHelper.getEditor().putString("mLetvUserName", mLetvUserName);
                SharedPreferencesHelper.getEditor().putString("mLetvNickName", mLetvNickName);
                SharedPreferencesHelper.getEditor().putString("mLetvEmail", mLetvEmail);
                SharedPreferencesHelper.getEditor().putString("mLetvMobile", mLetvMobile);
                SharedPreferencesHelper.getEditor().putString("mLetvPicture", mLetvPicture);
                SharedPreferencesHelper.getEditor().putString("mLastModifyPwdTime", mLastModifyPwdTime);
                SharedPreferencesHelper.getEditor().commit();

                b = true;
            }
        }

        return b;

    }

    /**
     * A non-empty stored token is the whole test. doLogin, doLetvLogin and doLePhoneInfo set it,
     * and showBlackUserDialog removes it.
     */
    public boolean isLogined() {
        boolean flag = false;
        String ssoKey = SharedPreferencesHelper.getSharedPreferences().getString("mLtevSsotk", "");
        if (!TextUtils.isEmpty(ssoKey)) {
            flag = true;
        }
        return flag;
    }

    /**
     * bundle is copied into the identify page's intent and must not be null, because its
     * login_identify flag is read.
     */
    public void showIdentifyDialog(final BaseActivity context, final Bundle bundle) {
        CommonDialog tips = new CommonDialog(context, context.getString(R.string.dialog_add_title),
                context.getString(R.string.dialog_add_hint1));
        tips.mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips.setOnBtClickListener(new CommonDialog.OnBtClickListener() {
            @Override
            public void onRightBtClick() {
                Intent intent = new Intent(context, IdentifyWebViewActivity.class);
                intent.putExtras(bundle);
                // With login_identify true, the page is started for a result with
                // RESULT_CODE_LOGIN so the caller's onActivityResult sees the outcome; otherwise
                // it is simply started.
                if(bundle.getBoolean("login_identify")) {
                    context.startActivityForResult(intent, RESULT_CODE_LOGIN);
                } else {
                    context.startActivity(intent);
                }
            }

            @Override
            public void onLeftBtClick() {

            }
        });
        tips.show();
    }

    /**
     * Shows the prompt only while MyUploadActivity.instance is set and no earlier prompt from this
     * method is still open. This keeps repeated calls from stacking dialogs.
     */
    public void showIdentifyDialogNoResultForUpload(final Context context, String content, String cancelStr, String sureStr) {
        if(MyUploadActivity.instance != null) {
            if(identifyTips == null) {
                identifyTips = new CommonDialog(context, context.getString(R.string.dialog_add_title),
                        content, cancelStr, sureStr);
                identifyTips.mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                identifyTips.setOnBtClickListener(new CommonDialog.OnBtClickListener() {
                    @Override
                    public void onRightBtClick() {
                        Intent intent = new Intent(context, IdentifyWebViewActivity.class);
                        context.startActivity(intent);
                        // Clearing the field lets the next call show a fresh dialog.
                        identifyTips = null;
                    }

                    @Override
                    public void onLeftBtClick() {
                        identifyTips = null;
                    }
                });
                identifyTips.show();
            }
        }
    }

    /**
     * Same prompt as above without the guard, so each call shows a new dialog.
     */
    public void showIdentifyDialogNoResult(final Context context, String content, String cancelStr, String sureStr) {
        CommonDialog tips = new CommonDialog(context, context.getString(R.string.dialog_add_title),
                content, cancelStr, sureStr);
        tips.mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips.setOnBtClickListener(new CommonDialog.OnBtClickListener() {
            @Override
            public void onRightBtClick() {
                Intent intent = new Intent(context, IdentifyWebViewActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onLeftBtClick() {
            }
        });
        tips.show();
    }

    public void showBlackUserDialog(final BaseActivity context) {
        // Built with the defaults of the single-argument constructor. Only the right button acts,
        // and it signs the user out fully.
        CommonDialog tips = new CommonDialog(context);
        tips.mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips.setOnBtClickListener(new CommonDialog.OnBtClickListener() {
            @Override
            public void onRightBtClick() {
                // 清除登录凭证
                SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
                // The token removal is committed first, so isLogined turns false before the
                // remaining cleanup runs.
                editor.remove("mLtevSsotk");
                editor.commit();
                // 删除所有上传任务
                DiskApplication.getInstance().getUploadManager().getProvider().deleteALLJob();
                // 暂停所有的上传和下载
                DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
                DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();

                // clear wipes every key held through SharedPreferencesHelper, including profile
                // fields and settings such as network_switch_key.
                SharedPreferencesHelper.getEditor().clear();
                SharedPreferencesHelper.getEditor().commit();

                ACache.get(context).clear();
                // CLEAR_TOP with NEW_TASK brings up the login screen. The main activities are then
                // finished through their static instance fields, and finally this activity.
                context.startActivity(new Intent(context, LoginActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                if (OrangeMainActivity.instance != null) {
                    OrangeMainActivity.instance.finish();
                }
                if (TabHostMainActivity.instance != null) {
                    TabHostMainActivity.instance.finish();
                }
                context.finish();
                // Also ends the QQ SDK session, so a later QQ login starts fresh.
                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
                mTencent.logout(context);
            }

            @Override
            public void onLeftBtClick() {

            }
        });
        tips.show();
    }

    /**
     * Defaults to "-1" when no token is stored, unlike isLogined, which reads with an empty
     * default.
     */
    public String getSSoTk() {
        return SharedPreferencesHelper.getSharedPreferences().getString("mLtevSsotk", "-1");
    }

    /**
     * Defaults to "-1" when no uid is stored; checkBlackUser sends that value as is.
     */
    public String getUID() {
        return SharedPreferencesHelper.getSharedPreferences().getString("mLtevUid", "-1");
    }

    /**
     * Prefers the connect avatar. If that key was never written, it falls back to the picture
     * value, which may hold several comma-separated URLs, and takes the first. Example:
     * "a.jpg,b.jpg" gives "a.jpg"; with neither key present the result is "-1".
     */
    public String getHeadUrl() {
        String mAvatar = SharedPreferencesHelper.getSharedPreferences().getString("mLetvConnectAvatar", "-1");
        if ("-1".equals(mAvatar)) {
            mAvatar = SharedPreferencesHelper.getSharedPreferences().getString("mLetvPicture", "-1");
            String[] mAvatars = mAvatar.split(",");
            if (mAvatars != null && mAvatars.length > 0) {
                mAvatar = mAvatars[0];
            }
        }

        return mAvatar;
    }

    public String getUserName() {

        // 如果nicknam为空,返回name
        return TextUtils.isEmpty(SharedPreferencesHelper.getSharedPreferences().getString("mLetvNickName", ""))
                ? SharedPreferencesHelper.getSharedPreferences().getString("mLetvUserName", "")
                : SharedPreferencesHelper.getSharedPreferences().getString("mLetvNickName", "");
    }

    /**
     * 检查是否是黑名单用户
     */
    public void checkBlackUser(final BaseActivity context) {
        // Appends the stored uid, or "-1" when none is stored, as the query parameter.
        String url = "https://cloud-disk.example/disk/Blacklimit/getblackuser?uid=" + getUID();
        JsonObjectRequest request = new JsonObjectRequest(0, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int mErrorCode = response.optInt("errorCode");
                        // errorCode 0, or no errorCode at all, means the user is listed, so the
                        // sign-out dialog is shown. Other codes and network errors are ignored.
                        if (mErrorCode == 0) {
                            showBlackUserDialog(context);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // The request is asynchronous, so this method returns before any dialog can appear.
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Only the exact string "1" counts as verified; empty or missing values give false.
     */
    public boolean isIdentify() {
        boolean flag = false;
        String isIdentify = SharedPreferencesHelper.getSharedPreferences().getString("mLetvIsIdentify", "");
        if ("1".equals(isIdentify)) {
            flag = true;
        }
        return flag;
    }
}
