package com.letv.cloud.disk;

import com.letv.cloud.disk.database.DBHelper;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

/**
 * Robolectric starts this in place of DiskApplication (its "Test" + name rule) and gives each test a new
 * Application, but keeps the app's own singletons: forget those that hold the previous test's preferences
 * and database before the app's own onCreate runs.
 */
public class TestDiskApplication extends DiskApplication {

    @Override
    public void onCreate() {
        // This must run before super.onCreate, which would otherwise reuse the previous test's
        // preferences and database.
        clearStatics(SharedPreferencesHelper.class, "mSharedPreferences", "mEditor");
        clearStatics(DBHelper.class, "mDaoBaseInstance", "db");
        super.onCreate();
    }

    private static void clearStatics(Class<?> type, String... names) {
        try {
            for (String name : names) {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The fields are static, so no instance is passed.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops the test run rather than leaking state between
            // tests.
            throw new IllegalStateException(e);
        }
    }
}
