/*
 * Drives sign-in end to end through an AppRunner and checks through LoginUtils who ends up signed
 * in. Each test first reaches the login screen. It then either starts the wxapi entry activity
 * with a hand-built answer intent, or feeds passport callback URLs straight into the authorisation
 * page's WebViewClient. Registration and password recovery are typed into the screens, while the
 * passport helper posts forms to the server directly, both to set up an account and to learn the
 * uid the server gave it. Names carry a System.nanoTime suffix so repeated runs against one server
 * do not collide.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.letv.cloud.disk.activity.AuthLoginActivity;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.view.ReceiveSpaceDialog;
import com.letv.cloud.disk.wxapi.WXEntryActivity;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Sign-in through WeChat and the QQ/Weibo web pages, registration and password recovery (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A new runner per test, since JUnit makes a new instance of the class for each test method.
     */
    private final AppRunner app = new AppRunner();

    @Test
    public void weChatAnswerSignsInAndTheOfferedSpaceIsReceived() {
        toLoginScreen();
        // A code unique to this run; the account name asserted below is expected to be built from
        // it.
        String code = "wx" + System.nanoTime();
        app.start(weChatAnswer(0, code));
        assertEquals(TabHostMainActivity.class, app.follow().getClass());
        assertEquals("微信用户" + code, LoginUtils.getInstance().getUserName());
        // The space offer may come after the main tabs, so the latest dialog is polled for up to 5
        // seconds.
        assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReceiveSpaceDialog, 5000));
    }

    @Test
    public void refusedWeChatAnswerStaysOut() {
        toLoginScreen();
        // A non-zero error code and no token, after which the app must not sign in.
        app.start(weChatAnswer(-4, null));
        assertEquals(WXEntryActivity.class, app.follow().getClass());
        // The entry activity closes itself instead of opening the main tabs.
        assertTrue(app.current.isFinishing());
        assertFalse(LoginUtils.getInstance().isLogined());
    }

    @Test
    public void refusedWebAuthorisationStaysOut() {
        toLoginScreen();
        assertEquals(AuthLoginActivity.class, app.tap(R.id.qq_login).getClass());
        // the web page's form sent back without an account: the passport refuses it
        WebView web = (WebView) app.current.findViewById(R.id.web);
        // Calls the WebViewClient the activity installed, as a page load would, with a callback
        // whose oauth_uid is empty.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "https://sso.passport.example/oauth/callbackdata?from=qq&oauth_uid=", null);
        // Read from resources so the comparison follows the app's own text.
        String refused = app.current.getString(R.string.login_error);
        assertTrue(app.waitFor(() -> refused.equals(AppRunner.latestToast()), 3000));
        assertEquals(AuthLoginActivity.class, app.follow().getClass());
        assertFalse(LoginUtils.getInstance().isLogined());
    }

    @Test
    public void acceptedWebAuthorisationSignsInOnce() {
        toLoginScreen();
        assertEquals(AuthLoginActivity.class, app.tap(R.id.qq_login).getClass());
        // the page goes to the passport's callback: the WebView both asks about it and starts it
        WebView web = (WebView) app.current.findViewById(R.id.web);
        String callback = "https://sso.passport.example/oauth/callbackdata?from=qq&oauth_uid=qq" + System.nanoTime();
        // Both hooks receive the same URL; the count below shows the app acts on it only once.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        assertTrue(app.waitFor(() -> LoginUtils.getInstance().isLogined(), 5000));
        app.waitFor(() -> false, 2000);   // a second answer would have come by now
        int mainScreens = 0;
        Intent next;
        // getNextStartedActivity takes each started intent off the application's queue, so the
        // loop ends once all are counted; two main-tab intents would mean a double sign-in.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            mainScreens += TabHostMainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mainScreens);
    }

    @Test
    public void registeringSignsInAsTheNewAccount() throws Exception {
        toLoginScreen();
        app.tap(R.id.btn_register);
        String name = "signin.register" + System.nanoTime() + "@letv.example";
        app.type(R.id.et_register_name, name);
        app.type(R.id.et_register_pwd, "letv1234");
        app.type(R.id.et_register_pwd_again, "letv1234");
        assertEquals(TabHostMainActivity.class, app.tap(R.id.btn_register_submit).getClass());
        // Signs in outside the app with the same credentials to learn the uid the server gave the
        // new account, which the app must also hold.
        JSONObject signIn = passport("/disk/sso/clientLogin", "loginname=" + URLEncoder.encode(name, "UTF-8") + "&password=letv1234");
        assertEquals(signIn.getJSONObject("bean").getString("uid"), LoginUtils.getInstance().getUID());
    }

    @Test
    public void passwordMailIsSentOnlyToARegisteredAddress() throws Exception {
        String mail = "signin.back" + System.nanoTime() + "@letv.example";
        // Registers the address directly, so the recovery screen is the only thing under test.
        passport("/disk/sso/register", "loginname=" + URLEncoder.encode(mail, "UTF-8") + "&password=letv1234");
        toLoginScreen();
        app.tap(R.id.btn_get_pwd);
        // The registered address with a leading x was never registered and must be refused before
        // the real one is tried.
        app.type(R.id.et_email_pwd_input, "x" + mail);
        app.tap(R.id.btn_email_get_pwd);
        assertTrue(app.waitFor(() -> "该邮箱未注册".equals(AppRunner.latestToast()), 3000));
        app.type(R.id.et_email_pwd_input, mail);
        app.tap(R.id.btn_email_get_pwd);
        String sent = app.current.getString(R.string.send_pwd_msg);
        assertTrue(app.waitFor(() -> sent.equals(AppRunner.latestToast()), 3000));
    }

    /**
     * A first launch shows a screen with btn_close_top before login; on later launches the view is
     * absent, findViewById returns null and no tap is made.
     */
    private void toLoginScreen() {
        app.launch();
        if (app.current.findViewById(R.id.btn_close_top) != null) {
            app.tap(R.id.btn_close_top);
        }
    }

    /** What WeChat starts the app's wxapi activity with after the SendAuth request of LoginActivity. */
    private static Intent weChatAnswer(int errCode, String code) {
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", errCode)
                .putExtra("_wxapi_sendauth_resp_token", code)
                .putExtra("_wxapi_sendauth_resp_state", "login_state");
    }

    /** A form post to the passport, outside the app. */
    private static JSONObject passport(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://cloud.disk.example" + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST, with the form as its body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For an error status getInputStream throws, so a refused form fails the calling test
        // instead of yielding JSON.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
