// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the listener a Weibo sign-in reports to.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values: the authorisation result (uid, access_token, expires_in, ...). */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
