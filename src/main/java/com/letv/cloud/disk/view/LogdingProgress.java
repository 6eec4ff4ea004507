/*
 * Builds a dialog from a style and a layout through createDialog, which also stops touches outside
 * the dialog from closing it; setMessage then writes into that layout's text view.
 */
package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.letv.cloud.disk.R;

/**
 * The loading dialog of the app's screens: a spinner with a message.
 */
public class LogdingProgress extends Dialog {

    public LogdingProgress(Context context, int theme) {
        super(context, theme);
    }

    public static LogdingProgress createDialog(Context context) {
        LogdingProgress dialog = new LogdingProgress(context, R.style.myprogress);
        dialog.setContentView(R.layout.view_logding_progress);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setMessage(String message) {
        // Does nothing when the text view is absent, as it is when the dialog was made with the
        // constructor rather than createDialog.
        TextView messageView = (TextView) findViewById(R.id.logding_progress_message);
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
