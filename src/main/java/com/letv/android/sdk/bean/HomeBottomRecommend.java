package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.ArrayList;

public class HomeBottomRecommend implements LetvBaseBean {
    /**
     * Null until setRecommends is called; the getter hands back the stored list itself, so changes
     * to it show here.
     */
    private ArrayList<RecommenApp> recommends ;

    public ArrayList<RecommenApp> getRecommends() {
        return recommends;
    }

    public void setRecommends( ArrayList<RecommenApp> recommends ) {
        this.recommends = recommends;
    }
}
