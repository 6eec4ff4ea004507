package com.letv.cloud.disk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.listener.ButtonOnClickListener;

/**
 * A dialog that asks for a name (e.g. of a new folder) and shows itself when made. Its layout
 * holds an EditText R.id.confirm_dialog_edit, the buttons R.id.confirm_btn and R.id.cancel_btn
 * and, if it wants one, a TextView R.id.confirm_dialog_message for the message.
 * The listener gets the entered text (trimmed) on confirm, or null on cancel.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final EditText mEditText;
    private final ButtonOnClickListener mListener;

    public ConfirmDialog(Context context, int layoutId, String message, ButtonOnClickListener listener) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        mEditText = (EditText) findViewById(R.id.confirm_dialog_edit);
        TextView messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        // The message is ignored when it is empty or the layout has no message view.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        View confirm = findViewById(R.id.confirm_btn);
        if (confirm != null) {
            confirm.setOnClickListener(this);
        }
        View cancel = findViewById(R.id.cancel_btn);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
        // The dialog shows itself on construction, so creating it is enough to display it.
        show();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.confirm_btn) {
            // The text is read before dismiss(). A layout without the edit field yields an empty
            // string, never null.
            String text = mEditText == null ? "" : mEditText.getText().toString().trim();
            // The dialog is already dismissed when the listener runs.
            dismiss();
            if (mListener != null) {
                mListener.ok(text);
            }
        } else if (v.getId() == R.id.cancel_btn) {
            dismiss();
            if (mListener != null) {
                // Cancel always reports null, which tells it apart from a confirmed empty name.
                mListener.cancel(null);
            }
        }
    }
}
