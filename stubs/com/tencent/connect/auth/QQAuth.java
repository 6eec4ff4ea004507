// Stand-in for the QQ connect SDK (com.tencent.connect.auth): the app's QQ authorisation handle.
// LoginActivity only creates it; the sign-in itself goes through Tencent.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private QQAuth() {
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }
}
