/*
 * Share panel with four share-target rows and a cancel area; the layout is inflated into the view
 * itself, and initView routes every row's tap to this class's onClick. onClick maps the tapped
 * view's id to a fixed tag string for onActionShareItemClick, or calls onShareCancelClick for the
 * cancel area. No analytics events or network checks happen here, so the caller's listener sees
 * each tap directly.
 */
package com.letv.cloud.disk.view.cloudview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.letv.cloud.disk.R;

public class CloudGroupShareView extends LinearLayout implements View.OnClickListener {
	
	
	/** 微信好友. **/
    private LinearLayout shareWxFriend;
    /** 取消分享. **/
    private View shareCancel;
    /** 微信朋友圈. **/
    private LinearLayout shareWxFriendQuan;
    /** QQ好友. **/
    private LinearLayout shareQQFriend;
    /** QQ空间. **/
    private LinearLayout shareQQZone;

    /**
     * 取消分享区域.
     */
    private LinearLayout shareLinearLayoutCancel;

	private Context context;
	
    private ActionOnClickShareListener mItemOnClickListener;

	public interface ActionOnClickShareListener {
		public void onActionShareItemClick(String item);
		public void onShareCancelClick();
	}
	
   /**
    * The listener is assigned before initView so it is in place once the rows start dispatching to
    * onClick.
    */
   public CloudGroupShareView(Context context,ActionOnClickShareListener mActionOnClickListener) {
        super(context);
        this.context=context;
        mItemOnClickListener = mActionOnClickListener; 
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_share_movie_view, this);
        initView();
    }

    public CloudGroupShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_share_movie_view, this);
        initView();
    }
	
	@SuppressLint("NewApi")
	public CloudGroupShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	  private void initView() {
		  // shareCancel is looked up but gets no click listener here; cancel taps come from
		  // shareLinearLayoutCancel, which onClick maps to onShareCancelClick.
		  shareCancel = findViewById(R.id.shareCancel);
		  shareWxFriend = (LinearLayout) findViewById(R.id.shareWxFriend);
		  shareLinearLayoutCancel = (LinearLayout) findViewById(R.id.shareLinearLayoutCancel);
		  shareWxFriendQuan = (LinearLayout) findViewById(R.id.shareWxFriendQuan);
		  shareQQFriend = (LinearLayout) findViewById(R.id.shareQQFriend);
		  shareQQZone = (LinearLayout) findViewById(R.id.shareQQZone);
		  //监听
		  shareWxFriend.setOnClickListener(this);
		  shareWxFriendQuan.setOnClickListener(this);
		  shareQQFriend.setOnClickListener(this);
		  shareQQZone.setOnClickListener(this);
		  shareLinearLayoutCancel.setOnClickListener(this);
	  }
	
	  @Override
	  public void onClick(View v) {
		  // Only the five views registered in initView reach this method, and each matches one
		  // case; any other id falls to default and is ignored.
		  switch (v.getId()) {
			case R.id.shareWxFriend:
				mItemOnClickListener.onActionShareItemClick("LeCloudShareWxFriendTag");
				break;
			case R.id.shareWxFriendQuan:
				mItemOnClickListener.onActionShareItemClick("LeCloudShareWxFriendQuanTag");
				break;
			case R.id.shareQQFriend:
				mItemOnClickListener.onActionShareItemClick("LeCloudShareQQFriendTag");
				break;
			case R.id.shareQQZone:
				mItemOnClickListener.onActionShareItemClick("LeCloudShareQQZoneTag");
				break;
			case R.id.shareLinearLayoutCancel:
				mItemOnClickListener.onShareCancelClick();
				break;
			default:
				break;
		}
	  }
}
