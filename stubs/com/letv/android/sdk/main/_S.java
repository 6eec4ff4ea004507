// Stand-in for the LeTV video SDK's global state (com.letv.android.sdk.main._S). The app calls only
// setVType(), by which the SDK picks the stream formats its player asks the play servers for; the
// stand-in player (BasePlayActivity) plays the URL it is given and asks for no streams, so there is
// nothing to pick.
package com.letv.android.sdk.main;

public class _S {

    private static _S sInstance;

    private _S() {
    }

    public static synchronized _S getInstance() {
        if (sInstance == null) {
            sInstance = new _S();
        }
        return sInstance;
    }

    public void setVType() {
    }
}
