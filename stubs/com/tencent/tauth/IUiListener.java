// Stand-in for the QQ connect SDK (com.tencent.tauth): the listener a QQ sign-in reports to.
package com.tencent.tauth;

public interface IUiListener {

    /** The sign-in finished; response is the JSONObject QQ returned (access_token, openid, ...). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
