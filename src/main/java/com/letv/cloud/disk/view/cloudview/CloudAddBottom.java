/*
 * Bottom panel offering add-photo, add-folder and create-file actions plus a cancel button; it
 * inflates its own layout, wires each row in initView, and turns taps into fixed tag strings
 * passed to the ActionOnClickListener supplied by the caller. The photo and folder rows first log
 * an analytics event. Then, when the device is off Wi-Fi and the network_switch_key preference is
 * true (its default), they show a toast instead of forwarding. The create-file row logs and
 * forwards with no network check, and cancel goes straight to onAddCancelClick.
 */
package com.letv.cloud.disk.view.cloudview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

public class CloudAddBottom extends LinearLayout{

	private Context context;
    /**
     * 取消按钮.
     */
    private ImageView addLayoutCancel;
    private LinearLayout action_pic_lay;
	private LinearLayout action_file_lay;
	private LinearLayout action_create_file_lay;
	/**
	 * Static, so every instance shares it; each initView call replaces it with that instance's
	 * context, which the click handlers pass to the analytics call.
	 */
	private static Context mContext;

	private ActionOnClickListener mItemOnClickListener;

	public interface ActionOnClickListener {
		public void onActionItemClick(String item);
		public void onAddCancelClick();
	}
	
   /**
    * The listener is stored before initView runs, so it is in place when the click handlers
    * registered there call it on a tap.
    */
   public CloudAddBottom(Context context,ActionOnClickListener mActionOnClickListener) {
        super(context);
        this.context=context;
        mItemOnClickListener = mActionOnClickListener; 
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_opt_view, this);
        initView();
    }

    public CloudAddBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_opt_view, this);
        initView();
    }
	
	@SuppressLint("NewApi")
	public CloudAddBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	private void initView() {
		mContext = getContext();
		addLayoutCancel = (ImageView) findViewById(R.id.addLayoutCancel);
		action_pic_lay = (LinearLayout) findViewById(R.id.action_pic_lay);
		action_file_lay = (LinearLayout) findViewById(R.id.action_file_lay);
		action_create_file_lay = (LinearLayout) findViewById(R.id.action_create_file_lay);
		action_pic_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance().onEvent(mContext, "btianjiazhaopian");
				// Read on each tap, so a change to the preference takes effect without rebuilding
				// the view. Example: on mobile data with the preference unset, the default true
				// makes the condition hold and the tap ends at the toast.
				boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
				if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
					ToastUtils.showShort(R.string.net_work_3g);
				} else {
					mItemOnClickListener.onActionItemClick("CloudButtonPicLayTag");
				}
			}
		});
		action_file_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance().onEvent(mContext, "btianjiawenjianjia");
				boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
				if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
					ToastUtils.showShort(R.string.net_work_3g);
				} else {
					mItemOnClickListener.onActionItemClick("CloudButtonFileLayTag");
				}
			}
		});
		// Unlike the photo and folder rows, this one forwards whatever the network type is.
		action_create_file_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance().onEvent(mContext, "btianjiaxinwenjian");
				mItemOnClickListener.onActionItemClick("CloudButtonCreateFileLayTag");
			}
		});
		addLayoutCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mItemOnClickListener.onAddCancelClick();
			}
		});
	}
}
