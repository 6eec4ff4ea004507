/*
 * Wires an activity's bottom tab bar of four layouts. Each tap logs an analytics event, selects
 * its own tab, deselects the other three and passes a flag to doMenu. Inside
 * LetvCloudDiskIndexActivity, doMenu reports the previous and the new tab to the callback.
 * Anywhere else it opens the index activity with the flag as an extra and finishes the current
 * screen. The static currentFocusMenuItem carries the chosen tab between instances, so the index
 * activity's new listener can restore the highlight. The activity must already have its layout
 * set, and in the index activity setMenuClickCallBack must be called before the first tap.
 */
package com.letv.cloud.disk.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.LetvCloudDiskIndexActivity;

public class MenuListener {
	public static final int cloudButtonFlag = 1;
	public static final int cloudphotoButtonFlag = 2;
	/**
	 * This is the flag the discover tab sends.
	 */
	public static final int cloudMovie = 3;
	public static final int moreButtonFlag = 4;
	/**
	 * Intent extra key that carries the tapped flag to LetvCloudDiskIndexActivity.
	 */
	public static String currentClickMenuItemStr = "currentClickMenuItem";
	/**
	 * Static, so it outlives each listener and activity; it starts on the album flag (2).
	 */
	public static int currentFocusMenuItem = 2;// 当前图标菜单默认选择

	public interface MenuClickCallBack {
		// previousClickMenuItem 上一次集中菜单选项
		// currentClickMenuItem 当前点击菜单选项
		// 点击第几个菜单，返回几
		void onClick(int previousClickMenuItem, int currentClickMenuItem);
	}

	/**
	 * Receives every tap made inside LetvCloudDiskIndexActivity; doMenu calls it without a null
	 * check.
	 */
	private MenuClickCallBack menuClickCallBack;

	private LinearLayout cloudButton;
	private LinearLayout moreButton;
	private LinearLayout cloudphotoButton;

	private Activity currentActivity;

	private TextView lecloudTabbarCloudText;// 云首页
	private TextView lecloudTabbarAlbumText;// 相册
	private TextView lecloudTabbarMyText;// 我的
	private int screenWidth = 0;

	private LinearLayout mDiscoverLayout = null;
	private TextView mDiscoverTv = null;

	public MenuListener(Activity activity, int screenWidth) {
		currentActivity = activity;
		this.screenWidth = screenWidth;
		initMenuItems();
	}

	public void setMenuClickCallBack(MenuClickCallBack menuClickCallBack) {
		this.menuClickCallBack = menuClickCallBack;
	}

	private static Context mContext;

	/**
	 * Each click handler uses views looked up later in this method; this works because taps only
	 * arrive after the method has finished.
	 */
	public void initMenuItems() {
		cloudButton = (LinearLayout) currentActivity.findViewById(R.id.lecloudTabbarCloudLayout);
		lecloudTabbarCloudText = (TextView) currentActivity.findViewById(R.id.lecloudTabbarCloudText);
		cloudButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
				cloudButton.setSelected(true);
				mDiscoverLayout.setSelected(false);
				cloudphotoButton.setSelected(false);
				moreButton.setSelected(false);
				doMenu(cloudButtonFlag);
			}
		});

		mDiscoverLayout = (LinearLayout) currentActivity.findViewById(R.id.lecloudTabbarFindLayout);
		mDiscoverTv = (TextView) currentActivity.findViewById(R.id.lecloudTabbarFindText);
		mDiscoverLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
				mDiscoverLayout.setSelected(true);
				cloudButton.setSelected(false);
				cloudphotoButton.setSelected(false);
				moreButton.setSelected(false);
				// The discover tab reports cloudMovie (3), not a flag named after discovery.
				doMenu(cloudMovie);
			}
		});

		cloudphotoButton = (LinearLayout) currentActivity.findViewById(R.id.lecloudTabbarAlbumLayout);
		lecloudTabbarAlbumText = (TextView) currentActivity.findViewById(R.id.lecloudTabbarAlbumText);
		cloudphotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
				cloudButton.setSelected(false);
				mDiscoverLayout.setSelected(false);
				cloudphotoButton.setSelected(true);
				moreButton.setSelected(false);
				doMenu(cloudphotoButtonFlag);

			}

		});

		moreButton = (LinearLayout) currentActivity.findViewById(R.id.lecloudTabbarMyLayout);
		lecloudTabbarMyText = (TextView) currentActivity.findViewById(R.id.lecloudTabbarMyText);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");

				mDiscoverLayout.setSelected(false);
				cloudButton.setSelected(false);
				cloudphotoButton.setSelected(false);
				moreButton.setSelected(true);
				doMenu(moreButtonFlag);
			}
		});
		// Only the index activity restores the highlight from the shared static; other screens
		// rely on the layout's state.
		if (currentActivity instanceof LetvCloudDiskIndexActivity) {
			initBtnStatus();
		}
	}

	/**
	 * Example: focus is 2 and the user taps "my" (4), so the callback gets (2, 4) and focus
	 * becomes 4.
	 */
	private void doMenu(int currentClickMenuItem) {
		if (currentActivity instanceof LetvCloudDiskIndexActivity) {
			menuClickCallBack.onClick(currentFocusMenuItem, currentClickMenuItem);
			currentFocusMenuItem = currentClickMenuItem;
		} else {
			Intent intent = new Intent(currentActivity, LetvCloudDiskIndexActivity.class);
			intent.putExtra(currentClickMenuItemStr, currentClickMenuItem);
			// The focus is stored before the launch, so the new index activity's listener can read
			// it in initBtnStatus.
			currentFocusMenuItem = currentClickMenuItem;
			currentActivity.startActivity(intent);
			// Finishing the current screen keeps it from staying in the back stack under the index
			// activity.
			currentActivity.finish();
		}
	}

	/**
	 * Only flags 1, 2 and 4 have a case, so a focus of 3 leaves every tab unselected here.
	 */
	private void initBtnStatus() {
		switch (currentFocusMenuItem) {
		case cloudButtonFlag:
			cloudButton.setSelected(true);
			break;
		case cloudphotoButtonFlag:
			cloudphotoButton.setSelected(true);
			break;
		case moreButtonFlag:
			moreButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Selects one of the cloud, album and "my" tabs for a flag set from outside. It leaves the
	 * discover layout and currentFocusMenuItem unchanged and ignores any other value.
	 */
	public void switchMenuItem(int currentClickMenuItem) {
		switch (currentClickMenuItem) {
		case cloudButtonFlag:
			cloudButton.setSelected(true);
			cloudphotoButton.setSelected(false);
			moreButton.setSelected(false);
			break;
		case cloudphotoButtonFlag:
			cloudButton.setSelected(false);
			cloudphotoButton.setSelected(true);
			moreButton.setSelected(false);
			break;
		case moreButtonFlag:
			cloudButton.setSelected(false);
			cloudphotoButton.setSelected(false);
			moreButton.setSelected(true);
			break;
		default:
			break;
		}

	}

}
