// Stand-in for the LeTV statistics SDK (com.letv.datastatistics): its statistics server can't be
// had here and the app only switches its debug log; nothing is sent.
package com.letv.datastatistics;

public class DataStatistics {

    private static DataStatistics sInstance;

    private DataStatistics() {
    }

    public static synchronized DataStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new DataStatistics();
        }
        return sInstance;
    }

    public void setDebug(boolean debug) {
    }
}
