/*
 * Starts the app through an AppRunner and checks the first screens and password sign-in against
 * the server. Success must land on the main tabs with their fragments attached, while a wrong or
 * an empty password keeps the user on the login screen, each with its own toast.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.letv.cloud.disk.activity.GuideActivity;
import com.letv.cloud.disk.activity.LoginActivity;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.fragment.PersonalCloudDiskFragment;
import com.letv.cloud.disk.fragment.UserSetFragment;
import com.letv.cloud.disk.uitls.LoginUtils;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start and sign-in, on the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppRunner app = new AppRunner();

    @Test
    public void firstStartShowsTheGuideThenLogin() {
        // A first launch opens the guide and closing it reaches login; after finishing, a second
        // launch goes straight to login, so having seen the guide is remembered between launches.
        assertEquals(GuideActivity.class, app.launch().getClass());
        assertEquals(LoginActivity.class, app.tap(R.id.btn_close_top).getClass());
        app.current.finish();
        assertEquals(LoginActivity.class, app.launch().getClass());
    }

    @Test
    public void signInReachesTheMainTabs() {
        app.signIn("13800000001", "letv1234");
        assertEquals(TabHostMainActivity.class, app.current.getClass());
        assertTrue(LoginUtils.getInstance().isLogined());
        FragmentActivity tabs = (FragmentActivity) app.current;
        // Tab fragments are found by their tag labels, and the first tab's fragment is present
        // right after sign-in.
        assertEquals(PersonalCloudDiskFragment.class, tabs.getSupportFragmentManager().findFragmentByTag("个人云").getClass());
        ((android.support.v4.app.FragmentTabHost) tabs.findViewById(R.id.tabhost_main)).setCurrentTab(1);
        // Switching tabs adds the second fragment asynchronously; the wait's result is ignored and
        // the isAdded assertion does the check.
        app.waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("设置") instanceof UserSetFragment, 2000);
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("设置").isAdded());
    }

    @Test
    public void wrongPasswordIsRefused() {
        app.signIn("13800000001", "wrong");
        assertEquals(LoginActivity.class, app.current.getClass());
        assertEquals("用户名或密码错误", AppRunner.latestToast());
    }

    @Test
    public void emptyPasswordIsRefusedByTheApp() {
        // An empty password is rejected by the app itself, so the expected toast comes from the
        // app's resources and not from the server's answer as in the wrong-password test.
        app.signIn("13800000001", "");
        assertEquals(LoginActivity.class, app.current.getClass());
        assertEquals(app.current.getString(R.string.toast_password_error1), AppRunner.latestToast());
    }
}
