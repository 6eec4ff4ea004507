/*
 * Builds option menus from a list of action items. Callers add up to four items and set one click
 * listener, then inflate either an AlertDialog or a bare view whose rows report taps back through
 * that listener. Both builders read the list by position, so the order in which items were added
 * decides which row shows which title and icon.
 */
package com.letv.cloud.disk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.disk.R;

import java.util.ArrayList;

public class CentralDialog {

	/**
	 * Kept in add order; item i is bound to child i of the action row container.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private ActionOnClickListener mItemOnClickListener;

	/**
	 * Needs at least three items, because slots one to three are filled by index, and at least as
	 * many items as the container has children, because child i is bound to item i. The listener
	 * is read at click time, so it only has to be set before a row is tapped.
	 */
	public AlertDialog showOptDialog(Context mContext, String title, String exit) {
		View mEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_opt_view, null);
		LinearLayout mLinearLayout = (LinearLayout) mEntryView.findViewById(R.id.action_root_view);
		TextView mTextView1 = (TextView) mEntryView.findViewById(R.id.dialog_text1);
		ImageView mImageView1 = (ImageView) mEntryView.findViewById(R.id.dialog_image1);
		mTextView1.setText(mActionItems.get(0).mTitle);
		mImageView1.setImageDrawable(mActionItems.get(0).mDrawable);
		
		TextView mTextView2 = (TextView) mEntryView.findViewById(R.id.dialog_text2);
		ImageView mImageView2 = (ImageView) mEntryView.findViewById(R.id.dialog_image2);
		mTextView2.setText(mActionItems.get(1).mTitle);
		mImageView2.setImageDrawable(mActionItems.get(1).mDrawable);
		
		TextView mTextView3 = (TextView) mEntryView.findViewById(R.id.dialog_text3);
		ImageView mImageView3 = (ImageView) mEntryView.findViewById(R.id.dialog_image3);
		mTextView3.setText(mActionItems.get(2).mTitle);
		mImageView3.setImageDrawable(mActionItems.get(2).mDrawable);
		
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			// Captured per iteration so each row reports its own item.
			final ActionItem mActionItem = mActionItems.get(i);
			View child = mLinearLayout.getChildAt(i);
			child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mItemOnClickListener.onActionItemClick(mActionItem);
						}
					});
		}
		AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setView(mEntryView);
		// A null listener on the negative button just closes the dialog.
		builder.setNegativeButton(exit, null);
		return builder.create();
	}

	/**
	 * Only slot three gets a title and icon here. Click binding skips the container's last child,
	 * and the separate cancel view reports onAddCancelClick instead of an item.
	 */
	public View showAddView(Context mContext) {
		View mEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_opt_view, null);
		LinearLayout mLinearLayout = (LinearLayout) mEntryView.findViewById(R.id.action_root_view);
		TextView mTextView3 = (TextView) mEntryView.findViewById(R.id.dialog_text3);
		ImageView mImageView3 = (ImageView) mEntryView.findViewById(R.id.dialog_image3);
		mTextView3.setText(mActionItems.get(2).mTitle);
		mImageView3.setImageDrawable(mActionItems.get(2).mDrawable);
		View addcancel=mEntryView.findViewById(R.id.addLayoutCancel);
		for (int i = 0; i < mLinearLayout.getChildCount()-1; i++) {
			final ActionItem mActionItem = mActionItems.get(i);
			View child = mLinearLayout.getChildAt(i);
			child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mItemOnClickListener.onActionItemClick(mActionItem);
						}
					});
		}
		addcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mItemOnClickListener.onAddCancelClick();
			}
		});
		
		return mEntryView;
	}
	
	
	
	public void addAction(ActionItem action) {
		// Null items and any item beyond the fourth are dropped silently.
		if (action != null && mActionItems.size() < 4) {
			mActionItems.add(action);
		}
	}

	public void cleanAction() {
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
		}
	}

	public interface ActionOnClickListener {
		void onAddCancelClick();
		void onActionItemClick(ActionItem action);
	}

	public void setActionOnClickListener(ActionOnClickListener mActionOnClickListener) {
		mItemOnClickListener = mActionOnClickListener;
	}
}
