/*
 * Wraps a styled Dialog with a title, a message and two text buttons. The four constructors differ
 * in layout and in whether back or an outside tap can close the dialog. After construction a
 * caller registers one OnBtClickListener, which wires both buttons, then calls show. The message
 * and confirm views are public so callers can change them afterwards.
 */
package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.letv.cloud.disk.R;

public class CommonDialog {
	private Dialog dialog;
	public TextView mContent,mSure;
	private TextView mTitle,mCancel;
	private OnBtClickListener mListener;
	private Context mContext;
	
	/**
	 * Keeps the layout's default button texts. An outside tap closes the dialog, and back does
	 * too, since cancelable stays at the Dialog default.
	 */
	public CommonDialog(Context con ,String title , String content){
		dialog= new Dialog(con, R.style.myprogress);
		View view=View.inflate(con, R.layout.dialog_common, null);
		mTitle=(TextView) view.findViewById(R.id.common_dialog_title_tv);
		mTitle.setText(title);
		mContent=(TextView) view.findViewById(R.id.common_dialog_content_tv);
		mContent.setText(content);
		mCancel=(TextView) view.findViewById(R.id.common_dialog_cancel_tv);
		mSure=(TextView) view.findViewById(R.id.common_dialog_sure_tv);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * @param title 标题
	 * @param content 内容
	 * @param cancelStr 「取消」按钮文字
	 * @param sureStr 「确定」按钮文字
	 */
	public CommonDialog(Context con ,String title ,String content, String cancelStr,String sureStr) {
		dialog= new Dialog(con, R.style.myprogress);
		View view=View.inflate(con, R.layout.dialog_common, null);
		mTitle=(TextView) view.findViewById(R.id.common_dialog_title_tv);
		mTitle.setText(title);
		mContent=(TextView) view.findViewById(R.id.common_dialog_content_tv);
		mContent.setText(content);
		mCancel=(TextView) view.findViewById(R.id.common_dialog_cancel_tv);
		mSure=(TextView) view.findViewById(R.id.common_dialog_sure_tv);
		mSure.setText(sureStr);
		mCancel.setText(cancelStr);
		dialog.setContentView(view);
		// Neither an outside tap nor back closes this variant, so only the two buttons can dismiss
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}
	
	public CommonDialog(Context con ,String title,String content,boolean cancle){
		dialog= new Dialog(con, R.style.myprogress);
		// Uses the second layout and lets the cancle flag govern both outside taps and back.
		View view=View.inflate(con, R.layout.dialog_common2, null);
		mTitle=(TextView) view.findViewById(R.id.common_dialog_title_tv);
		mTitle.setText(title);
		mContent=(TextView) view.findViewById(R.id.common_dialog_content_tv);
		mContent.setText(content);
		mCancel=(TextView) view.findViewById(R.id.common_dialog_cancel_tv);
		mSure=(TextView) view.findViewById(R.id.common_dialog_sure_tv);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(cancle);
		dialog.setCancelable(cancle);
	}
	
	public CommonDialog(Context con){
		dialog= new Dialog(con, R.style.myprogress);
		// No text is set here. The message and confirm text come from this layout unless a caller
		// sets them through the public fields; neither an outside tap nor back closes it.
		View view=View.inflate(con, R.layout.dialog_common_for_black_user, null);
		mTitle=(TextView) view.findViewById(R.id.common_dialog_title_tv);
		mContent=(TextView) view.findViewById(R.id.common_dialog_content_tv);
		mCancel=(TextView) view.findViewById(R.id.common_dialog_cancel_tv);
		mSure=(TextView) view.findViewById(R.id.common_dialog_sure_tv);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}
	
	public void show() {
		if(dialog != null){
			dialog.show();
		}
	}
	
	
	/**
	 * Until this runs, the buttons have no click handlers. Each handler calls the listener first
	 * and dismisses afterwards, so a listener that throws leaves the dialog on screen.
	 */
	public void setOnBtClickListener(OnBtClickListener listener){
		mListener=listener;
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onLeftBtClick();
				dialog.dismiss();
			}
		});
		
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onRightBtClick();
				dialog.dismiss();
			}
		});
	}
	
	public interface OnBtClickListener{
		 void onLeftBtClick();
		 void onRightBtClick();
	}
	public void dissmiss() {
		// Does nothing when the dialog is not showing.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
