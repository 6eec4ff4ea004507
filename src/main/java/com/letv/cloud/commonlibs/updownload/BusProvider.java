package com.letv.cloud.commonlibs.updownload;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the application. The up- and download workers and the backup jobs
 * post to it from their own threads, so it takes events from any thread.
 */
public final class BusProvider {

    /**
     * With ANY, handlers run on the posting thread. Subscribers that touch views must switch to
     * the main thread themselves.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }
}
