package com.letv.cloud.disk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app under Robolectric and prints each screen it reaches;
 * a first run's guide is closed as a user would.
 * With -Daccount=NAME:PASSWORD it signs in on LoginActivity's own fields and button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        AppRunner app = new AppRunner();
        app.launch();
        if (app.current.findViewById(R.id.btn_close_top) != null) {
            app.tap(R.id.btn_close_top);
        }
        // The format is NAME:PASSWORD, split at the first colon, so the password may hold colons
        // and the name may not be empty.
        String account = System.getProperty("account", "");
        int colon = account.indexOf(':');
        // Sign-in is skipped when the screen reached has no login button.
        if (colon > 0 && app.current.findViewById(R.id.btn_login) != null) {
            app.type(R.id.et_user_info_input, account.substring(0, colon));
            app.type(R.id.et_user_pwd, account.substring(colon + 1));
            app.tap(R.id.btn_login);
            String toast = AppRunner.latestToast();
            if (toast != null) {
                System.out.println("[Toast] " + toast);
            }
        }
    }
}
