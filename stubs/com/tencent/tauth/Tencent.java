// Stand-in for the QQ connect SDK (com.tencent.tauth): QQ's sign-in (the QQ app or QQ's web login)
// can't be reached from here. A sign-in therefore reports an error to the code's listener on the main
// thread, as the SDK does when it can't reach QQ; there is never a QQ session to log out of.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** Returned by loginWithOEM when QQ's sign-in can't be reached. */
    private static final int ERROR_UNAVAILABLE = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int loginWithOEM(Activity activity, String scope, final IUiListener listener,
            String registerChannel, String installChannel, String businessId) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError());
                }
            });
        }
        return ERROR_UNAVAILABLE;
    }

    public void logout(Context context) {
    }

    public String getAccessToken() {
        return null;
    }

    public String getOpenId() {
        return null;
    }
}
