/*
 * Shows the files of a shared image list as a swipeable full-screen pager, opening at the item
 * passed in the launching intent. onCreate builds the share popup, then init reads the views and
 * the starting item, initPath fills imgItemList, initViewPager finds the starting position and
 * attaches the adapter, and initTitleView shows "n/total". Page selection updates mFileItem and
 * index, and the download, share and delete actions act on that item. A confirmed delete sends a
 * signed request; on success the item at index leaves imgItemList, the pager rebuilds, and the
 * screen closes once the list is empty.
 */
package com.letv.cloud.disk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.FileItem;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.letv.cloud.disk.fragment.DiskFileFragment;
import com.letv.cloud.disk.fragment.ImageDetailFragment;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.view.cloudview.CloudShareView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ImageDetailActivity extends BaseActivity implements
		View.OnClickListener, CloudShareView.ActionOnClickShareListener {

	/**
	 * Items actually paged; the adapter reads this list on every call, so removals appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<FileItem> imgItemList;
	/**
	 * Source list from the application, copied or filtered into imgItemList by initPath.
	 */
	private ArrayList<FileItem> itemList;
	private ViewPager vp_img;
	private FileItem mFileItem;
	/**
	 * 默认是从0开始
	 */
	private int index = 0;
	/**
	 * String form of the PIC category, compared with each item's media type when filtering.
	 */
	String pic = "" + FileCategoryHelper.FileCategory.PIC;

	private Toast mToast = null;
	private ImageView mRotate = null;
	private ImageView mDown = null;
	private ImageView mShare = null;
	private ImageView mDel = null;
	private PopupWindow mPopupWindowShare = null;

	private ImagePagerAdapter mImagePagerAdapter;

	/**
	 * Last page reported by onPageSelected; stays -1 until the first selection, so the edge toasts
	 * cannot fire before then.
	 */
	int indexTemp = -1;
	/**
	 * True while a user drag is in progress (state 1) and cleared once the pager settles (state
	 * 2).
	 */
	boolean flag = false;
	private CloudShareView shareView;
	/**
	 * Window attributes shared by the share button and the popup's dismiss listener to dim to 0.3
	 * and restore to 1.
	 */
	private WindowManager.LayoutParams lp;
	public SharedTerraceHelper shareTerraceHelper;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		context=this;
		shareTerraceHelper = new SharedTerraceHelper(ImageDetailActivity.this);
		lp = getWindow().getAttributes();
		shareView=new CloudShareView(this, this);
		initSharePopupWindow(shareView);
		init();
		// adapter
		initViewPager();
		initTitleView();
	}

	private void init() {
		mRotate = (ImageView) findViewById(R.id.tv_img_detail_rotate);
		mDown = (ImageView) findViewById(R.id.tv_img_detail_down);
		mShare = (ImageView) findViewById(R.id.tv_img_detail_share);
		mDel = (ImageView) findViewById(R.id.tv_img_detail_del);
		vp_img = (ViewPager) findViewById(R.id.vp_img_detail);
		mRotate.setOnClickListener(this);
		mDown.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDel.setOnClickListener(this);
		imgItemList = new ArrayList<FileItem>();
		// The extras must hold a serialized FileItem under "OBJECT"; the rotate button is hidden
		// for "mov" items.
		mFileItem = (FileItem) getIntent().getExtras().getSerializable("OBJECT");
		if("mov".equalsIgnoreCase(mFileItem.getMediaType())){
			mRotate.setVisibility(View.GONE);
		} else {
			mRotate.setVisibility(View.VISIBLE);
		}
		// 图片数据
		itemList = DiskApplication.getInstance().getImgList();
		// Must run after itemList is set, since it reads that list.
		initPath();
	}

	private void initPath() {

		String via = getIntent().getStringExtra("via");
		// From "disk", only items whose media type equals pic are kept and delete is offered; from
		// anywhere else, every item is copied and delete is hidden.
		if ("disk".equalsIgnoreCase(via)) {
			for (FileItem item : itemList) {
				if (pic.equals(item.getMediaType())) {
					imgItemList.add(item);
				}
			}
			mDel.setVisibility(View.VISIBLE);
		} else {
			imgItemList.addAll(itemList);
			mDel.setVisibility(View.GONE);
		}
	}

	private void initViewPager() {
		// index
		for (int i = 0; i < imgItemList.size(); i++) {
			// Ids are matched ignoring case; with no match, index stays 0 and the pager opens on
			// the first item.
			if (mFileItem.getId().equalsIgnoreCase(imgItemList.get(i).getId())) {
				index = i;
				break;
			}
		}
		// The size argument is not stored; the count comes from imgItemList on each call.
		mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgItemList.size());
		vp_img.setAdapter(mImagePagerAdapter);
		// Keeps up to three pages on each side of the current one alive.
		vp_img.setOffscreenPageLimit(3);
		vp_img.setCurrentItem(index);
		// The listener is attached after setCurrentItem, so the initial positioning does not go
		// through formatSelect; initTitleView sets the first title instead.
		vp_img.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPause(this);
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// States 1, 2 and 0 are dragging, settling and idle. A drag that returns to idle
			// without settling means the page did not move. For example, with 5 items and
			// indexTemp 4, dragging toward a next page gives 1 then 0, so the "last" toast shows.
			if (state == 1) {
				flag = true;
			}
			if (state == 2) {
				flag = false;
			}
			if (flag && imgItemList.size() != 1 && indexTemp == 0 && state == 0) {
				ToastUtils.showShort("没有上一张了");
				flag = false;
			} else if (flag && imgItemList.size() != 1 && indexTemp == imgItemList.size() - 1 && state == 0) {
				ToastUtils.showShort("已经是最后一张了");
				flag = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Remembered for the edge checks in onPageScrollStateChanged.
			indexTemp = position;
			formatSelect(position);
		}
	}

	private void formatSelect(int position) {
		// Ignores positions outside the list, for example a position kept by the pager after a
		// delete shrank the list.
		if (imgItemList.size() == 0 || imgItemList.size() <= position) {
			return;
		}
		mFileItem = imgItemList.get(position);

		index = position;
		// For position 2 of 5 items, the title reads "3/5".
		titleNameText.setText(position + 1 + "/" + imgItemList.size());
		if("mov".equalsIgnoreCase(mFileItem.getMediaType())){
			mRotate.setVisibility(View.GONE);
		} else {
			mRotate.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_img_detail_down:
			ToastUtils.showShort(context.getString(R.string.add_down_queue_toast_txt));
			// Queues the current mFileItem for download, then sets both red-dot hint flags.
			DiskApplication.getInstance().getUpdownloadFileManager().addDownloadJobQueue(this,
						UpDownloadDatabaseUtils.fileItemToFileJobItem(mFileItem));
			downLoadHint();
			upLoadDownHint();
			break;
		case R.id.tv_img_detail_share:
			if (mPopupWindowShare.isShowing()) {
				mPopupWindowShare.dismiss();
			} else {
				// The window is dimmed and the popup shown only when checkInternet returns true;
				// the dismiss listener undoes the dimming.
				if (checkInternet()) {
					lp.alpha = 0.3f;
					getWindow().setAttributes(lp);
					mPopupWindowShare.showAtLocation(mShare, Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.tv_img_detail_del:
			showDeleteDialog();
			break;
		case R.id.tv_img_detail_rotate:
			if (imgItemList != null && !imgItemList.isEmpty()) {
				// Uses the pager's current item rather than index; instantiateItem hands back that
				// position's fragment, which must be an ImageDetailFragment.
				int currentPosition = vp_img.getCurrentItem();
				if(mImagePagerAdapter.getCount() > 0){
					ImageDetailFragment someFragment = (ImageDetailFragment)mImagePagerAdapter.instantiateItem(vp_img,currentPosition );
					someFragment.rotateImage();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 下载提示红点
	 */
	private void downLoadHint() {
		SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
		edit.putBoolean("download_flag", true);
		edit.commit();
	}

	/**
	 * upLoadDown提示红点
	 */
	private void upLoadDownHint() {
		SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
		edit.putBoolean("upload_down_flag", true);
		edit.commit();
		// Also posts a "DownMyHint" event with "1" so subscribers can show the upload/download
		// hint.
		EventBus.getDefault().post(new CommonEvents<>("DownMyHint","1"));
	}
	// 外界点击popupwindow外部，响应事件接口
	public void initSharePopupWindow(View view) {
		// The popup is focusable and outside-touchable, so tapping outside dismisses it and fires
		// onDismiss.
		mPopupWindowShare = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowShare.setAnimationStyle(R.style.AnimationFade);
		ColorDrawable dw = new ColorDrawable(R.color.red_select_color);
		mPopupWindowShare.setBackgroundDrawable(dw);
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.setOutsideTouchable(true);
		mPopupWindowShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}



	@Override
	public void onActionShareItemClick(String clickFlag) {
		// Closes the popup, records that a third-party share was chosen, then shares the current
		// item's id on the picked platform.
		if (mPopupWindowShare.isShowing()) {
			mPopupWindowShare.dismiss();
		}
		SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
		edit.putBoolean("choosethirdparty", true);
		edit.commit();
		shareTerraceHelper.doShare(mFileItem.getId(), clickFlag, 1);
	}

	@Override
	public void onShareCancelClick() {
		if (mPopupWindowShare.isShowing()) {
			mPopupWindowShare.dismiss();
		}
	}

	public interface RotateImgListener {
		void rotateImage();
	}
	/**
	 * Creates a new ImageDetailFragment for each position from the matching imgItemList entry.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
		}

		@Override
		public int getCount() {
			return imgItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(imgItemList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages
			// shift to their new items after a removal.
			return POSITION_NONE;
		}
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		// When the starting item is found at 0 of 8 items, this reads "1/8".
		titleNameText.setText(index + 1 + "/" + imgItemList.size());
		findViewById(R.id.lecloud_top_disk).setBackgroundResource(R.color.lecloud_FF1B1B1B);
	}

	private void showDeleteDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_delete_title)).
				setMessage(String.format(getResources().getString(R.string.dialog_delete_msg),"\""+mFileItem.getName()+"\"")).
				setNegativeButton(getString(R.string.cancel_btn_text), null).
				setPositiveButton(getString(R.string.confirm_btn_text),
						new mFileDeleteListener()).show();

	}

	private class mFileDeleteListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteFileItem();
		}
	}

	private void deleteFileItem() {
		// Nothing is sent when checkInternet returns false; method 0 is a GET carrying the item id
		// as "fid".
		if (checkInternet()) {
			Map<String, String> params = LetvSign.commonParams(this);
			params.put("fid", mFileItem.getId());

			String mDeleteIndexUrl = AppConstants.DISK_DELETE_INDEX_URL + "?" + LetvSign.signForParams(params, this);
			JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mDeleteIndexUrl, null,
					mDeleteIndexResponseListener, errorListener);
			DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
			// Both the error and response listeners hide the progress bar again.
			showProgressBar();
		}
	}

	public final Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
			// Only timeouts show a toast; other errors just end the progress display.
			if (error instanceof TimeoutError && context != null) {

				ToastUtils.showShort(R.string.net_work_timeout_error);
			}
		}
	};

	final Response.Listener<JSONObject> mDeleteIndexResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			hideProgressBar();
			// optInt returns 0 when "errorCode" is absent, which takes the success branch.
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				// Removes the item at the last selected index, then reselects from the pager's
				// current item. With 3 items and index 2, the list drops to 2, the current item
				// becomes 1 and the title reads "2/2". The static refresh flag is set on
				// DiskFileFragment.
				imgItemList.remove(index);
				mImagePagerAdapter.notifyDataSetChanged();
				formatSelect(vp_img.getCurrentItem());
				DiskFileFragment.isNeedRefresh = true;
				// Deleting the only remaining item closes the screen.
				if (imgItemList.size() == 0) {
					finish();
				}
			} else {
				String message = response.optString("message");
				ToastUtils.showShort(message);
			}
		}
	};



}
