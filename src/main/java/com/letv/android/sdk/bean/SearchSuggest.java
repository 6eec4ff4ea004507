/*
 * String list that is exactly an ArrayList, typed as a LetvBaseBean.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.ArrayList;

public class SearchSuggest extends ArrayList<String> implements LetvBaseBean {
	private static final long serialVersionUID = 1L;

}
