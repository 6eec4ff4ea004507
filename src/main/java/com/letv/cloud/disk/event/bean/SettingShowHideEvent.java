/*
 * Immutable event holding one show-or-hide flag, set once and read through isShow.
 */
package com.letv.cloud.disk.event.bean;

public class SettingShowHideEvent {

    private boolean isShow;

    public SettingShowHideEvent(boolean isShow){
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
