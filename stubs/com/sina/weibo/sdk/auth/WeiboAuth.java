// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the app's Weibo authorisation settings
// (app key, redirect URL, scope), which SsoHandler signs in with.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    /**
     * The settings are not kept here, unlike the Weibo SDK's WeiboAuth.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
