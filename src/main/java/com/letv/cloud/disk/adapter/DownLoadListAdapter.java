/*
 * Shows download jobs as rows of a multi-choice list and lets the user delete the checked ones.
 * The owner hands in the job list, and getViewImpl binds each row from its UpDownloadFileItem. The
 * job status picks the progress bar colour, the status text and the round-progress or pause icon.
 * The media type picks whether a thumbnail or a type icon is loaded through the shared
 * ImageLoader. Deleting, from the action-mode menu or from delDownLoadItem, removes jobs through
 * the application's download manager and database, then sends message 1 to the handler given at
 * construction. onDownloadChanged reloads the list from the database on that handler's thread.
 */
package com.letv.cloud.disk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.commonlibs.view.RoundProgressBarWidthNumber;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.FileUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.view.MyProgress;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;
import com.letv.cloud.disk.view.mclistview.NotifyAdapterSelected;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("ResourceAsColor")
public class DownLoadListAdapter extends MultiChoiceBaseAdapter implements
		NotifyAdapterSelected {
	/**
	 * When true, every bound row shows its checkbox. notifyAdapterSelected flips it and rebinds
	 * all rows at once.
	 */
	private boolean mIsSelected = false;
	private Context mContext;

	private FileIconHelper mIconHelper = new FileIconHelper(mContext);

	/**
	 * Rows index straight into this list, and the checked positions kept by the multi-choice base
	 * are used as indexes into it on delete. The list must therefore keep the same order between
	 * checking rows and deleting them.
	 */
	private ArrayList<UpDownloadFileItem> mFileJobList;

	private Handler mHandler = null;
	private UpDownloadFileDao upDownloadFileDao;
	private ArrayList<UpDownloadFileItem> mCheckedDelJobList = new ArrayList<UpDownloadFileItem>();
	/**
	 * Each option set shows one drawable while loading, for an empty URI and on failure, and
	 * caches in memory and on disk. getViewImpl uses options1 for pictures, options3 for videos,
	 * options5 for audio, options6 for documents, options7 for apps, options8 for archives and
	 * options4 for everything else.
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
	 * A single speed text and percentage are shared by all rows. Every row whose status is 2 shows
	 * these same values; with two running jobs and setSpeed("120K/s"), both rows read 120K/s. The
	 * setters only store the values, so rows change on the next rebind.
	 */
	private String speed = "0K/s";
	private int pro = 0;

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setPro(int pro) {
		this.pro = pro;
	}

	public ArrayList<UpDownloadFileItem> getFileJobList() {
		return mFileJobList;
	}

	public ArrayList<UpDownloadFileItem> getCheckedDelList() {
		return mCheckedDelJobList;
	}

	/**
	 * The caller's list is kept by reference. Changes the caller makes to it appear on the next
	 * rebind, and getFileJobList returns this same object.
	 */
	public void setFileJobList(ArrayList<UpDownloadFileItem> FileJobList) {
		this.mFileJobList = FileJobList;
	}

	/**
	 * Registers itself as the NotifyAdapterSelected listener so the base class can switch checkbox
	 * mode on and off. It takes the DAO from the application singleton for the database queries
	 * made while binding and deleting.
	 */
	public DownLoadListAdapter(Bundle savedInstanceState, Context context,
			Handler handler) {
		super(savedInstanceState);
		mContext = context;
		upDownloadFileDao = DiskApplication.getInstance()
				.getUpDownloadFileDao();
		mHandler = handler;
		setNotifyAdapterSelected(this);

		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888, which
		// suits many small list thumbnails.
		options1 = new DisplayImageOptions.Builder() //
				.showImageOnLoading(R.drawable.img_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片以如何的编码方式显示
				.build();
		// file folder

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mycloud_list_folder)
				.showImageForEmptyUri(R.drawable.mycloud_list_folder)
				.showImageOnFail(R.drawable.mycloud_list_folder)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_video_default)
				.showImageForEmptyUri(R.drawable.img_video_default)
				.showImageOnFail(R.drawable.img_video_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options4 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mycloud_list_file)
				.showImageForEmptyUri(R.drawable.mycloud_list_file)
				.showImageOnFail(R.drawable.mycloud_list_file)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options5 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mycloud_list_audio)
				.showImageForEmptyUri(R.drawable.mycloud_list_audio)
				.showImageOnFail(R.drawable.mycloud_list_audio)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options6 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mycloud_list_file)
				.showImageForEmptyUri(R.drawable.mycloud_list_file)
				.showImageOnFail(R.drawable.mycloud_list_file)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options7 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mycloud_list_app)
				.showImageForEmptyUri(R.drawable.mycloud_list_app)
				.showImageOnFail(R.drawable.mycloud_list_app)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options8 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mycloud_list_zip)
				.showImageForEmptyUri(R.drawable.mycloud_list_zip)
				.showImageOnFail(R.drawable.mycloud_list_zip)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows appear until setFileJobList has been called.
		return mFileJobList != null ? mFileJobList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mFileJobList != null ? mFileJobList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself. This matches how checked items are kept as Long positions
		// and turned back into list indexes when deleting.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getViewImpl(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		DownLoadedViewHolder holder;

		UpDownloadFileItem fileJobItem = mFileJobList.get(position);

		Resources resource = mContext.getResources();

		// Recycled views carry their holder in the tag, so only new views inflate the layout and
		// look up children. The switch has only a default branch, so every view type gets the same
		// layout.
		if (convertView == null) {
			new DownLoadedViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			switch (type) {
			default:
				convertView = inflater.inflate(
						R.layout.fragment_down_load_list_item, parent, false);
				holder = new DownLoadedViewHolder();
				holder.mTitlePromptTV = (TextView) convertView
						.findViewById(R.id.id_down_load_list_title);

				holder.mInfoLayout = (FrameLayout) convertView
						.findViewById(R.id.id_down_load_all_info_layout);
				holder.mProgressBar = (MyProgress) convertView
						.findViewById(R.id.id_down_load_file_progressbar);
				// Progress bar styling is set once per inflated view; each status branch below
				// overrides only the progress colour.
				holder.mProgressBar.setStyle(0);
				holder.mProgressBar.setProgressPaintStyle(Paint.Style.FILL);
				holder.mProgressBar.setProgressColor(Color
						.parseColor("#def1fb"));
				holder.mProgressBar.setInitialProgressColor(Color.GRAY);
				holder.mLeftInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.id_down_load_left_info_layout);
				holder.mCheckbox = (CheckBox) convertView
						.findViewById(android.R.id.checkbox);
				holder.mFielNameTV = (TextView) convertView
						.findViewById(R.id.id_down_load_file_name);
				holder.mFileSizeTV = (TextView) convertView
						.findViewById(R.id.id_down_load_file_size);
				holder.mFileDataTV = (TextView) convertView
						.findViewById(R.id.id_down_load_file_date);
				holder.mRightInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.id_down_load_right_info_layout);
				holder.mDownStatusPromptTV = (TextView) convertView
						.findViewById(R.id.id_down_load_file_status);
				holder.fileImageIcon = (ImageView) convertView
						.findViewById(R.id.id_down_load_file_type_icon);

				holder.picMovIcon = (FrameLayout) convertView
						.findViewById(R.id.pic_mov_icon);
				holder.mFileImage = (ImageView) convertView
						.findViewById(R.id.file_image);

				holder.pauseImage = (ImageView) convertView
						.findViewById(R.id.operation_image);
				holder.roundProgressBarWidthNumber = (RoundProgressBarWidthNumber) convertView
						.findViewById(R.id.id_down_load_file_round_progress);

				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (DownLoadedViewHolder) convertView.getTag();
		}
		if (mIsSelected) {
			holder.mCheckbox.setVisibility(View.VISIBLE);
		} else {
			holder.mCheckbox.setVisibility(View.GONE);
		}

		holder.mCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 列表的数据设置
		if (position == UpDownloadDatabaseUtils.getUnCompletedDownloadFileJob(
				upDownloadFileDao).size()) {
			// The header goes on the row whose index equals the number of unfinished jobs, which
			// is the first finished job when unfinished jobs come first. For example, with 3
			// unfinished and 5 finished jobs, row 3 reads title(5). Both counts are queried from
			// the database on every bind.
			StringBuilder sb = new StringBuilder(
					mContext.getString(R.string.down_load_notify_title));
			sb.append("(");
			sb.append(UpDownloadDatabaseUtils.getCompletedDownloadFileJob(
					upDownloadFileDao).size());
			sb.append(")");
			holder.mTitlePromptTV.setText(sb.toString());
			holder.mTitlePromptTV.setVisibility(View.VISIBLE);

		} else {
			// The header is hidden explicitly because a recycled view may still show it from an
			// earlier position.
			holder.mTitlePromptTV.setVisibility(View.GONE);
		}

		if ("DIR".equals(fileJobItem.getMediatype())) {
			holder.fileImageIcon
					.setImageResource(R.drawable.mycloud_list_folder);
		} else {
			// 设置文件类型图标
			mIconHelper
					.setIcon(fileJobItem.getMediatype(), holder.fileImageIcon);
		}
		holder.mFielNameTV.setText(fileJobItem.getName());
		holder.mFileSizeTV.setText(Tools.convertStorage(fileJobItem.getSize()));
		// Records the job key of the item this view currently shows.
		holder.mTag = fileJobItem.getJobkey();

		final int status = fileJobItem.getStatus();
		ColorStateList csl = null;
		// status 3: download completed
		if (status == 3) {
			// Finished rows hide the right-side controls, the bar and the round progress, and show
			// the completion date in place of a speed.
			holder.mRightInfoLayout.setVisibility(View.GONE);

			csl = resource
					.getColorStateList(R.color.down_load_progress_status_loading_color);
			holder.mDownStatusPromptTV
					.setText(R.string.down_compl_list_status_prompt);
			holder.mDownStatusPromptTV.setTextColor(csl);
			holder.mProgressBar.setVisibility(View.INVISIBLE);
			holder.roundProgressBarWidthNumber
					.setVisibility(android.view.View.GONE);
			holder.pauseImage.setVisibility(View.GONE);
			holder.mFileDataTV.setVisibility(View.VISIBLE);
			holder.mFileDataTV.setText(Tools.formatDateString(mContext,
					fileJobItem.getTimestamp().longValue()));
		} else {
			// Unfinished rows show the progress area and hide the date, undoing the finished
			// branch for recycled views.
			holder.mRightInfoLayout.setVisibility(View.VISIBLE);
			holder.mFileDataTV.setVisibility(android.view.View.GONE);
			// 2: running, 1: waiting, 5: paused, 6: failed
			if (status == 2) {
				// Running rows show the shared speed text and keep the round progress visible.
				holder.mProgressBar
						.setProgressColor(Color.parseColor("#91cff2"));
				holder.mDownStatusPromptTV.setText(speed);
				csl = resource
						.getColorStateList(R.color.down_load_progress_status_new_color);
				holder.mDownStatusPromptTV.setTextColor(csl);
				holder.roundProgressBarWidthNumber
						.setVisibility(android.view.View.VISIBLE);
				holder.pauseImage.setVisibility(android.view.View.GONE);
			} else if (status == 1) {
				holder.mProgressBar
						.setProgressColor(Color.parseColor("#e9e9e9"));
				holder.mDownStatusPromptTV
						.setText(R.string.down_wait_list_status_prompt);
				csl = resource
						.getColorStateList(R.color.down_load_progress_status_loading_color);
				holder.mDownStatusPromptTV.setTextColor(csl);
				holder.roundProgressBarWidthNumber
						.setVisibility(android.view.View.VISIBLE);
				holder.pauseImage.setVisibility(android.view.View.GONE);
			} else if (status == 5) {
				// Paused rows hide the round progress and show the same upload_failed image as
				// failed rows, told apart only by the prompt text and colour.
				holder.mProgressBar
						.setProgressColor(Color.parseColor("#e9e9e9"));
				holder.mDownStatusPromptTV
						.setText(R.string.down_stop_list_status_prompt);
				csl = resource
						.getColorStateList(R.color.down_load_progress_status_pause_color);
				holder.mDownStatusPromptTV.setTextColor(csl);
				holder.roundProgressBarWidthNumber
						.setVisibility(android.view.View.GONE);
				holder.pauseImage.setVisibility(android.view.View.VISIBLE);
				holder.pauseImage.setImageResource(R.drawable.upload_failed);

			} else if (status == 6) {
				holder.mProgressBar
						.setProgressColor(Color.parseColor("#e9e9e9"));
				holder.mDownStatusPromptTV
						.setText(R.string.down_fail_list_status_prompt);
				csl = resource
						.getColorStateList(R.color.down_load_progress_status_error_color);
				holder.mDownStatusPromptTV.setTextColor(csl);
				holder.roundProgressBarWidthNumber
						.setVisibility(android.view.View.GONE);
				holder.pauseImage.setVisibility(android.view.View.VISIBLE);
				holder.pauseImage.setImageResource(R.drawable.upload_failed);

			} else {
				// Any status not matched above (anything other than 1, 2, 3, 5 or 6) is drawn
				// exactly like a failed job.
				holder.mProgressBar
						.setProgressColor(Color.parseColor("#e9e9e9"));
				holder.mDownStatusPromptTV
						.setText(R.string.down_fail_list_status_prompt);
				csl = resource
						.getColorStateList(R.color.down_load_progress_status_error_color);
				holder.mDownStatusPromptTV.setTextColor(csl);
				holder.roundProgressBarWidthNumber
						.setVisibility(android.view.View.GONE);
				holder.pauseImage.setVisibility(android.view.View.VISIBLE);
				holder.pauseImage.setImageResource(R.drawable.upload_failed);

			}
			holder.mProgressBar.setVisibility(android.view.View.VISIBLE);

			// Running rows take the shared pro value. Other rows use the item's stored progress
			// size, with a null value shown as 0.
			if (status == 2) {
				holder.mProgressBar.setProgress(pro, false);
				holder.roundProgressBarWidthNumber.setProgress(pro);
			} else {
				holder.mProgressBar.setProgress(
						fileJobItem.getProgresize() == null ? 0 : fileJobItem
								.getProgresize().intValue(), false);
				holder.roundProgressBarWidthNumber.setProgress(fileJobItem
						.getProgresize() == null ? 0 : fileJobItem
						.getProgresize().intValue());
			}

		}

		if ("PIC".equals(fileJobItem.getMediatype())) {
			holder.picMovIcon.setVisibility(View.VISIBLE);
			holder.fileImageIcon.setVisibility(View.GONE);
			if (status == 3) {
				ImageLoader.getInstance().displayImage("file://"
						+ fileJobItem.getPath(), holder.mFileImage, options1,
						new DiskImageLoadingListener(holder, fileJobItem));
			} else {
				ImageLoader.getInstance().displayImage(
						fileJobItem.getPreview(), holder.mFileImage, options1,
						new DiskImageLoadingListener(holder, fileJobItem));
			}

		} else if ("MOV".equals(fileJobItem.getMediatype())) {
			holder.picMovIcon.setVisibility(View.VISIBLE);
			holder.fileImageIcon.setVisibility(View.GONE);
			if (status == 3) {
				ImageLoader.getInstance().displayImage(
						"LetvThumbnailUtils"
								+ fileJobItem.getPath(),
						holder.mFileImage, options3,
						new DiskImageLoadingListener(holder, fileJobItem));
			} else {
				ImageLoader.getInstance().displayImage(
						fileJobItem.getPreview(), holder.mFileImage, options3,
						new DiskImageLoadingListener(holder, fileJobItem));
			}

		} else if ("MUS".equals(fileJobItem.getMediatype())) {
			holder.picMovIcon.setVisibility(View.GONE);
			holder.fileImageIcon.setVisibility(View.VISIBLE);

			// No URI is given, so the drawable shown is the one configured in options5, not a
			// downloaded image.
			ImageLoader.getInstance().displayImage("", holder.fileImageIcon,
					options5, new DiskImageLoadingListener(holder, fileJobItem));
		} else if ("DOC".equals(fileJobItem.getMediatype())) {
			holder.picMovIcon.setVisibility(View.GONE);
			holder.fileImageIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("", holder.fileImageIcon,
					options6, new DiskImageLoadingListener(holder, fileJobItem));
		} else if ("APP".equals(fileJobItem.getMediatype())) {
			holder.picMovIcon.setVisibility(View.GONE);
			holder.fileImageIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("", holder.fileImageIcon,
					options7, new DiskImageLoadingListener(holder, fileJobItem));

		} else if ("ZIP".equals(fileJobItem.getMediatype())) {
			holder.picMovIcon.setVisibility(View.GONE);
			holder.fileImageIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("", holder.fileImageIcon,
					options8, new DiskImageLoadingListener(holder, fileJobItem));

		} else {
			// Every other media type, DIR included, goes through options4 here after the icon set
			// earlier in this method.
			holder.picMovIcon.setVisibility(View.GONE);
			holder.fileImageIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("", holder.fileImageIcon,
					options4, new DiskImageLoadingListener(holder, fileJobItem));
		}

		return convertView;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	/**
	 * Deletes every checked job completely: it stops unfinished transfers, drops the job from the
	 * manager and the database, and deletes the local files.
	 */
	public void delDownLoadItem() {
		Iterator<Long> it = getCheckedItems().iterator();
		while (it != null && it.hasNext()) {
			Long checkIndex = it.next();
			// Checked positions arrive as Long values and pass through a string to become int
			// indexes; for example, 7L becomes "7", then 7.
			UpDownloadFileItem item = mFileJobList.get(Integer.parseInt(""
					+ checkIndex));
			// Only unfinished jobs (status other than 3) are paused before removal; finished ones
			// are just removed.
			if (item.getStatus().intValue() != 3) {
				DiskApplication.getInstance().getUpdownloadFileManager()
						.pauseDownloadJob(item);
			}
			DiskApplication.getInstance().getUpdownloadFileManager()
					.removeDownloadJob(item);
			UpDownloadDatabaseUtils.deleteItem(upDownloadFileDao, item);
			// Both the target path and the same path with .tmp appended are deleted, so a partial
			// download goes too.
			FileUtil.delFile(item.getPath());
			FileUtil.delFile(item.getPath() + ".tmp");
		}
		// Message 1 is sent once, after all checked jobs are gone. mFileJobList itself is not
		// changed here.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the action-mode menu was not changed.
		return false;
	}

	@Override
	public void notifyAdapterSelected(boolean isSelected) {
		setSelected(isSelected);
		notifyDataSetChanged();
	}

	/**
	 * Caches the child views of one row so that binding a recycled view needs no findViewById
	 * calls.
	 */
	public class DownLoadedViewHolder {
		public RoundProgressBarWidthNumber roundProgressBarWidthNumber;
		public TextView mTitlePromptTV; // 前缀标题提示
		public FrameLayout mInfoLayout;

		public LinearLayout mLeftInfoLayout;
		public CheckBox mCheckbox;
		public MyProgress mProgressBar;
		public TextView mFielNameTV; // 文件名字
		public TextView mFileSizeTV; // 文件大小
		public TextView mFileDataTV;

		public LinearLayout mRightInfoLayout;
		public TextView mDownStatusPromptTV; // 下载状态提示

		public ImageView fileImageIcon;

		public FrameLayout picMovIcon;
		public ImageView mFileImage;
		public ImageView pauseImage;

		public String mTag;
	}

	/**
	 * Each listener is bound to one holder and one item, so a failed load can choose an icon from
	 * that item's media type.
	 */
	class DiskImageLoadingListener extends SimpleImageLoadingListener {
		private DownLoadedViewHolder mViewHolder;
		private UpDownloadFileItem item;

		public DiskImageLoadingListener(DownLoadedViewHolder mViewHolder,
				UpDownloadFileItem item) {
			this.mViewHolder = mViewHolder;
			this.item = item;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// fall back to the file type icon for non-image, non-video items
			if (!"DIR".equals(item.getMediatype())) {
				if (!"PIC".equals(item.getMediatype())
						&& !"MOV".equals(item.getMediatype())) {
					mIconHelper.setIcon(item.getMediatype(),
							mViewHolder.mFileImage);
				}
			}
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
		}

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The toast shows the count of checked rows before any deletion, for every menu item.
		ToastUtils.showShort("select item num:" + getCheckedItems().size());

		Iterator<Long> it = null;

		switch (item.getItemId()) {
		case R.id.menu_delete:
			// Unlike delDownLoadItem, this branch leaves the local files in place and unchecks
			// each position as it goes. The handler is told only when at least one row was
			// checked.
			if (getCheckedItems().size() > 0) {
				it = getCheckedItems().iterator();
				while (it != null && it.hasNext()) {
					Long checkIndex = it.next();
					UpDownloadFileItem fileJobItem = mFileJobList.get(Integer
							.parseInt("" + checkIndex));
					if (fileJobItem.getStatus().intValue() != 3) {
						DiskApplication.getInstance()
								.getUpdownloadFileManager()
								.pauseDownloadJob(fileJobItem);
					}
					DiskApplication.getInstance().getUpdownloadFileManager()
							.removeDownloadJob(fileJobItem);
					UpDownloadDatabaseUtils.deleteItem(upDownloadFileDao,
							fileJobItem);
					setItemChecked(checkIndex, false);
				}
				mHandler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
		// Returning false marks the click as not consumed by this callback.
		return false;

	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The menu comes from menu_item_share, and returning true lets the action mode start.
		mode.getMenuInflater().inflate(R.menu.menu_item_share, menu);
		return true;
	}

	/**
	 * The reload is posted to the handler's thread, so the list swap and rebind run there rather
	 * than on the caller's thread. A list that was never set stays null.
	 */
	public void onDownloadChanged() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mFileJobList != null) {
					// Clearing the old list first also empties it for anyone still holding that
					// reference, such as an earlier getFileJobList caller, before the field points
					// at the freshly loaded list.
					mFileJobList.clear();
					mFileJobList = UpDownloadDatabaseUtils
							.initDownloadData(upDownloadFileDao);
					notifyDataSetChanged();
				}
			}
		});
	}

}
