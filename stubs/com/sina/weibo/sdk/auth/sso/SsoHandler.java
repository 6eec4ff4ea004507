// Stand-in for the Weibo SDK (com.sina.weibo.sdk): single sign-on through the Weibo app. The Weibo
// app and Weibo's web login can't be reached from here, so authorize() reports a WeiboException to
// the listener on the main thread, as the SDK does when it can't reach Weibo. No sign-in screen is
// started, so no activity result ever belongs to this handler and authorizeCallBack has nothing to do.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo's sign-in can't be reached"));
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
