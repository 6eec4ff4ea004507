/*
 * Shows a styled dialog with one fixed-label button, and outside touches do not close it. Closing
 * it by any route, either the button or a back press, runs the dismiss listener. That listener
 * sends a signed GET to the hidden-space endpoint and shows the add_space toast when the reply's
 * errorCode is 0.
 */
package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;

import java.util.Map;

import org.json.JSONObject;

public class SpaceDialog {

    private Context mContext;
    private Dialog dialog;

    private TextView mSure;

    public SpaceDialog(Context con) {
        mContext = con;
        dialog = new Dialog(con, R.style.myprogress);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(con, R.layout.space_dialog, null);
        mSure = (TextView) view.findViewById(R.id.dialog_auto_backup_tv);
        mSure.setText("立即领取");
        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the dialog; the request is sent by the dismiss listener set below.
                dissmiss();
            }
        });

        // Because the request hangs off dismissal, each close sends it once, whether it came from
        // the button or from a cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                toVerfiy();
            }
        });

        dialog.setContentView(view);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Calling this while the dialog is not showing does nothing.
     */
    public void dissmiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    final Response.Listener<JSONObject> mVerfiyListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // A missing errorCode reads as -1, so only an explicit 0 shows the toast.
            int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {
                if (errorCode == 0) {
                    ToastUtils.showShort(R.string.add_space);
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    public void toVerfiy() {

        // Only the common signed parameters are sent, with no extra fields.
        Map<String, String> params = LetvSign.commonParams(mContext);
        String mShareListUrl = AppConstants.DISK_HIDE_SPACE_ACT_URL + "?" + LetvSign.signForParams(params, mContext);
        JsonObjectRequest mListRequest = new JsonObjectRequest(Request.Method.GET, mShareListUrl, null,
                mVerfiyListener, errorListener);
        DiskApplication.getInstance().addToRequestQueue(mListRequest);
    }
}
