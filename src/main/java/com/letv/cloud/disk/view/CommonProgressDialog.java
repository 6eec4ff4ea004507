/*
 * Shows a styled progress dialog with an optional message. Its show and dismiss helpers do nothing
 * when the dialog is absent or already hidden.
 */
package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.letv.cloud.disk.R;

public class CommonProgressDialog {
	private Dialog dialog;
	public TextView mContent;
	
	public CommonProgressDialog(Context con ,String content,boolean cancle){
		dialog= new Dialog(con, R.style.myprogress);
		View view=View.inflate(con, R.layout.dialog_common_progress, null);
		mContent=(TextView) view.findViewById(R.id.common_dialog_content_tv);
		mContent.setText(content);
		dialog.setContentView(view);
		// One flag governs both outside taps and back.
		dialog.setCanceledOnTouchOutside(cancle);
		dialog.setCancelable(cancle);
	}
	
	public CommonProgressDialog(Context con){
		// The message view is not looked up here, so mContent stays null and the layout's own text
		// shows. Back closes this dialog but an outside tap does not.
		dialog= new Dialog(con, R.style.myprogress);
		View view=View.inflate(con, R.layout.dialog_common_progress, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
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
}
