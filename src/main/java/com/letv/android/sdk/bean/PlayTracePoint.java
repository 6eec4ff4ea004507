/*
 * Bean of three long values and one int, each with a plain getter and setter.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

public class PlayTracePoint implements LetvBaseBean {
    /**
     * All four fields are primitives, so an unset value reads as 0 rather than null.
     */
    private long stime;

    private long htime;

    private long utime;

    private int isLogin;

    public long getStime() {
        return stime;
    }

    public void setStime( long stime ) {
        this.stime = stime;
    }

    public long getHtime() {
        return htime;
    }

    public void setHtime( long htime ) {
        this.htime = htime;
    }

    public long getUtime() {
        return utime;
    }

    public void setUtime( long utime ) {
        this.utime = utime;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin( int isLogin ) {
        this.isLogin = isLogin;
    }

}
