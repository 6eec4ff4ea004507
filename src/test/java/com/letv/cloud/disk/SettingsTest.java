/*
 * Walks the account's settings with Robolectric. openSettings signs in, taps the head photo on the
 * 个人云 fragment, follows the info screen and taps more settings, asserting each screen class on the
 * way, and leaves app.current on SettingActivity. Each test then works that screen: the space
 * figures and privacy page, sign-out, the version check with its download compared byte for byte
 * against the server's file, and the gesture lock. draw reads app.current, so each pattern lands
 * on the lock screen the runner followed last.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.letv.cloud.disk.activity.AlbumHideManager;
import com.letv.cloud.disk.activity.LockPatternSettingActivity;
import com.letv.cloud.disk.activity.LoginActivity;
import com.letv.cloud.disk.activity.OrangeMyInfoActivity;
import com.letv.cloud.disk.activity.PrivacyRight;
import com.letv.cloud.disk.activity.SettingActivity;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.view.LocusPassWordView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** My info and settings, reached from the 个人云 head photo (account 13800000011, 10G on the server). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppRunner app = new AppRunner();

    /** Signs in and walks head photo → 我的 → 更多设置. */
    private Activity openSettings() {
        FragmentActivity tabs = (FragmentActivity) app.signIn("13800000011", "letv1234");
        // The fragment is found by its tag, so the tab activity must have created 个人云 under that
        // tag with its view inflated.
        tabs.getSupportFragmentManager().findFragmentByTag("个人云").getView().findViewById(R.id.uer_photo).performClick();
        assertEquals(OrangeMyInfoActivity.class, app.follow().getClass());
        assertEquals(SettingActivity.class, app.tap(R.id.lecloud_my_more_set).getClass());
        return app.current;
    }

    @Test
    public void settingsFromTheHeadPhotoShowTheAccountsSpace() throws Exception {
        Activity settings = openSettings();
        TextView total = (TextView) settings.findViewById(R.id.tv_total_space);
        // The total label is filled after a server answer, so it is polled for.
        assertTrue(app.waitFor(() -> "/10GB".equals(total.getText().toString()), 5000));
        assertTrue(((TextView) settings.findViewById(R.id.tv_used_space)).getText().toString().startsWith("已使用"));
        // tap follows the hide manager; later clicks use the settings reference directly, so the
        // change of current activity does not matter.
        assertEquals(AlbumHideManager.class, app.tap(R.id.setting_hide_manager).getClass());
        // 关于 → 隐私条款: the page shipped in the assets
        settings.findViewById(R.id.about).performClick();
        // About opens an alert whose negative button leads to the privacy page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity privacy = app.follow();
        assertEquals(PrivacyRight.class, privacy.getClass());
        // The WebView's last loaded URL shows the page comes from the APK's assets; the asset
        // itself is then read to check its text.
        assertEquals("file:///android_asset/copyright.html",
                shadowOf((WebView) privacy.findViewById(R.id.wv_privacy)).getLastLoadedUrl());
        try (InputStream page = privacy.getAssets().open("copyright.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("隐私权"));
        }
    }

    @Test
    public void signOutReturnsToLogin() {
        openSettings();
        app.current.findViewById(R.id.logout_btn).performClick();
        // Confirming the logout alert starts LoginActivity and leaves LoginUtils reporting no
        // login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, app.follow().getClass());
        assertFalse(LoginUtils.getInstance().isLogined());
    }

    @Test
    public void versionCheckDownloadsTheNewerReleaseForTheInstaller() throws Exception {
        Activity settings = openSettings();
        View check = settings.findViewById(R.id.layout_check_version);
        check.performClick();
        // With the installed version there is nothing newer, so the up-to-date toast is expected
        // within eight seconds.
        assertTrue(app.waitFor(() -> "当前已是最新版本".equals(AppRunner.latestToast()), 8000));
        // an older build installed: the server offers its release
        PackageInfo info = shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName());
        info.versionCode = 300;
        info.versionName = "3.0.0";
        check.performClick();
        // A ProgressDialog shows during the check; the wait ends once the latest alert is another
        // dialog, the update offer.
        assertTrue(app.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 8000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The offer message starts with the app name and the newer version the server returns.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("乐视云盘 3.1.0"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The positive button starts the download; the installer intent is the next activity the
        // application starts, captured in a one-element array from inside the lambda.
        assertTrue(app.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The file named by the intent's data path must equal, byte for byte, the file the server
        // serves.
        assertArrayEquals(serverApk(), Files.readAllBytes(apk.toPath()));
    }

    /** The installer the server offers an older build, fetched from it directly. */
    private static byte[] serverApk() throws Exception {
        // The same check the app makes for versioncode 300; the apk_url in data is then downloaded
        // whole.
        String check = "https://cloud.disk.example/disk/version/check?platform=android&versioncode=300";
        try (InputStream in = new URL(check).openStream()) {
            String url = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getString("apk_url");
            try (InputStream apk = new URL(url).openStream()) {
                return apk.readAllBytes();
            }
        }
    }

    @Test
    public void gestureLockIsSetAskedOnReturnAndCleared() {
        Activity settings = openSettings();
        app.tap(R.id.tv_set_lock_pattern);
        // Four points is one short of the five-point minimum, so the pad refuses it with a toast.
        draw(0, 1, 2, 5);
        assertEquals("至少连接5个点，请重新绘制", AppRunner.latestToast());
        // The same pattern is drawn twice, each time followed by continue: once to set it and once
        // to confirm it.
        draw(0, 1, 2, 5, 8);
        app.current.findViewById(R.id.btn_continue).performClick();
        draw(0, 1, 2, 5, 8);
        app.current.findViewById(R.id.btn_continue).performClick();
        // Confirming the pattern finishes the lock-setting screen.
        assertTrue(app.current.isFinishing());
        // Home, then back to the app: the lock asks for the pattern
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(settings);
        instrumentation.callActivityOnStop(settings);
        settings.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // A condition that never holds makes waitFor simply wait out 300 ms so the broadcast can
        // be handled.
        app.waitFor(() -> false, 300);
        // Restart, start and resume: coming back to the screen is what brings the lock screen up.
        instrumentation.callActivityOnRestart(settings);
        instrumentation.callActivityOnStart(settings);
        instrumentation.callActivityOnResume(settings);
        assertEquals(LockPatternSettingActivity.class, app.follow().getClass());
        // In this mode the lock screen is started with the extra lock set to "lock".
        assertEquals("lock", app.current.getIntent().getStringExtra("lock"));
        draw(0, 3, 6, 7, 8);
        // A wrong five-point pattern shows the input-error toast and leaves the screen open.
        assertEquals(app.current.getString(R.string.pwd_input_error), AppRunner.latestToast());
        assertFalse(app.current.isFinishing());
        draw(0, 1, 2, 5, 8);
        assertTrue(app.current.isFinishing());
        // 手势密码 off: asks the pattern once more, then the lock is cleared
        app.current = settings;
        app.tap(R.id.lock_switch);
        // Turning the switch off opens the lock screen with the extra set to "close"; the right
        // pattern finishes it.
        assertEquals("close", app.current.getIntent().getStringExtra("lock"));
        draw(0, 1, 2, 5, 8);
        assertTrue(app.current.isFinishing());
        // islock is read with a default of true, so a missing key also fails the check.
        assertFalse(SharedPreferencesHelper.getSharedPreferences().getBoolean("islock", true));
    }

    /** Draws a pattern through the points (0..8, row by row) on the current screen's pad. */
    private void draw(int... points) {
        LocusPassWordView pad = (LocusPassWordView) app.current.findViewById(R.id.lock_pattern_view);
        // The pad is treated as a square of its smaller side, centred in the view and split into
        // 3×3 cells; point p sits at the centre of column p % 3, row p / 3. On a 300×300 pad, cell
        // is 100 and point 5 lands at (250, 150).
        float size = Math.min(pad.getWidth(), pad.getHeight()), cell = size / 3f;
        float left = (pad.getWidth() - size) / 2f, top = (pad.getHeight() - size) / 2f;
        long now = SystemClock.uptimeMillis();
        // One extra pass gives points.length + 1 events: DOWN at the first point, MOVE through the
        // rest, and UP repeated at the last point, all stamped with the same time.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now, action,
                    left + cell * (p % 3) + cell / 2f, top + cell * (p / 3) + cell / 2f, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
        // A short wait lets posted work such as toasts run before the caller asserts.
        app.waitFor(() -> true, 100);
    }
}
