/*
 * Sort header with time and A-Z options whose selected state mirrors the saved sort preference.
 * The constructors only inflate the layout. The caller must then call initView with a label
 * TextView, which looks up the options, applies the preference and attaches click handlers that
 * forward a tag to the LeCloudSortOnClickListener. Taps do not change the selection here.
 */
package com.letv.cloud.disk.view.cloudview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

public class CloudSortView extends LinearLayout{

	
	/**
	 * letv sort time.
	 */
	public TextView lecloud_time_sort;
	/**  letv az sort. **/
	public TextView lecloud_az_sort;
	
	private Context context;

	private LeCloudSortOnClickListener mItemOnClickListener;

	public interface LeCloudSortOnClickListener {
		public void onSortItemClick(String item);
	}
	
	public CloudSortView(Context context,
			LeCloudSortOnClickListener mActionOnClickListener) {
		super(context);
		this.context = context;
		mItemOnClickListener = mActionOnClickListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lecloud_sort_header, this);
	}
	
	public CloudSortView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lecloud_sort_header, this);
	}
	
	@SuppressLint("NewApi")
	public CloudSortView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Needs initView to have run first, since it selects the option fields assigned there. A
	 * missing preference defaults to "fname" and so shows the A-Z state; any other stored value
	 * selects the time option.
	 */
	public void initSearchImage(TextView txt) {
		String sort = SharedPreferencesHelper.getSharedPreferences().getString("sort", "fname");
		if ("fname".equals(sort)) {
			txt.setText("A-Z");
			lecloud_az_sort.setSelected(true);
			lecloud_time_sort.setSelected(false);
		} else {
			txt.setText("时间");
			lecloud_az_sort.setSelected(false);
			lecloud_time_sort.setSelected(true);
		}
	} 
	
	/**
	 * The option views are looked up before initSearchImage, which reads both fields and would
	 * otherwise hit null.
	 */
	public void initView(final TextView searchImage) {
		lecloud_time_sort = (TextView) findViewById(R.id.lecloud_time_sort);
		lecloud_az_sort = (TextView) findViewById(R.id.lecloud_az_sort);
		initSearchImage(searchImage);
		lecloud_time_sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemOnClickListener.onSortItemClick("LeCloudTimeSortTag");
			}
		});
		
		lecloud_az_sort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mItemOnClickListener.onSortItemClick("LeCloudAzSortTag");
			}
		});
	}
}
