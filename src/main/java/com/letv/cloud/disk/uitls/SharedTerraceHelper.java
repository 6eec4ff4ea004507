/*
 * Shares a cloud-disk file, or an existing link, with another app. For files, requestShareUrl
 * posts the file ID with the common parameters, and when a usable share_url comes back a
 * ShareUrlCallback builds the message text; share then picks the clipboard, SMS, a fixed target
 * package or the system chooser based on the clickFlag string. Activities are started for result
 * with REQUEST_CODE_SHARE, so the host activity must forward onActivityResult to ssoHandlerCall to
 * get the success toast. The only state is the Activity passed in, which is used for strings,
 * system services and starting intents.
 */
package com.letv.cloud.disk.uitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * 分享到第三方平台 (微信、朋友圈、QQ、QQ空间、新浪微博、短信、复制链接、更多).
 * 先向服务端取文件的分享链接, 再经系统的分享界面交给对应的应用.
 */
public class SharedTerraceHelper {

    private static final String TAG = "SharedTerraceHelper";

    /**
     * Request code shared by start and ssoHandlerCall; results with any other code are ignored.
     */
    private static final int REQUEST_CODE_SHARE = 0x5301;

    /**
     * Target package names; share checks that each one is installed before restricting the send
     * intent to it.
     */
    private static final String PKG_WEIXIN = "com.tencent.mm";
    private static final String PKG_QQ = "com.tencent.mobileqq";
    private static final String PKG_QZONE = "com.qzone";
    private static final String PKG_WEIBO = "com.sina.weibo";

    private Activity mActivity;

    public SharedTerraceHelper(Activity activity) {
        mActivity = activity;
    }

    public SharedTerraceHelper(Activity activity, Fragment fragment) {
        this(activity);
    }

    /**
     * 分享文件
     *
     * @param fid       文件ID, 多个用下划线分隔
     * @param clickFlag 分享平台标识, 如 LeCloudShareWxFriendTag
     * @param type      1 从文件列表新建分享, 0 分享管理中已有的分享 (服务端对已分享的文件返回原链接)
     */
    public void doShare(String fid, final String clickFlag, int type) {
        MLog.i(TAG, "doShare type=" + type + " flag=" + clickFlag);
        // Nothing is shared until the server returns a link; when there is no network or the
        // server reports an error, only a toast is shown.
        requestShareUrl(fid, new ShareUrlCallback() {
            @Override
            public void onShareUrl(String shareUrl) {
                // The message is the user name, the share_content string and the link, joined with
                // no spaces.
                String content = LoginUtils.getInstance().getUserName()
                        .concat(mActivity.getString(R.string.share_content)).concat(shareUrl);
                share(clickFlag, content, shareUrl);
            }
        });
    }

    /**
     * 分享一首音乐到微信好友或朋友圈
     */
    public void doShareWeiXinMusic(String fid, final String clickFlag) {
        requestShareUrl(fid, new ShareUrlCallback() {
            @Override
            public void onShareUrl(String shareUrl) {
                // Same flow as doShare with fixed text; clickFlag picks the target through share
                // exactly as it does there.
                String content = LoginUtils.getInstance().getUserName() + "给你分享了一首音乐，点击收听：" + shareUrl;
                share(clickFlag, content, shareUrl);
            }
        });
    }

    /**
     * 分享已经取到链接的内容 (如影视群组)
     *
     * @param title     标题
     * @param clickFlag 分享平台标识
     * @param url       分享链接
     * @param imgUrl    封面图地址
     */
    public void sharedManageNetImg(String title, String clickFlag, String url, String imgUrl) {
        MLog.i(TAG, "share " + title + " cover " + imgUrl);
        // No server request is made here: an empty title leaves only the link, otherwise title "A"
        // and url u give "【A】u".
        String content = (TextUtils.isEmpty(title) ? "" : "【" + title + "】") + url;
        share(clickFlag, content, url);
    }

    /**
     * 分享界面返回 (onActivityResult 中调用)
     */
    public void ssoHandlerCall(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this helper's own request code counts; a cancel or any other
        // result is silent.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            ToastUtils.showShort("分享成功");
        }
    }

    /**
     * 从分享的应用回到本页面 (onNewIntent 中调用). 分享经由系统分享界面完成,
     * 结果在 ssoHandlerCall 中处理, 这里只记录返回.
     */
    public void onWeiBoCall(Intent intent, Activity activity) {
        // intent may be null; its action is only logged.
        MLog.i(TAG, "back from share: " + (intent == null ? "" : intent.getAction()));
    }

    /**
     * Invoked only after the server has returned a non-empty share_url.
     */
    private interface ShareUrlCallback {
        void onShareUrl(String shareUrl);
    }

    /**
     * 向服务端取文件的分享链接
     */
    private void requestShareUrl(String fid, final ShareUrlCallback callback) {
        // Without a connection no request is sent and the callback never runs.
        if (!Tools.hasInternet(mActivity)) {
            ToastUtils.showShort(R.string.network_error);
            return;
        }
        Map<String, String> params = LetvSign.commonParams(mActivity);
        params.put("fid", fid);
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConstants.DISK_SHARE_ADD_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing errorCode reads as -1, so it takes the server-error branch
                        // below.
                        int errorCode = response.optInt("errorCode", -1);
                        JSONObject data = response.optJSONObject("data");
                        // Success needs errorCode 0, a data object and a non-empty share_url;
                        // errorCode 0 without a link falls through to the generic error toast.
                        if (errorCode == 0 && data != null && !TextUtils.isEmpty(data.optString("share_url"))) {
                            callback.onShareUrl(data.optString("share_url"));
                        } else if (errorCode != 0) {
                            ErrorCodeManager.httpResponseManage(mActivity, errorCode, 13);
                        } else {
                            ToastUtils.showShort(R.string.share_dialog_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures and HTTP error statuses reported by Volley end here
                        // with the same toast.
                        ToastUtils.showShort(R.string.share_dialog_error);
                    }
                });
        // The request is queued on the application-wide request queue; the callbacks above run
        // when it completes.
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 按平台标识把内容交给对应的应用
     */
    private void share(String clickFlag, String content, String url) {
        // Copy link puts only the bare URL on the clipboard, not the message text, and starts no
        // activity.
        if ("LeCloudShareFuZhiTag".equals(clickFlag)) {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("share_url", url));
            ToastUtils.showShort("链接已复制");
            return;
        }
        if ("LeCloudShareDuanXinTag".equals(clickFlag)) {
            // smsto: with no number opens a messaging compose screen with the content prefilled
            // through sms_body.
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sms.putExtra("sms_body", content);
            start(sms);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content);
        String pkg = null;
        String appName = null;
        // Both flags resolve to the same package and send the same intent.
        if ("LeCloudShareWxFriendTag".equals(clickFlag) || "LeCloudShareWxFriendQuanTag".equals(clickFlag)) {
            pkg = PKG_WEIXIN;
            appName = "微信";
        } else if ("LeCloudShareQQFriendTag".equals(clickFlag)) {
            pkg = PKG_QQ;
            appName = "QQ";
        } else if ("LeCloudShareQQZoneTag".equals(clickFlag)) {
            // Falls back to PKG_QQ when PKG_QZONE is absent; if that package is missing too, the
            // toast below still uses this appName.
            pkg = LetvPackageUtil.isAvilible(mActivity, PKG_QZONE) ? PKG_QZONE : PKG_QQ;
            appName = "QQ空间";
        } else if ("LeCloudShareSinaTag".equals(clickFlag)) {
            pkg = PKG_WEIBO;
            appName = "新浪微博";
        }
        // Unknown flags go to the system chooser, which lists every app that accepts text/plain.
        if (pkg == null) {
            start(Intent.createChooser(send, mActivity.getString(R.string.share_dialog_title)));
            return;
        }
        if (!LetvPackageUtil.isAvilible(mActivity, pkg)) {
            ToastUtils.showShort("您还没有安装" + appName);
            return;
        }
        // setPackage limits the send intent to that one app, so no chooser appears.
        send.setPackage(pkg);
        start(send);
    }

    private void start(Intent intent) {
        try {
            // Started for result so ssoHandlerCall can match REQUEST_CODE_SHARE; when no app
            // handles the intent, the error is logged and the share error toast is shown.
            mActivity.startActivityForResult(intent, REQUEST_CODE_SHARE);
        } catch (ActivityNotFoundException e) {
            MLog.e(TAG, e.getMessage(), e);
            ToastUtils.showShort(R.string.share_dialog_error);
        }
    }
}
