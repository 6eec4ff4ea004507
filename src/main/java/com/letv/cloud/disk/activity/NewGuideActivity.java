/*
 * Shows a splash image and then routes the user onward each time the screen resumes. On create it
 * shows the guide bitmap cached by an earlier run, or a bundled drawable when there is none, and
 * sends a signed GET request to the app-init endpoint. A successful reply's sourceurl image is
 * downloaded and saved under the same guide key, so it appears on the next launch rather than this
 * one. On resume, initLogin reads the isShow preference and either opens GuideActivity or calls
 * other(), which takes the Coolpad path or the normal login check.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Response;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginTypeFitterUtil;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Map;

import org.json.JSONObject;

public class NewGuideActivity extends BaseActivity implements CloseMe{
    /**
     * Assigned in onCreate; because it is static, all instances of this activity share one view
     * reference.
     */
    private static ImageView mImageview;
    private Bitmap bitmap;

    private LoginUtils loginUtils;
    private final long SPLASH_LENGTH = 3000;// 延迟3秒
    private Handler handler = new Handler();
    private Intent intent = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_new_img);
        mImageview = (ImageView) findViewById(R.id.guide);
        initData();
    }
    /**
     * The cached image is shown first so something appears at once; the network reply only
     * refreshes the cache for later launches.
     */
    private void initData() {
        loginUtils = LoginUtils.getInstance();
        // A null result falls back to the bundled drawable feature_guide_0.
        bitmap = Tools.getBitmap("guide");
        if (bitmap != null) {
            mImageview.setImageBitmap(bitmap);
        }else{
            mImageview.setBackgroundResource(R.drawable.feature_guide_0);
        }
        // platform must be put into the map before signForParams is called, because the query
        // string is built from this map.
        Map<String, String> params = LetvSign.commonParams(this);
        params.put("platform", "android");
        String mImageUrl = AppConstants.DISK_APP_INIT_URL+ "?" + LetvSign.signForParams(params, this);
        // 发送请求
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mImageUrl, null, new NoResponseListener(), null);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }
    /**
     * Called from onResume rather than onCreate, so the routing decision runs again whenever this
     * activity comes back to the foreground.
     */
    private void initLogin() {
        // isShow defaults to true when the preference has never been written, so a first run goes
        // to GuideActivity.
        boolean isShow = SharedPreferencesHelper.getSharedPreferences().getBoolean("isShow", true);
        if (isShow) {// 进入advImage界面,splash直接finish()
            Intent intent = new Intent(this, GuideActivity.class);
            intent.putExtra("from_tag", "is_not_login");
            startActivity(intent);
            finish();
        } else {
            other();
        }
    }
    private class NoResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            String message = response.optString("message");
            int code = response.optInt("errorCode");
            String resCode = response.optString("res");
            JSONObject dataObject = response.optJSONObject("data");
            // optInt gives 0 when errorCode is missing, so a reply without that field but with a
            // data object still counts as success.
            if (code == 0 && dataObject != null) {
                String path = dataObject.optString("sourceurl");
                showSplashBackgroud(path);
            }
        }

        /**
         * 调用imageloader下载启动图,并缓存到本地
         */
        private void showSplashBackgroud(String path) {
                   // The image is only saved, not shown; it is picked up by Tools.getBitmap in
                   // initData on the next launch.
                   ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                            Tools.saveBitmap("guide", loadedImage);
                    }
                });
            }
    }
    /**
     * 酷派登录及普通登录的跳转
     */
    protected void other() {
        // On Coolpad-filtered builds the login comes from the installed video app's account;
        // otherwise the stored login state chooses between LoginActivity and the main tabs.
        if (LoginTypeFitterUtil.isFitterCoolpad()) {

            if (LoginTypeFitterUtil.isAppInstalled(this)) {
                Map<String, String> map = LoginTypeFitterUtil.getUserInfo(this);
                // A non-empty map is an account from the other app; its token and user id are
                // stored under mLtevSsotk and mLtevUid, the token key that onActivityResult
                // checks.
                if (!map.isEmpty()) {
                    String userId = map.get("userId");
                    String token = map.get("token");
                    SharedPreferencesHelper.getEditor().putString("mLtevSsotk", token);
                    SharedPreferencesHelper.getEditor().putString("mLtevUid", userId);
                    SharedPreferencesHelper.getEditor().commit();
                    LoginTypeFitterUtil.getMoreUserInfo(this);
                    Intent intent = new Intent(this, TabHostMainActivity.class);
                    intent.putExtra("from_tag", "is_not_login");
                    startActivity(intent);
                    finish();
                } else {
                    // This branch does not finish the activity; if control returns through
                    // onActivityResult without a stored token, the activity finishes there.
                    LoginTypeFitterUtil.jumpForLetvLogin(this);
                }

            } else {

                ToastUtils.showShort("请先安装乐视视频，再登录云盘");
                finish();
            }

        } else {
            if (!LoginUtils.getInstance().isLogined()) {// 判断用户是不是登录过?进入登录页面:进入首页
                StatisticsUtil.statisticsInfo(this, "LetvClick");
                StatisticsUtil.doActionInfo(this, "0");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {// 用户登录过
                Intent intent = new Intent(this, TabHostMainActivity.class);
                intent.putExtra("from_tag", "is_not_login");
                startActivity(intent);
                finish();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty or missing token closes the splash; otherwise it stays, and onResume, which
        // runs after this, calls initLogin to route again.
        String loginStatus = SharedPreferencesHelper.getSharedPreferences().getString("mLtevSsotk", "");
        if (TextUtils.isEmpty(loginStatus)) {
            finish();
        }
    }


    @Override
    public void closeMe() {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the bitmap decoded in initData once the activity is going
        // away.
        if (bitmap != null) {
            bitmap.recycle();
        }
        DiskApplication.getInstance().removeCloseMeHistory(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("NewGuideActivity");
        AnalyticsUtils.getInstance().onResume(this);
        // Every branch reached from here finishes this activity except the one that calls
        // jumpForLetvLogin, so the splash usually shows only briefly.
        initLogin();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("NewGuideActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }
}
