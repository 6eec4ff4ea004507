package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.letv.cloud.disk.R;

/**
 * Tells the user that the space offered to them has been added to their disk.
 */
public class ReceiveSpaceDialog extends Dialog {

    public ReceiveSpaceDialog(Context context) {
        super(context);
        // Must come before setContentView: a window feature cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_receive_space_dialog);
        // The OK button only closes the dialog.
        findViewById(R.id.receive_space_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
