/*
 * A dialog pinned to the bottom edge at full width. The constructor fills the hide and favorite
 * labels and sends all six buttons to onClick, which closes the dialog and passes the button's
 * number to the listener; the cancel button only closes it.
 */
package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.letv.cloud.disk.R;

/**
 * The "more" menu of a file, shown at the bottom of the screen: delete (1), move (2),
 * rename (3), hide or show (4), favorite or unfavorite (5). The chosen number goes to the
 * {@link OnBottomDialogClick}.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    private final OnBottomDialogClick mListener;

    /**
     * hideMsg and favoriteMsg are string resource ids passed to setText(int), so the caller picks
     * the hide or show wording. The layout must contain all six ids, since findViewById would
     * otherwise return null and this would throw.
     */
    public BottomDialog(Context context, int hideMsg, int favoriteMsg, OnBottomDialogClick listener) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_bottom_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.bottom_dialog_hide)).setText(hideMsg);
        ((TextView) findViewById(R.id.bottom_dialog_favorite)).setText(favoriteMsg);
        findViewById(R.id.bottom_dialog_delete).setOnClickListener(this);
        findViewById(R.id.bottom_dialog_move).setOnClickListener(this);
        findViewById(R.id.bottom_dialog_rename).setOnClickListener(this);
        findViewById(R.id.bottom_dialog_hide).setOnClickListener(this);
        findViewById(R.id.bottom_dialog_favorite).setOnClickListener(this);
        findViewById(R.id.bottom_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog before the listener runs, and also closes it for
        // cancel or any other view.
        dismiss();
        int which;
        int id = v.getId();
        if (id == R.id.bottom_dialog_delete) {
            which = 1;
        } else if (id == R.id.bottom_dialog_move) {
            which = 2;
        } else if (id == R.id.bottom_dialog_rename) {
            which = 3;
        } else if (id == R.id.bottom_dialog_hide) {
            which = 4;
        } else if (id == R.id.bottom_dialog_favorite) {
            which = 5;
        } else {
            return;
        }
        // A null listener is allowed; the choice is then dropped.
        if (mListener != null) {
            mListener.onBottomDialogClick(which);
        }
    }

    public interface OnBottomDialogClick {
        void onBottomDialogClick(int whichButton);
    }
}
