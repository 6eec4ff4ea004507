// Stand-in for the JPush SDK (cn.jpush): push can't be had here, so no push server is reached and no
// message ever arrives from one. init/stopPush/onResume/onPause do nothing; setAlias reports success
// (code 0) to its callback on the main thread, as the SDK does once the alias is stored. The action and
// extra names are those the SDK puts on the broadcasts it sends to the app's receivers.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    /** Broadcast action of a custom (pass-through) message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Extra holding the JSON "extras" of a message. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, (Set<String>) null);
            }
        });
    }
}
