/*
 * Shows a full-width sheet anchored to the screen bottom that offers to save a shared file item,
 * naming its first file and how many were selected. Tapping save hands the item to the registered
 * listener and then closes the sheet; cancel only closes it.
 */
package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;

public class CommonShareMessageDialog implements View.OnClickListener{
	private Dialog dialog;
	public TextView mContent;
	public TextView mContentMore;
	public TextView saveTx;
	public TextView cancelTx;
	private OnShareMessageOperatorListener listener;
	private ShareFileItem shareFileItem;
	
	public CommonShareMessageDialog(Context con, ShareFileItem shareFileItem, boolean cancle) {
		super();
		dialog= new Dialog(con, R.style.myprogress);
		View view = View.inflate(con, R.layout.dialog_share_message_operator, null);
		this.shareFileItem = shareFileItem;

		mContent = (TextView) view.findViewById(R.id.share_message_oper_name);
		mContentMore = (TextView) view.findViewById(R.id.share_message_oper_name_more);
		saveTx = (TextView) view.findViewById(R.id.share_message_oper_save);
		cancelTx = (TextView) view.findViewById(R.id.share_message_oper_cancel);
		
		saveTx.setOnClickListener(this);
		cancelTx.setOnClickListener(this);
		
		// Only the text before the first comma of the summary is shown, so a summary of
		// a.jpg,b.jpg is labelled a.jpg.
		mContent.setText(shareFileItem.getSummary().split(",")[0]);

		// select_num must parse as an integer, or this throws NumberFormatException. With 3 the
		// extra label reads ...共3项; with 1 it is hidden.
		if(Integer.parseInt(shareFileItem.getSelect_num()) > 1){
			mContentMore.setVisibility(View.VISIBLE);
			mContentMore.setText("...共" + shareFileItem.getSelect_num() + "项");
		}else{
			mContentMore.setVisibility(View.GONE);
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(cancle);
		dialog.setCancelable(cancle);

		// Window settings are applied after setContentView: bottom gravity, the share animation
		// style and a width matching the parent.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ShareMessageDialogStyle);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

	}
	
	public void show() {
		if(dialog != null){
			dialog.show();
		}
	}
	
	public void dissmiss() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_message_oper_save:
				// With no listener set, save just closes the sheet.
				if(listener != null){
					listener.onSaveClick(shareFileItem);
				}
				dissmiss();
				break;
			case R.id.share_message_oper_cancel:
				dissmiss();
				break;
		}
	}

	public void setShareMessageOperatorListener(OnShareMessageOperatorListener listener){
		this.listener = listener;
	}

	/**
	 * 操作按钮点击监听
	 */
	public interface OnShareMessageOperatorListener{
		 void onSaveClick(ShareFileItem shareFileItem);
	}
}
