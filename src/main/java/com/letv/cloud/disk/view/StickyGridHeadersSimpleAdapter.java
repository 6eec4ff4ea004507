/*
 * Extends ListAdapter so that each item position also maps to a header id and a header view.
 */
package com.letv.cloud.disk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	
	View getHeaderView(int position, View convertView, ViewGroup parent);
	
	long getHeaderId(int position);
}
