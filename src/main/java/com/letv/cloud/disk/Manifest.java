/*
 * Holds the app's custom permission name used for push messages.
 */
package com.letv.cloud.disk;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.letv.cloud.disk.permission.JPUSH_MESSAGE";
    }
}
