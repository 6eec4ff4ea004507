/*
 * Shows album directories as a checkable list and keeps the selection in mcheckedList. The
 * constructor registers the adapter as the XListView's click listener, and each click toggles one
 * item, redraws the list, pushes the new count to AlbumManagerActivity and calls updateNotify. The
 * directory whose name matches defaultselectItem, ignoring case, is always drawn as the default
 * choice and cannot be toggled by a click. getView remembers that directory so cancelSelectAll can
 * keep it. The Activity passed in must be an AlbumManagerActivity, because the count updates cast
 * it.
 */
package com.letv.cloud.disk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.AlbumManagerActivity;
import com.letv.cloud.disk.database.AlbumDirManagerItem;
import com.letv.cloud.disk.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class AlbumManagerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Activity mContext;
	/**
	 * Name of the fixed default directory, compared with equalsIgnoreCase in getView, onItemClick
	 * and cancelSelectAll.
	 */
	private String defaultselectItem = "来自-相册备份";
	private List<AlbumDirManagerItem> mDataList = null;
	private List<AlbumDirManagerItem> mcheckedList = null;
	private XListView mListView = null;
	updateNotify notify;
	/**
	 * Set only when getView draws the default row, so it stays null until that row has been bound
	 * once.
	 */
	private AlbumDirManagerItem defalutItem = null;

	public AlbumManagerAdapter(Activity context, List<AlbumDirManagerItem> dataList, XListView lv, updateNotify notify) {
		mContext = context;
		mDataList = dataList;
		mListView = lv;
		mcheckedList =  new ArrayList<AlbumDirManagerItem>();
		mListView.setOnItemClickListener(this);  // 这是全局的点击事件
		this.notify = notify;

	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		AlbumDirManagerItem dirManagerItem = mDataList.get(position);
		if(view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.activity_album_manager_item, null);
			holder.mLayout = (LinearLayout) view.findViewById(R.id.layout_album_manager);
			holder.mChecked = (ImageView) view.findViewById(R.id.iv_album_dir);
			holder.mIcon = (ImageView) view.findViewById(R.id.iv_dir_icon);
			holder.mFName = (TextView) view.findViewById(R.id.tv_album_dir_name);
			holder.mCTime = (TextView) view.findViewById(R.id.tv_album_dir_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.mFName.setText(dirManagerItem.getFname());
		holder.mCTime.setText(dirManagerItem.getCtime());

		// The default check is tested first, so the default row looks selected even when it is not
		// in mcheckedList.
		if(defaultselectItem.equalsIgnoreCase(dirManagerItem.getFname())){
			holder.mChecked.setBackgroundResource(R.drawable.album_default_check);
			holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.file_list_item_press));
			defalutItem = dirManagerItem;
		}else if(mcheckedList.contains(dirManagerItem)) {
			holder.mChecked.setBackgroundResource(R.drawable.cb_checked);
			holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.file_list_item_press));
		} else {
			holder.mChecked.setBackgroundResource(R.drawable.cb_uncheck);
			holder.mLayout.setBackgroundColor(Color.WHITE);
		}
		return view;
	}

	/**
	 * 单独添加一项
	 *
	 * @param item
	 */
	private void addItemToListAndChangeState(AlbumDirManagerItem item, int position){
		// Toggles membership and writes the matching "1" or "0" flag into the item at the given
		// position of mDataList.
		if(mcheckedList.contains(item)){
			mcheckedList.remove(item);
			mDataList.get(position).setChecked("0");
		}else{
			mcheckedList.add(item);
			mDataList.get(position).setChecked("1");
		}
	}
	public void addItemToList(AlbumDirManagerItem item){
		// Membership uses List.contains and remove, so it follows the item's equals.
		if(mcheckedList.contains(item)){
			mcheckedList.remove(item);
		}else{
			mcheckedList.add(item);
		}
	}
	public void clearCheckList(){
		mcheckedList.clear();
	}
	public int getCheckNumbers(){
		return mcheckedList.size();
	}
	/**
	 * 获取选中的目录ID
	 *
	 * @return
	 */
	public String getSelectFids() {
		// 用下划线分隔
		StringBuilder strBuf = new StringBuilder();
		// Each fid is followed by an underscore, so fids a and b give "a_b_" and an empty
		// selection gives an empty string.
		for (AlbumDirManagerItem lfi : mcheckedList) {
			strBuf.append(lfi.getFid());
			strBuf.append("_");
		}

		return strBuf.toString();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted down by one before indexing, so list position 1 maps to
		// mDataList item 0.
		position = position - 1;
		if(mDataList == null || mDataList.size() <= position){
			return;
		}

		AlbumDirManagerItem item = mDataList.get(position);
		// Clicks on the default directory change nothing and send no notification.
		if(defaultselectItem.equalsIgnoreCase(item.getFname())){
			return;
		}

		addItemToList(item);
		notifyDataSetChanged();
		((AlbumManagerActivity)mContext).setSelectNumbers(String.valueOf(mcheckedList.size()));
		notify.notifySelectChanged();

	}

	/**
	 * Copies every item, the default directory included, so the count equals mDataList.size().
	 */
	public void selectAll(){
		mcheckedList.clear();
		mcheckedList.addAll(mDataList);
		notifyDataSetChanged();
		((AlbumManagerActivity)mContext).setSelectNumbers(String.valueOf(mcheckedList.size()));
	}

	public void cancelSelectAll(){
		mcheckedList.clear();
		// Example: after selectAll on five items the count is five, and here it drops to one if
		// the default row has been drawn, otherwise to zero.
		if(defalutItem != null && defaultselectItem.equalsIgnoreCase(defalutItem.getFname())){
			mcheckedList.add(defalutItem);
		}

		notifyDataSetChanged();
		((AlbumManagerActivity)mContext).setSelectNumbers(String.valueOf(mcheckedList.size()));
	}

	class ViewHolder {
		LinearLayout mLayout;
		ImageView mChecked;
	    ImageView mIcon;
	    TextView mFName;
	    TextView mCTime;
	}

	// 选中状态变化回调
	public interface updateNotify {
		void notifySelectChanged();
	}

	/** 是否选中 */
	public final String checked = "1";

	/**
	 * Counterpart of checked; addItemToListAndChangeState writes these same "1" and "0" literals.
	 */
	public final String unchecked = "0";
}
