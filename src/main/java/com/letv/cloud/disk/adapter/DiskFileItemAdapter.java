/*
 * Binds a list of FileItem records to rows of a multi-choice, slide-expandable list, and turns
 * picks from the multi-select action menu into network requests. getViewImpl chooses a preview or
 * a fixed icon for each media type and shows each row's download, hidden and expanded state. The
 * action-mode callbacks read checked positions from the base adapter, join the matching item ids
 * with getFid or getDelFid, and post them through the application's Volley request queue. Response
 * listeners hide the progress bar, report results with toasts and signal the owning Handler with
 * integer codes. State shared across these paths is mList, the superclass's checked set, and the
 * expanded-row pair itemFlag/mFileItemPosition.
 */
package com.letv.cloud.disk.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.FolderListActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.ShareDialog;
import com.letv.cloud.disk.view.actionlistview.AbstractSlideExpandableListAdapter;
import com.letv.cloud.disk.view.mclistview.CheckableLinearLayout;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DiskFileItemAdapter extends MultiChoiceBaseAdapter implements AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener{

	/**
	 * Backing rows, held by reference: the update methods only reassign it. Checked positions from
	 * the base adapter are used as indexes into this list.
	 */
	private ArrayList<FileItem> mList;

	private BaseActivity mActivity;
	
	/**
	 * Receives empty messages 1 after a favorite or hide change succeeds and 3 after a delete
	 * succeeds, plus message 4 on expand and 5 on collapse, each carrying position data.
	 */
	private Handler mHandler;
	
	private FileIconHelper mFileIconHelper;
	
	/**
	 * The eight option sets differ only in their placeholder drawable: 1 pictures, 2 folders, 3
	 * videos, 4 other files, 5 audio, 6 documents, 7 apps, 8 archives. Each uses that one drawable
	 * for the loading, empty-URI and failure cases.
	 */
	private DisplayImageOptions options1;
	
	private DisplayImageOptions options2;
	
	private DisplayImageOptions options3;
	
	private DisplayImageOptions options4;
	
	private DisplayImageOptions options5;
	
	private DisplayImageOptions options6;
	
	private DisplayImageOptions options7;
	
	private DisplayImageOptions options8;
	
	/**
	 * When false, getViewImpl hides every row's action toggle, whatever the multi-choice state is.
	 * Only setMoreAction changes it.
	 */
	private boolean isMoreAction = true;
	
	/**
	 * Position of the currently expanded row, or -1 when none. onExpand sets it, onCollapse resets
	 * it, and both send its previous value as "itemOld".
	 */
	public int itemFlag  = -1;
	
	/**
	 * While true, getViewImpl leaves the activity's focused view alone, so a search field keeps
	 * its focus during rebinds.
	 */
	public boolean  searchFocus  = false;
	
	/**
	 * Item recorded at the last expand or collapse. The row highlight needs both the position and
	 * this exact object (compared with ==), so after the list is replaced the highlight drops even
	 * when itemFlag still matches.
	 */
	private FileItem mFileItemPosition;

	public DiskFileItemAdapter(Bundle savedInstanceState, BaseActivity activity, ArrayList<FileItem> list,
			Handler myHandler) {
		super(savedInstanceState);
		mList = list;
		mActivity = activity;
		mHandler = myHandler;
		// Used only by DiskImageLoadingListener, to set a type icon when a load fails.
		mFileIconHelper = new FileIconHelper(activity);
		
		// Option sets are built once per adapter and shared by every row bind, so no builder runs
		// during scrolling.
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_default).showImageForEmptyUri(R.drawable.img_default)
		.showImageOnFail(R.drawable.img_default).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mycloud_list_folder).showImageForEmptyUri(R.drawable.mycloud_list_folder)
		.showImageOnFail(R.drawable.mycloud_list_folder).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_video_default).showImageForEmptyUri(R.drawable.img_video_default)
		.showImageOnFail(R.drawable.img_video_default).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options4 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mycloud_list_file).showImageForEmptyUri(R.drawable.mycloud_list_file)
		.showImageOnFail(R.drawable.mycloud_list_file).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options5 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mycloud_list_audio).showImageForEmptyUri(R.drawable.mycloud_list_audio)
		.showImageOnFail(R.drawable.mycloud_list_audio).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
		options6 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mycloud_list_file).showImageForEmptyUri(R.drawable.mycloud_list_file)
		.showImageOnFail(R.drawable.mycloud_list_file).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options7 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mycloud_list_app).showImageForEmptyUri(R.drawable.mycloud_list_app)
		.showImageOnFail(R.drawable.mycloud_list_app).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options8 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mycloud_list_zip).showImageForEmptyUri(R.drawable.mycloud_list_zip)
		.showImageOnFail(R.drawable.mycloud_list_zip).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Checked positions in the base adapter are not cleared here, so they now index into the new
	 * list.
	 */
	public void updateAdapter(ArrayList<FileItem> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * searchFocus is set before the redraw, so the rebind that follows already sees the new focus
	 * rule.
	 */
	public void updateAdapterSearch(ArrayList<FileItem> list, boolean focus) {
		mList = list;
		searchFocus = focus;
		notifyDataSetChanged();
	}
	
	/**
	 * No notifyDataSetChanged here, so the list view shows the new rows only after the caller
	 * notifies.
	 */
	public void setItems(ArrayList<FileItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so selectAll and disSelectAll then loop zero times.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// No range check: a position outside 0..getCount()-1 throws from ArrayList.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so the checked sets hold list positions that the fid helpers use as
		// indexes into mList.
		return position;
	}

	@Override
	public void selectAll() {
		// Each row is checked through the base adapter, one call per position.
		for (int i = 0; i < getCount(); i++) {
			setItemChecked(i, true);
		}
	}

	@Override
	public void disSelectAll() {
		for (int i = 0; i < getCount(); i++) {
			setItemChecked(i, false);
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Delete asks for confirmation first, and every other action sends at once. Returning true
		// marks the click as handled, even for unknown ids.
		switch (item.getItemId()) {
		case R.id.menu_delete:
			showDeleteDialog();
			break;
		case R.id.menu_share:
			doShare();
			break;
		case R.id.menu_favorite:
			// "1" marks items as favorites and "0" unmarks them. The same string later picks the
			// toast in FavIndexResponseListener.
			dofavorite("1");
			break;
		case R.id.menu_not_favorite:
			dofavorite("0");
			break;
		case R.id.menu_move:
			// getFid also unchecks every id it collects. The first row's parent id stands for the
			// folder being shown. With an empty list, only a toast appears.
			if(getCount()>0){
				Intent mIntent = new Intent(mActivity, FolderListActivity.class);
				mIntent.putExtra("BASEURL", AppConstants.DISK_MOVE_MULTI_URL);
				mIntent.putExtra("FIDS", getFid());
				mIntent.putExtra("PID", mList.get(0).getParentId());
				mActivity.startActivity(mIntent);
			}else{
				ToastUtils.showShort(R.string.no_file);
			}
			
			break;
		case R.id.menu_hide:
			// "1" hides items and "0" unhides them, and HideResponseListener picks its toast from
			// the same value.
			doHide("1");
			break;
		case R.id.menu_not_hide:
			doHide("0");
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_multiple_choice_mode, menu);
		// menu_not_hide is shown only when the "ishide" preference is "1". A missing preference
		// reads as "0" and keeps it hidden.
		String hide = SharedPreferencesHelper.getSharedPreferences().getString("ishide", "0");
		
		if("1".equals(hide)) {
			menu.findItem(R.id.menu_not_hide).setVisible(true);
			
		} else {
			menu.findItem(R.id.menu_not_hide).setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}
	
	/**
	 * Caches a row's sub-views in the row's tag, so recycled rows skip findViewById on each bind.
	 */
	private static final class ViewHolder {
		public LinearLayout mShowAction;
		public ImageView mExpandableImg;
		public ImageView mFileImage;
		public TextView mFileName;
		public TextView mModifiedTime;
		public CheckBox mFileCheckbox;
		public CheckableLinearLayout mCheckableLinearLayout;
		public LinearLayout mDownloadLay;
		public LinearLayout mShareLay;
		public ImageView downloadIcon;
		public ImageView favoriteIcon;
		public ImageView mDiskHideImg;
		public LinearLayout mDiskItemColor;
		public TextView downloadTxt;
		public TextView sizeTxt;
		public FrameLayout picMovIcon;
		public ImageView fileImageIcon;
	}
	
	@Override
	protected View getViewImpl(int position, View convertView, ViewGroup parent) {
		
		// Unless a search is active, every bind clears focus from whichever view holds it.
		if(!searchFocus) {
			View focusview = mActivity.getCurrentFocus();
			
			if(focusview != null) {
				focusview.clearFocus();
			}
			
		}
		
		ViewHolder viewholder;
		final FileItem mFileItem = mList.get(position);
		// Inflation happens only when there is no recycled view. Otherwise the holder stored in
		// the tag is reused.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_disk_file, null);
			viewholder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
			viewholder.mShowAction = (LinearLayout) convertView.findViewById(R.id.expandable_toggle_button);
			viewholder.mExpandableImg = (ImageView) convertView.findViewById(R.id.expandable_toggle_img);
			viewholder.mDiskHideImg = (ImageView) convertView.findViewById(R.id.disk_hide_img);
			viewholder.mDiskItemColor = (LinearLayout) convertView.findViewById(R.id.disk_item_color);
			viewholder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
			viewholder.mModifiedTime = (TextView) convertView.findViewById(R.id.modified_time);
			viewholder.mFileCheckbox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
			viewholder.mShareLay = (LinearLayout) convertView.findViewById(R.id.item_share_lay);
			viewholder.downloadIcon = (ImageView) convertView.findViewById(R.id.download_icon);
			viewholder.downloadTxt = (TextView) convertView.findViewById(R.id.download_text);
			viewholder.sizeTxt = (TextView) convertView.findViewById(R.id.file_size);
			viewholder.mCheckableLinearLayout = (CheckableLinearLayout) convertView.findViewById(R.id.disk_file_lay);
			viewholder.picMovIcon = (FrameLayout) convertView.findViewById(R.id.pic_mov_icon);
			viewholder.fileImageIcon = (ImageView) convertView.findViewById(R.id.file_image_icon);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the state because a recycled row keeps the old one. Example: after
		// expanding row 2, itemFlag is 2 and mFileItemPosition is mList.get(2), so only row 2
		// binds as selected.
		if(position == itemFlag && mFileItem == mFileItemPosition) {
			viewholder.mDiskItemColor.setSelected(true);
		} else {
			viewholder.mDiskItemColor.setSelected(false);
		}
		
		// Folders hide the size and the preview frame, and show the fixed folder icon from
		// options2.
		if(mFileItem.isDir()) {
			viewholder.sizeTxt.setVisibility(View.GONE);
			viewholder.picMovIcon.setVisibility(View.GONE);
			viewholder.fileImageIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("", viewholder.fileImageIcon, options2,  new DiskImageLoadingListener(viewholder, mFileItem));
		} else {
			// Only PIC and MOV load getPreview() into the preview frame. Every other branch shows
			// its type's fixed placeholder in fileImageIcon. Each branch sets all three
			// visibilities, because recycled rows keep the previous row's settings.
			if("PIC".equals(mFileItem.getMediaType())) {
				viewholder.picMovIcon.setVisibility(View.VISIBLE);
				viewholder.fileImageIcon.setVisibility(View.GONE);
				viewholder.sizeTxt.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mFileItem.getPreview(), viewholder.mFileImage, options1,  new DiskImageLoadingListener(viewholder, mFileItem));
			} else if("MOV".equals(mFileItem.getMediaType())) {
				viewholder.sizeTxt.setVisibility(View.VISIBLE);
				viewholder.picMovIcon.setVisibility(View.VISIBLE);
				viewholder.fileImageIcon.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(mFileItem.getPreview(), viewholder.mFileImage, options3,  new DiskImageLoadingListener(viewholder, mFileItem));
			} else if("MUS".equals(mFileItem.getMediaType())){
				viewholder.sizeTxt.setVisibility(View.VISIBLE);
				viewholder.picMovIcon.setVisibility(View.GONE);
				viewholder.fileImageIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("", viewholder.fileImageIcon, options5,  new DiskImageLoadingListener(viewholder, mFileItem));
			} else if("DOC".equals(mFileItem.getMediaType())) {
				viewholder.sizeTxt.setVisibility(View.VISIBLE);
				viewholder.picMovIcon.setVisibility(View.GONE);
				viewholder.fileImageIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("", viewholder.fileImageIcon, options6,  new DiskImageLoadingListener(viewholder, mFileItem));
			} else if("APP".equals(mFileItem.getMediaType())) {
				viewholder.sizeTxt.setVisibility(View.VISIBLE);
				viewholder.picMovIcon.setVisibility(View.GONE);
				viewholder.fileImageIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("", viewholder.fileImageIcon, options7,  new DiskImageLoadingListener(viewholder, mFileItem));
			} else if("ZIP".equals(mFileItem.getMediaType())) {
				viewholder.sizeTxt.setVisibility(View.VISIBLE);
				viewholder.picMovIcon.setVisibility(View.GONE);
				viewholder.fileImageIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("", viewholder.fileImageIcon, options8,  new DiskImageLoadingListener(viewholder, mFileItem));
			}else {
				viewholder.sizeTxt.setVisibility(View.VISIBLE);
				viewholder.picMovIcon.setVisibility(View.GONE);
				viewholder.fileImageIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("", viewholder.fileImageIcon, options4,  new DiskImageLoadingListener(viewholder, mFileItem));
			}
		}
		
		// Size text is set for folders as well, but their branch has already hidden it.
		viewholder.sizeTxt.setText(Tools.convertToKB(mFileItem.getFileSize()));
		
		// Downloadable state switches both the text colour and the icon background. Both branches
		// set them so recycled rows are overwritten.
		if (mFileItem.isDownload()) {
			viewholder.downloadTxt.setTextColor(mActivity.getResources().getColor(R.color.text_view_selector));
			viewholder.downloadIcon.setBackgroundResource(R.drawable.item_download_icon);
		} else {
			viewholder.downloadTxt.setTextColor(mActivity.getResources().getColor(R.color.gray_color_seleted));
			viewholder.downloadIcon.setBackgroundResource(R.drawable.mycloud_filefunction_local_gray);
		}

		// Each bind replaces the listener left on the recycled checkbox.
		viewholder.mFileCheckbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("-----------", "---------");
			}
		});

		String name = mFileItem.getName();
		viewholder.mFileName.setText(name);
		String lastModify = Tools.formatDateString(mActivity, mFileItem.getcTime());
		viewholder.mModifiedTime.setText(lastModify);

		// The step after this one can override the toggle visibility chosen here.
		boolean isCheck = isCheckShowOrHidden();
		// checkbox is shown only in multi-choice mode
		if(isCheck){
			viewholder.mFileCheckbox.setVisibility(View.VISIBLE);
			viewholder.mShowAction.setVisibility(View.GONE);			
		}else{
			viewholder.mFileCheckbox.setVisibility(View.GONE);
			viewholder.mShowAction.setVisibility(View.VISIBLE);			
		}
		
		// Because this runs last, isMoreAction decides the toggle's final visibility. When it is
		// true, the toggle shows even next to a visible checkbox.
		if(isMoreAction) {
			viewholder.mShowAction.setVisibility(View.VISIBLE);	
		} else {
			viewholder.mShowAction.setVisibility(View.GONE);
		}
		
		// isHide 1 shows the hidden marker and background, and 0 shows the normal ones. Any other
		// value changes neither, so the recycled row's earlier look stays.
		if(mFileItem.getIsHide() == 1) {
			viewholder.mDiskHideImg.setVisibility(View.VISIBLE);
			viewholder.mDiskItemColor.setBackgroundResource(R.drawable.disk_res_hidden_item_selector);
		} else if(mFileItem.getIsHide() == 0) {
			viewholder.mDiskHideImg.setVisibility(View.GONE);
			viewholder.mDiskItemColor.setBackgroundResource(R.drawable.disk_res_item_selector);
		}

		return convertView;
	}

	/**
	 * Cancel has no listener and only dismisses. Confirm runs deleteFileItem through
	 * FileDeleteListener.
	 */
	public void showDeleteDialog() {
		new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.dialog_delete_title))
				.setMessage(mActivity.getResources().getString(R.string.dialog_delete_msg1))
				.setNegativeButton(mActivity.getString(R.string.cancel_btn_text), null)
				.setPositiveButton(mActivity.getString(R.string.confirm_btn_text), new FileDeleteListener()).show();
	}

	private class FileDeleteListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			deleteFileItem();
		}
	}

	/**
	 * Sends a request to delete the checked files.
	 */
	private void deleteFileItem() {
		// Without network this shows a toast and returns. Nothing is sent, and the checked rows
		// stay checked.
		if (!checkInternet()) {
			return;
		}
		String versionName = Tools.getAPPVersion(mActivity);
		String channel = Tools.getChannel(mActivity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
		// getDelFid leaves checks in place, so the response listener can still walk the checked
		// positions to uncheck them and remove their local records.
		map.put("fid", getDelFid());
		map.put("version_code", versionName);
		map.put("channel", channel);
		map.put("platform", "android");
		String mDeleteIndexUrl = AppConstants.DISK_DELETE_MULTI_URL;
		JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(mDeleteIndexUrl, map,
				mDeleteResponseListener, errorListener);

		DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
		// The progress bar is shown after queueing. The response listener and the error listener
		// both hide it.
		mActivity.showProgressBar();
	}

	/**
	 * On errorCode 0, each checked position is unchecked and its FileTable record is deleted by
	 * item id, then message 3 is sent. Ids are read from mList when the response arrives, so
	 * positions must still refer to the same rows. optInt returns 0 for a missing key.
	 */
	final Response.Listener<JSONObject> mDeleteResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			mActivity.hideProgressBar();
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				Iterator<Long> checkedIter = getCheckedItems().iterator();
				while (checkedIter != null && checkedIter.hasNext()) {
					// The Long position goes through a string to become an int index.
					int selected = Integer.valueOf("" + checkedIter.next());
					setItemChecked(selected, false);
					//delete filetable 
					FileTable.deleteFileById(mActivity, mList.get(selected).getId());
				}
				mHandler.sendEmptyMessage(3);
			} else if (mErrorCode == 300102){
				String message = response.optString("message");
				ToastUtils.showShort(message);
			}else{
				ErrorCodeManager.httpResponseManage(mActivity, mErrorCode, 2);
			}
		}
	};

	/**
	 * Shared by every request in this adapter. It hides the progress bar, and only timeouts get a
	 * toast, so other failures stay silent.
	 */
	final Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			mActivity.hideProgressBar();
			if (error instanceof TimeoutError) {
				ToastUtils.showShort(R.string.net_work_timeout_error);
			}
		}
	};
	
	/**
	 * Returns the live list itself, so callers' changes show up in the adapter.
	 */
	public ArrayList<FileItem> getAdapterData(){
		return mList;
	}
	
	/**
	 * getFid unchecks each row as it joins the ids, so the selection is already clear when the
	 * request is sent.
	 */
	private void dofavorite(String fav){
		if (!checkInternet()) {
			return;
		}
		String versionName = Tools.getAPPVersion(mActivity);
		String channel = Tools.getChannel(mActivity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
		map.put("fid", getFid());
		map.put("is_mark", fav);
		map.put("version_code", versionName);
		map.put("channel", channel);
		map.put("platform", "android");
		JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(AppConstants.DISK_FOV_MARK_MULTI_URL, map,
				new FavIndexResponseListener(fav), errorListener);
		DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
		mActivity.showProgressBar();
	}
	
	/**
	 * Same request shape as dofavorite, with is_hide in place of is_mark, sent to the hide URL.
	 */
	private void doHide(String isHide) {
		if (!checkInternet()) {
			return;
		}
		String versionName = Tools.getAPPVersion(mActivity);
		String channel = Tools.getChannel(mActivity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
		map.put("fid", getFid());
		map.put("is_hide", isHide);
		map.put("version_code", versionName);
		map.put("channel", channel);
		map.put("platform", "android");
		JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(AppConstants.DISK_HIDE_MULTI_URL, map,
				new HideResponseListener(isHide), errorListener);
		DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
		mActivity.showProgressBar();
	}

	/**
	 * Keeps the flag that was sent so the toast matches the action. Nonzero codes only hide the
	 * progress bar. optInt reads "errorcode" and gives 0 when the key is missing.
	 */
	class FavIndexResponseListener implements Response.Listener<JSONObject> {
		String fav ="0";
		public FavIndexResponseListener(String fav) {
			this.fav = fav;
		}
		@Override
		public void onResponse(JSONObject response) {
			mActivity.hideProgressBar();
			int mErrorCode = response.optInt("errorcode");
			if (mErrorCode == 0) {
				mHandler.sendEmptyMessage(1);
				if(fav.equals("0")){
					ToastUtils.showShort(R.string.is_not_fav1);
				}else{
					ToastUtils.showShort(R.string.is_fav1);
				}
				mHandler.sendEmptyMessage(1);
			} 
		}
	};

	/**
	 * Mirrors FavIndexResponseListener: the stored flag picks the hide or unhide toast, and
	 * nonzero codes only hide the progress bar.
	 */
	class HideResponseListener implements Response.Listener<JSONObject> {
		private String fav;
		
		public HideResponseListener(String fav) {
			this.fav = fav;
		}

		@Override
		public void onResponse(JSONObject response) {
			mActivity.hideProgressBar();
			int mErrorCode = response.optInt("errorcode");
			if (mErrorCode == 0) {
				mHandler.sendEmptyMessage(1);
				
				if(fav.equals("0")){
					ToastUtils.showShort(R.string.is_not_hide);
				}else{
					ToastUtils.showShort(R.string.is_hide);
				}
				
				mHandler.sendEmptyMessage(1);
			} 
		}
	};
	
	/**
	 * Skips negative or out-of-range positions, unchecks each one it keeps, and appends its id and
	 * a comma, then cuts at the last comma. Example: checked positions 0 and 2 with ids 11 and 15
	 * give "11,15," and then "11,15". No usable checks give "". Order follows the checked set's
	 * iterator.
	 */
	public String getFid() {
		Iterator<Long> checkedIds = getCheckedItems().iterator();
		StringBuffer fids = new StringBuffer();
		while (checkedIds != null && checkedIds.hasNext()) {
			int selected = Integer.valueOf("" + checkedIds.next());
			if (selected >= 0) {
				if (mList.size() > selected) {
					setItemChecked(selected, false);
					fids.append(mList.get(selected).getId()).append(",");
				}
			}
		}
		String fs = "";
		int index = fids.lastIndexOf(",");
		if (index != -1) {
			fs = fids.substring(0, index);
		}
		return fs;
	}

	/**
	 * Uses the same filtering as getFid and also unchecks each row it collects, returning the
	 * items instead of their ids.
	 */
	public ArrayList<FileItem> getFileItems() {
		ArrayList<FileItem> selectList = new ArrayList<FileItem>();
		Iterator<Long> checkedIds = getCheckedItems().iterator();
		while (checkedIds != null && checkedIds.hasNext()) {
			int selected = Integer.valueOf("" + checkedIds.next());
			if (selected >= 0) {
				if (mList.size() > selected) {
					setItemChecked(selected, false);
					selectList.add(mList.get(selected));
				}
			}
		}
		return selectList;
	}
	
	/**
	 * Joins media types the way getFid joins ids but leaves checks alone, so it has to run before
	 * getFid or getFileItems when both are needed. A null type is appended as the text "null".
	 */
	public String getMediaType() {
		Iterator<Long> checkedIds = getCheckedItems().iterator();
		StringBuffer mediaTypes = new StringBuffer();
		while (checkedIds != null && checkedIds.hasNext()) {
			int selected = Integer.valueOf("" + checkedIds.next());
			if (selected >= 0) {
				if (mList.size() > selected) {
					mediaTypes.append(mList.get(selected).getMediaType()).append(",");
				}
			}
		}
		String fs = "";
		int index = mediaTypes.lastIndexOf(",");
		if (index != -1) {
			fs = mediaTypes.substring(0, index);
		}
		return fs;
	}

	
	/**
	 * On failure it shows a toast and hides the progress bar, so callers only need to return.
	 */
	public boolean checkInternet() {
		boolean isCheck = true;
		if (!Tools.hasInternet(mActivity)) {
			ToastUtils.showShort(R.string.network_error);
			mActivity.hideProgressBar();
			isCheck =  false;
		}
		return isCheck;
	}
	
	/**
	 * Same parameters as the other requests with no extra flag. getFid clears the selection here
	 * too.
	 */
	private void  doShare() {
		if (!checkInternet()) {
			return;
		}
		String versionName = Tools.getAPPVersion(mActivity);
		String channel = Tools.getChannel(mActivity);
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
		map.put("fid", getFid());
		map.put("version_code", versionName);
		map.put("channel", channel);
		map.put("platform", "android");
		
		JsonObjectPostRequest mShareRequest = new JsonObjectPostRequest(AppConstants.DISK_SHARE_ADD_URL, map,
				new ShareResponseListener(), errorListener);

		DiskApplication.getInstance().addToRequestQueue(mShareRequest);
		mActivity.showProgressBar();
	}
	
	private class ShareResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// The default -1 sends a response without the key to ErrorCodeManager instead of the
			// success path. On 0, share_url and code from "data" become a text of user name +
			// share_content string + url, which goes to ShareDialog with type 1.
			int errorCode = response.optInt("errorCode", -1);
			mActivity.hideProgressBar();
			if (errorCode == 0) {
				JSONObject data = response.optJSONObject("data");
				String mShareUrl = data.optString("share_url");
				String code = data.optString("code");
				String content = LoginUtils.getInstance().getUserName().concat(mActivity.getResources().getString(R.string.share_content)).concat(mShareUrl);
				ShareDialog sdialog = new ShareDialog();
				sdialog.getShareList(code, content, mActivity, 1);
				
			} else if(errorCode == 300101) {
				LoginUtils.getInstance().showIdentifyDialogNoResult(mActivity,
						mActivity.getString(R.string.identify_dialog_content), 
						mActivity.getString(R.string.identify_dialog_cancle_str),
						mActivity.getString(R.string.identify_dialog_sure_str));
			} else {
				ErrorCodeManager.httpResponseManage(mActivity, errorCode, 13);
			}
		}
	}

	@Override
	public void onExpand(View itemView, int position) {
		// "itemOld" is read before itemFlag changes, so the handler gets both. Example: with row 1
		// expanded, expanding row 3 sends item 3 and itemOld 1, and itemFlag becomes 3.
		Message message = new Message();
		message.what = 4;
		if(mList != null && position >= 0) {
			// A position past the end returns before the animation. A null list or a negative
			// position skips the message but still animates.
			if(position >= mList.size()) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("item", position);
			bundle.putInt("itemOld", itemFlag);
			message.setData(bundle);
			itemFlag = position;
			mFileItemPosition = mList.get(position);
			mHandler.sendMessage(message);
		}

		ImageView image = (ImageView) itemView.findViewById(R.id.expandable_toggle_img);
		// The arrow turns 0 to 180 degrees about its centre over 500 ms, and fill-after keeps it
		// turned.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
				image.getWidth()/2, image.getHeight()/2);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		image.startAnimation(rotateAnimation);
	}
	
	@Override
	public void onCollapse(View itemView, int position) {
		// Sends message 5 with the old itemFlag, then clears itemFlag to -1 so no row binds as
		// highlighted.
		Message message = new Message();
		message.what = 5;
		if(mList != null && position >= 0) {
			if(position >= mList.size()) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("item", position);
			bundle.putInt("itemOld", itemFlag);
			message.setData(bundle);
			itemFlag = -1;
			mFileItemPosition = mList.get(position);
			mHandler.sendMessage(message);
		}
		ImageView image = (ImageView) itemView.findViewById(R.id.expandable_toggle_img);
		// The reverse turn, 180 back to 0 degrees, brings the arrow back to rest.
		RotateAnimation rotateAnimation = new RotateAnimation(180, 0,
				image.getWidth()/2, image.getHeight()/2);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		image.startAnimation(rotateAnimation);
	}
	
	/**
	 * Redraws at once so every visible row picks up the new toggle visibility.
	 */
	public void setMoreAction(boolean isMore) {
		isMoreAction = isMore;
		notifyDataSetChanged();
	}
	
	/**
	 * Reads getCheckedIds instead of getCheckedItems and never unchecks, so the delete response
	 * can still walk the checked set. The filtering and joining match getFid.
	 */
	public String getDelFid() {
		Iterator<Long> checkedIds = getCheckedIds().iterator();
		StringBuffer fids = new StringBuffer();
		while (checkedIds != null && checkedIds.hasNext()) {
			int selected = Integer.valueOf("" + checkedIds.next());
			if (selected >= 0) {
				if (mList.size() > selected) {
					fids.append(mList.get(selected).getId()).append(",");
				}
			}
		}
		String fs = "";
		int index = fids.lastIndexOf(",");
		if (index != -1) {
			fs = fids.substring(0, index);
		}
		return fs;
	}
	
	/**
	 * Holds the row's holder and item from bind time. On failure, any type except DIR, PIC and MOV
	 * has its icon set on mFileImage by FileIconHelper from the media type. The other callbacks
	 * only delegate.
	 */
	class DiskImageLoadingListener extends SimpleImageLoadingListener {
		private ViewHolder mViewHolder;
		private FileItem item;
		
		public DiskImageLoadingListener (ViewHolder mViewHolder, FileItem item) {
			this.mViewHolder = mViewHolder;
			this.item = item;
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if(!("DIR".equals(item.getMediaType())) && !("PIC".equals(item.getMediaType())) && !("MOV".equals(item.getMediaType()))) {
				mFileIconHelper.setIcon(item.getMediaType(), mViewHolder.mFileImage);
			}
			super.onLoadingFailed(imageUri, view, failReason);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
		}
	}
	
}
