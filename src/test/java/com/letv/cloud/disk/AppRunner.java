package com.letv.cloud.disk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.cloud.disk.uitls.LoginUtils;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric: launches the manifest's launcher activity, starts each
 * activity the app asks for, and lets the main looper and the app's network threads run.
 */
public class AppRunner {

    /**
     * The screen that tap and type act on. Tests set it back to return to an earlier screen.
     */
    public Activity current;

    /** Starts the app as the launcher does and follows it until it rests on a screen. */
    public Activity launch() {
        // a device with its storage mounted and room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks: 1<<20 = 1048576 blocks,
        // half of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Wi-Fi as the active network, and the IMEI that READ_PHONE_STATE gives on a phone
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The permission is granted before anything reads the IMEI set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("861234567890123");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        return follow();
    }

    /** Starts the app, closes the first run's guide and signs in on LoginActivity's own fields and button. */
    public Activity signIn(String name, String password) {
        launch();
        // The guide is only shown on a first run.
        if (current.findViewById(R.id.btn_close_top) != null) {
            tap(R.id.btn_close_top);
        }
        type(R.id.et_user_info_input, name);
        type(R.id.et_user_pwd, password);
        return tap(R.id.btn_login);
    }

    /** Signs out on the main screen's 设置 tab (退出登录, confirmed) and follows the app to LoginActivity. */
    public Activity signOut(Activity tabs) {
        ((FragmentTabHost) tabs.findViewById(R.id.tabhost_main)).setCurrentTab(1);
        // The tab's views exist only after the looper has run following setCurrentTab.
        waitFor(() -> tabs.findViewById(R.id.logout_btn) != null, 2000);
        tabs.findViewById(R.id.logout_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow();
    }

    /** Asks the server, as the signed-in account, for its JSON answer. */
    public static JSONObject server(String url) {
        // sso_tk is joined with '&' when the URL already has a query. For example, DISK_LIST_URL +
        // "?pid=0&limit=1000" gets "&sso_tk=…".
        try (InputStream in = new URL(url + (url.contains("?") ? "&" : "?") + "sso_tk=" + LoginUtils.getInstance().getSSoTk())
                .openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that an intent names. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible, as a launch
            // does.
            current = Robolectric.buildActivity(type, intent).setup().get();
            // AppStart's output is these printed screens.
            System.out.println(describe(current));
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass and starts each activity the app asks for, until no more come. */
    public Activity follow() {
        // At most 10 hops of up to 3 s each, so a loop of screens cannot hold a test forever.
        for (int i = 0; i < 10; i++) {
            Intent next = waitForNextActivity(3000);
            if (next == null) {
                break;
            }
            start(next);
        }
        return current;
    }

    private Intent waitForNextActivity(long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Runs the main looper (app time and the answers of network threads) until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        // Uses wall-clock time. Each turn advances app time by 100 ms and sleeps at least 20 ms
        // for real network threads. A 5000 ms wait thus allows at most 250 turns, up to about 25 s
        // of app time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Types into the current screen's field, as a user would. */
    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
    }

    /** Taps a view of the current screen and follows the app to where it leads. */
    public Activity tap(int id) {
        current.findViewById(id).performClick();
        return follow();
    }

    public static String latestToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The screen's activity and the text it shows. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return "[" + activity.getClass().getSimpleName() + "]" + text;
    }

    private static void collectText(View view, StringBuilder out) {
        // Invisible views and all their children are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
