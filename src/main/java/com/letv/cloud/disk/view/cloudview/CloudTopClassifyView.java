/*
 * Category tab strip (all, favourites, video, picture, audio, document) that reports the chosen
 * category to a LeCloudTopClassifyClickListener. initView looks up the tabs, routes their taps to
 * onClick and selects the all tab. onClick refuses taps without internet; otherwise it logs an
 * analytics event, sends the category constant as a string plus a display name, and then moves the
 * selection. Every selection change made here leaves exactly one tab selected. getTopClassifyName
 * reads that selection back, and setAll or backClassifySelected reset it to the all tab.
 */
package com.letv.cloud.disk.view.cloudview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.Tools;

public class CloudTopClassifyView extends LinearLayout implements View.OnClickListener{

	/**
	 * 全部分类.
	 */
	public TextView lecloudMenuAll;
	/**
	 * 收藏分类.
	 */
	public TextView lecloudMenuFav;
	/**
	 * 视频分类.
	 */
	public TextView lecloudMenuVideo;
	/**
	 * 图片分类.
	 */
	public TextView lecloudMenuPic;
	/**
	 * 声音分类.
	 */
	public TextView lecloudMenuAudio;
	/**
	 * 文档分类.
	 */
	public TextView lecloudMenuFile;
	private Context context;

	private LeCloudTopClassifyClickListener mItemOnClickListener;
	
	/**
	 * Static and shared across instances; each initView replaces it, and onClick uses it for both
	 * the internet check and analytics.
	 */
	private static Context mContext;

	public interface LeCloudTopClassifyClickListener {
		public void onTopClassifyItemClick(String type, String name);
	}
	
	public CloudTopClassifyView(Context context,
			LeCloudTopClassifyClickListener mActionOnClickListener) {
		super(context);
		this.context = context;
		mItemOnClickListener = mActionOnClickListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lecloud_top_classify_header, this);
		initView();
	}
	
	public CloudTopClassifyView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lecloud_top_classify_header, this);
		initView();
	}
	
	@SuppressLint("NewApi")
	public CloudTopClassifyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	private void initView() {
		mContext = getContext();
		lecloudMenuAll = (TextView) findViewById(R.id.lecloudMenuAll);
		lecloudMenuFav = (TextView) findViewById(R.id.lecloudMenuFav);
		lecloudMenuVideo = (TextView) findViewById(R.id.lecloudMenuVideo);
		lecloudMenuPic = (TextView) findViewById(R.id.lecloudMenuPic);
		lecloudMenuAudio = (TextView) findViewById(R.id.lecloudMenuAudio);
		lecloudMenuFile = (TextView) findViewById(R.id.lecloudMenuFile);
		
		lecloudMenuAll.setOnClickListener(this);
		lecloudMenuFav.setOnClickListener(this);
		lecloudMenuVideo.setOnClickListener(this);
		lecloudMenuPic.setOnClickListener(this);
		lecloudMenuAudio.setOnClickListener(this);
		lecloudMenuFile.setOnClickListener(this);
		// Starting with the all tab selected means getTopClassifyName returns the all name before
		// any tap.
		lecloudMenuAll.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Checked before the switch, so an offline tap leaves both the listener and the current
		// selection untouched.
		if(!Tools.hasInternet(mContext)) {
			ToastUtils.showShort(R.string.network_error);
			return;
		}
		switch (v.getId()) {
		case R.id.lecloudMenuAll:
			AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
			// The listener runs before onClickSelected, so a listener that calls
			// getTopClassifyName still sees the previously selected tab. The type string is the
			// FileCategory constant's string form.
			mItemOnClickListener.onTopClassifyItemClick(FileCategoryHelper.FileCategory.ALL + "", "全部");
			onClickSelected(lecloudMenuAll, lecloudMenuFav, lecloudMenuVideo, lecloudMenuPic, lecloudMenuAudio, lecloudMenuFile);
			break;
		case R.id.lecloudMenuFav:
			AnalyticsUtils.getInstance().onEvent(mContext, "bxialashoucang");
			mItemOnClickListener.onTopClassifyItemClick(FileCategoryHelper.FileCategory.FAV + "", "收藏");
			onClickSelected(lecloudMenuFav, lecloudMenuAll, lecloudMenuVideo, lecloudMenuPic, lecloudMenuAudio, lecloudMenuFile);
			break;
		case R.id.lecloudMenuVideo:
			AnalyticsUtils.getInstance().onEvent(mContext, "bxialashipin");
			mItemOnClickListener.onTopClassifyItemClick(FileCategoryHelper.FileCategory.MOV + "", "视频");
			onClickSelected(lecloudMenuVideo, lecloudMenuAll, lecloudMenuFav, lecloudMenuPic, lecloudMenuAudio, lecloudMenuFile);
			break;
		case R.id.lecloudMenuPic:
			AnalyticsUtils.getInstance().onEvent(mContext, "bxialatupian");
			mItemOnClickListener.onTopClassifyItemClick(FileCategoryHelper.FileCategory.PIC + "", "图片");
			onClickSelected(lecloudMenuPic, lecloudMenuAll, lecloudMenuVideo, lecloudMenuFav, lecloudMenuAudio, lecloudMenuFile);
			break;
		case R.id.lecloudMenuAudio:
			AnalyticsUtils.getInstance().onEvent(mContext, "bxialayinpin");
			mItemOnClickListener.onTopClassifyItemClick(FileCategoryHelper.FileCategory.MUS + "", "音频");
			onClickSelected(lecloudMenuAudio, lecloudMenuAll, lecloudMenuVideo, lecloudMenuPic, lecloudMenuFav, lecloudMenuFile);
			break;
		case R.id.lecloudMenuFile:
			AnalyticsUtils.getInstance().onEvent(mContext, "bxialawendang");
			mItemOnClickListener.onTopClassifyItemClick(FileCategoryHelper.FileCategory.DOC + "", "文档");
			onClickSelected(lecloudMenuFile, lecloudMenuAll, lecloudMenuVideo, lecloudMenuPic, lecloudMenuAudio, lecloudMenuFav);
			break;
		default:
			break;
		}
	}

	/**
	 * The first argument becomes selected and the other five are cleared; the parameter names are
	 * positional only, so each caller puts its tapped tab first. Example: the video case passes
	 * lecloudMenuVideo first, selecting video and clearing all, fav, pic, audio and file.
	 */
	public void onClickSelected(TextView lecloudLayoutAll, TextView lecloudLayoutFav, TextView lecloudLayoutVideo, TextView lecloudLayoutPic,
			TextView lecloudLayoutAudio, TextView lecloudLayoutFile) {
		lecloudLayoutAll.setSelected(true);
		lecloudLayoutFav.setSelected(false);
		lecloudLayoutVideo.setSelected(false);
		lecloudLayoutPic.setSelected(false);
		lecloudLayoutAudio.setSelected(false);
		lecloudLayoutFile.setSelected(false);
	}
	
	/**
	 * Applies the same reset as setAll, written out directly; the return value is always false.
	 */
	public boolean backClassifySelected() {
		lecloudMenuAll.setSelected(true);
		lecloudMenuFav.setSelected(false);
		lecloudMenuVideo.setSelected(false);
		lecloudMenuPic.setSelected(false);
		lecloudMenuAudio.setSelected(false);
		lecloudMenuFile.setSelected(false);
		return false;
	}
	
	/**
	 * 设置为全部分类.
	 */
	public void setAll() {
	   onClickSelected(lecloudMenuAll, lecloudMenuFav, lecloudMenuVideo, lecloudMenuPic, lecloudMenuAudio, lecloudMenuFile);
	}
	
	/**
	 * 获取分类的名字.
	 * @return
	 */
	public String getTopClassifyName() {
		// Tabs are checked in a fixed order and the first selected one wins; if none is selected,
		// the empty string is returned.
		String classifyName = "";
		if (lecloudMenuAll.isSelected()) {
			classifyName = "全部";
		} else if (lecloudMenuFav.isSelected()) {
			classifyName = "收藏";
		} else if (lecloudMenuVideo.isSelected()) {
			classifyName = "视频";
		} else if (lecloudMenuPic.isSelected()) {
			classifyName = "图片";
		} else if (lecloudMenuAudio.isSelected()) {
			classifyName = "音频";
		} else if (lecloudMenuFile.isSelected()) {
			classifyName = "文档";
		}
		return classifyName;
	}
}
