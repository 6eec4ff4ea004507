/*
 * HashMap from Integer keys to SubChannelType values that adds no members.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.HashMap;

public class SubChannelTypes extends HashMap<Integer, SubChannelType> implements LetvBaseBean {
    private static final long serialVersionUID = 1L;

}
