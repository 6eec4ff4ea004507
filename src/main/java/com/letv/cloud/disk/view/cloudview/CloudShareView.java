/*
 * Larger share panel with eight target rows and a cancel view, inflated into the view itself;
 * initView makes this class the click listener of each. onClick logs a per-row analytics event and
 * then passes a fixed tag string to the caller's ActionOnClickShareListener. Cancel is the one row
 * that skips analytics and calls onShareCancelClick instead. A media type string can also be
 * stored on the panel and read back by whoever handles the tag.
 */
package com.letv.cloud.disk.view.cloudview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.R;

public class CloudShareView extends LinearLayout implements View.OnClickListener {
	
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
	/** 新浪微博. **/
	private LinearLayout shareSina;
	/** 短信. **/
	private LinearLayout shareDuanXin;
	/** 复制链接. **/
	private LinearLayout shareFuZhi;
	/** 电子邮件. **/
	private LinearLayout shareMore;
	/**
	 * Static and shared by all instances; initView overwrites it with the latest instance's
	 * context, and onClick hands it to every analytics event.
	 */
	private static Context mContext;
	
	private Context context;
	
	private String mediaType;
	
	private ActionOnClickShareListener mItemOnClickListener;
	
	public interface ActionOnClickShareListener {
		public void onActionShareItemClick(String item);
		public void onShareCancelClick();
	}
	
	/**
	 * The listener is stored before initView, so it is set by the time any registered row can call
	 * onClick.
	 */
	public CloudShareView(Context context,ActionOnClickShareListener mActionOnClickListener) {
		super(context);
		this.context=context;
		mItemOnClickListener = mActionOnClickListener; 
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_share_view, this);
		initView();
	}
	
	public CloudShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_share_view, this);
		initView();
	}
	
	@SuppressLint("NewApi")
	public CloudShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	private void initView() {
		// Unlike the group share panel, the cancel click here is registered on shareCancel itself
		// rather than on a surrounding layout.
		shareCancel = findViewById(R.id.shareCancel);
		mContext = getContext();
		shareWxFriend = (LinearLayout) findViewById(R.id.shareWxFriend);
		shareWxFriendQuan = (LinearLayout) findViewById(R.id.shareWxFriendQuan);
		shareQQFriend = (LinearLayout) findViewById(R.id.shareQQFriend);
		shareQQZone = (LinearLayout) findViewById(R.id.shareQQZone);
		shareSina = (LinearLayout) findViewById(R.id.shareSina);
		shareDuanXin = (LinearLayout) findViewById(R.id.shareDuanXin);
		shareFuZhi = (LinearLayout) findViewById(R.id.shareFuZhi);
		shareMore = (LinearLayout) findViewById(R.id.shareMore);
		//监听
		shareWxFriend.setOnClickListener(this);
		shareWxFriendQuan.setOnClickListener(this);
		shareQQFriend.setOnClickListener(this);
		shareQQZone.setOnClickListener(this);
		shareSina.setOnClickListener(this);
		shareDuanXin.setOnClickListener(this);
		shareFuZhi.setOnClickListener(this);
		shareMore.setOnClickListener(this);
		shareCancel.setOnClickListener(this);
	}
	
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
	@Override
	public void onClick(View v) {
		// In each share case analytics is logged before the listener runs, so the event is
		// recorded whatever the listener then does; unregistered ids fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.shareWxFriend:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangweixinhaoyou");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareWxFriendTag");
			break;
		case R.id.shareWxFriendQuan:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangpengyouquan");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareWxFriendQuanTag");
			break;
		case R.id.shareQQFriend:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangqqhaoyou");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareQQFriendTag");
			break;
		case R.id.shareQQZone:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangqqkongjian");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareQQZoneTag");
			break;
		case R.id.shareCancel:
			mItemOnClickListener.onShareCancelClick();
			break;
		case R.id.shareSina:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangxinlangweibo");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareSinaTag");
			break;
		case R.id.shareDuanXin:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangduanxin");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareDuanXinTag");
			break;
		case R.id.shareFuZhi:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangfuzhilianjie");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareFuZhiTag");
			break;
		case R.id.shareMore:
			AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiangdianziyoujian");
			mItemOnClickListener.onActionShareItemClick("LeCloudShareMoreTag");
			break;
		default:
			break;
		}
	}

	/**
	 * Stored for the caller to read back through getShareMedia; the click handling in this class
	 * does not consult it.
	 */
	public void setShareMedia(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Returns null until setShareMedia has been called on this instance.
	 */
	public String getShareMedia() {
		return mediaType;
	}
}
