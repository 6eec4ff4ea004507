package com.letv.cloud.disk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.letv.cloud.disk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lecloudopen1";
    public static final int VERSION_CODE = 1024;
    public static final String VERSION_NAME = "3.1.0";
    public static final String LOGIN_TYPE = "normal";
}
