/*
 * Immutable event holding one boolean from the constructor, read back through isShow.
 */
package com.letv.cloud.disk.event.bean;

public class FreshCommunicationEvent {

    private boolean mFresh;

    public FreshCommunicationEvent(boolean fresh) {
        mFresh = fresh;
    }

    public boolean isShow() {
        return mFresh;
    }
}
