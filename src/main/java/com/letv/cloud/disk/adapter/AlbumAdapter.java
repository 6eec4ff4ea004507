/*
 * Feeds a list view with one row per album, where each album is a list of FileItem objects. A row
 * shows a folder name taken from the first item's parent path, the number of items, and a preview
 * that AlbumPreviewLay builds from the whole list. updateAdapter swaps in new data, and getView
 * reads it each time a row is bound.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.view.AlbumPreviewLay;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	/**
	 * The outer list has one entry per row, so getItem returns a whole inner list rather than a
	 * single file.
	 */
	private ArrayList<ArrayList<FileItem>> mList;

	private Context context;
	private DisplayImageOptions options;

	public AlbumAdapter(Context context, ArrayList<ArrayList<FileItem>> list) {
		super();
		mList = list;
		this.context = context;

		// Transparent drawables cover loading, an empty URI and a failure. Images are cached in
		// memory and on disk, EXIF orientation is applied, and RGB_565 decoding uses two bytes per
		// pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void updateAdapter(ArrayList<ArrayList<FileItem>> arrayList) {

		// A null or empty list, or one whose first album is null or empty, is ignored and the
		// previous data stays shown, so this method cannot clear the list.
		if(arrayList == null || arrayList.size() == 0 || arrayList.get(0) == null
				|| arrayList.get(0).size() == 0) {
			return;
		}

		mList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
			holder.mFileImage = (AlbumPreviewLay) convertView.findViewById(R.id.file_image_lay);
			holder.mFileImageFrame = (ImageView) convertView.findViewById(R.id.imgv_default);
			holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.mModifiedTime = (TextView) convertView.findViewById(R.id.image_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(mList != null && mList.size()>0 && position < mList.size()) {
			ArrayList<FileItem> arrayList = mList.get(position);
			if(arrayList.size() >0) {
				String filePath = arrayList.get(0).getParent();
				// Example: the parent "/sdcard/DCIM/Camera" gives index 12 and the name "Camera".
				// A separator only at index 0, or none at all, skips binding this row.
				int indexName = filePath.lastIndexOf(File.separator);
				if(indexName > 0) {
					String fname = filePath.substring(indexName + 1, filePath.length());
					holder.mFileName.setText(fname);
					holder.mFileImage.loadImage(arrayList, holder.mFileImageFrame, options);
					// The count goes into the view held as mModifiedTime, which is bound to
					// R.id.image_count.
					holder.mModifiedTime.setText("" + arrayList.size());
				}
			}
		}

		return convertView;
	}

	private final static class ViewHolder
	{
		public ImageView mFileImageFrame;
		public AlbumPreviewLay mFileImage;
		public TextView mFileName;
		public TextView mModifiedTime;
	}
}
