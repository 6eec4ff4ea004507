/*
 * Shows the user's share records in a multi-choice list and deletes the chosen shares on the
 * server. Each row, built in getViewImpl, shows an icon, the share name and its creation time,
 * plus either a share button that hands the record to the ViewOnClickListener or, in check mode, a
 * checkbox. Deleting, started from the action-mode menu or delShareItem, joins the codes of the
 * checked rows, POSTs them through the Volley queue and, when the reply reports errorCode 0, drops
 * those rows from the list, passes each to FileShareTable.deleteFile and sends message 1 to the
 * caller's Handler. The BaseActivity shows the progress bar while the request runs.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileShareTable;
import com.letv.cloud.disk.database.ShareItem;
import com.letv.cloud.disk.listener.ViewOnClickListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;
import com.letv.cloud.disk.view.mclistview.NotifyAdapterSelected;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享管理的适配器
 *
 */
public class ShareManagerAdapter extends MultiChoiceBaseAdapter implements NotifyAdapterSelected {
    private static Context mContext;
    private ArrayList<ShareItem> mList;// 数据列表
    /**
     * Activity used for inflating rows, reading resources, formatting dates, the progress bar and
     * error-code handling.
     */
    private BaseActivity context;
    private FileIconHelper mFileIconHelper;// 文件mime类型辅助类

    private Handler mHandler;

    private SharedTerraceHelper mShareTerraceHelper;

    private ViewOnClickListener viewOnClickListener;

    /**
     * Set through notifyAdapterSelected; only isSelected() reads it, while row drawing here uses
     * isCheckShowOrHidden instead.
     */
    private boolean isSelected = false;

    public ShareManagerAdapter(Bundle savedInstanceState, BaseActivity mActivity, ArrayList<ShareItem> list, Handler mHandler,
                               SharedTerraceHelper shareTerraceHelper, ViewOnClickListener viewOnClickListener) {
        super(savedInstanceState);

        this.mList = list;
        this.context = mActivity;
        this.mHandler = mHandler;
        this.mShareTerraceHelper = shareTerraceHelper;
        this.viewOnClickListener = viewOnClickListener;
        mFileIconHelper = new FileIconHelper(context);
        // Registers this adapter to receive notifyAdapterSelected callbacks from the multi-choice
        // base class.
        this.setNotifyAdapterSelected(this);

    }

    public void updateAdapter(ArrayList<ShareItem> arrayList) {
        this.mList = arrayList;
        notifyDataSetChanged();
    }


    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is the position; getCode and ShareResponseListener turn each checked id back into an
     * int and use it as an index into mList, which lines up only because ids equal positions.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the delete entry is handled; any other menu id falls through, and the method
        // returns false in every case.
        switch (item.getItemId()) {
            case R.id.menu_delete:
                AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
                String code = getCode();
                // The code string is empty only when no row is checked, so no request is sent
                // then.
                if (!TextUtils.isEmpty(code)) {
                    delShare(getCode());
                }
                break;
        }
        return false;
    }

    /**
     * Runs the same deletion as the menu action, for callers outside action mode.
     */
    public void delShareItem() {
        String code = getCode();
        if (!TextUtils.isEmpty(code)) {
            delShare(getCode());
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_item_share, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        final ShareItem mShareItem = mList.get(position);
        ViewHolder viewholder;

        if (convertView == null) {

            viewholder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_browse, null);

            viewholder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            viewholder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            viewholder.mModifiedTime = (TextView) convertView.findViewById(R.id.modified_time);
            // mShareBtn and mLayout are looked up by the same id, share_lay, so both refer to one
            // view.
            viewholder.mShareBtn = (LinearLayout) convertView.findViewById(R.id.share_lay);
            viewholder.mCheckbox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
            viewholder.mLayout = (LinearLayout) convertView.findViewById(R.id.share_lay);

            convertView.setTag(viewholder);
        } else {

            viewholder = (ViewHolder) convertView.getTag();

        }

        String mCategory = mShareItem.getCategory();

        // A missing category is treated as a folder; the upper-casing makes the match
        // case-insensitive, so "dir" also counts, and any other value goes to FileIconHelper.
        if (TextUtils.isEmpty(mCategory)) {
            mCategory = "DIR";
        }

        if ("DIR".equals(mCategory.toUpperCase())) {
            viewholder.mFileImage.setImageResource(R.drawable.mycloud_list_folder);
        } else {
            mFileIconHelper.setIcon(mCategory, viewholder.mFileImage);
        }
        // In check mode the checkbox replaces the share button, so a row shows one of the two,
        // never both.
        boolean isCheck = isCheckShowOrHidden();
        if (isCheck) {
            viewholder.mCheckbox.setVisibility(View.VISIBLE);
            viewholder.mShareBtn.setVisibility(View.GONE);
        } else {
            viewholder.mCheckbox.setVisibility(View.GONE);
            viewholder.mShareBtn.setVisibility(View.VISIBLE);
        }

        viewholder.mCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        viewholder.mFileName.setText(mShareItem.getSname());
        viewholder.mModifiedTime.setText(Tools.formatDateString(context, mShareItem.getCtime()));

        // Share text is the logged-in user name, then the share_content string, then the share
        // URL; it is built per bind and captured by the click listener below.
        final String content = LoginUtils.getInstance().getUserName() + context.getResources().getString(R.string.share_content)
                + mShareItem.getShareUrl();

        // A new listener is set on every bind because rows are recycled, so a reused row acts on
        // the record it now shows. The raw category is passed, so an empty one reaches the
        // callback empty rather than as DIR.
        viewholder.mShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewOnClickListener.onClickCallBack(mShareItem.getFids(), content, mShareItem.getShareUrl(), mShareItem.getCategory(),
                        mShareItem.getSname());
            }
        });


        return convertView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void selectAll() {
        // Checks each position from 0 to getCount()-1 through the base class; disSelectAll mirrors
        // this with false.
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, true);
        }
    }

    @Override
    public void disSelectAll() {
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, false);
        }
    }

    /**
     * Handles the delete reply. errorCode defaults to -1 when absent, so a reply without it takes
     * the error path and is handed to ErrorCodeManager.
     */
    private class ShareResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            context.hideProgressBar();
            int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {

                // Rows are collected first and removed from mList only after the loop, so each
                // checked index still points at the same record while it is unchecked and passed
                // to FileShareTable. Example: with rows 1 and 3 checked in a list of five, the
                // rows formerly at 0, 2 and 4 remain.
                Iterator<Long> it = getCheckedItems().iterator();
                ArrayList<ShareItem> removeList = new ArrayList<ShareItem>();
                while (it.hasNext()) {
                    int selected = Integer.valueOf("" + it.next());
                    removeList.add(mList.get(selected));
                    setItemChecked(selected, false);
                    FileShareTable.deleteFile(context, mList.get(selected));
                }
                mList.removeAll(removeList);
                notifyDataSetChanged();

                // Signals the caller's Handler with message 1 once the deletion has been applied
                // to the list.
                mHandler.sendEmptyMessage(1);
            } else {
                ErrorCodeManager.httpResponseManage(context, errorCode, 16);
            }
        }
    }

    ;

    /**
     * Sends nothing when checkInternet fails. The form carries the SSO token, the comma-joined
     * codes, the app version, the channel and a fixed platform value; the progress bar is shown
     * after queueing and hidden by whichever listener runs.
     */
    private void delShare(String code) {
        if (checkInternet()) {
            String version_code = Tools.getAPPVersion(context);
            String channel = Tools.getChannel(context);
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
            map.put("code", code);
            map.put("version_code", version_code);
            map.put("channel", channel);
            map.put("platform", "android");

            final JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(AppConstants.DISK_SHARE_DEL_MULTI_URL, map,
                    new ShareResponseListener(), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            context.showProgressBar();
        }
    }


    /**
     * A Volley failure hides the progress bar and shows the network error toast; the list and
     * checked rows are left as they were.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            context.hideProgressBar();
            ToastUtils.showShort(R.string.network_error);
        }
    };

    /**
     * With no connection reported by Tools.hasInternet, shows a toast, hides the progress bar and
     * returns false so callers can stop early.
     */
    public boolean checkInternet() {

        if (!Tools.hasInternet(context)) {
            ToastUtils.showShort(R.string.network_error);
            context.hideProgressBar();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Appends each checked row's code plus a comma, then cuts at the last comma. Example: checked
     * rows with codes a1 and b2 give "a1,b2"; no checked rows give an empty string. Order follows
     * the iterator of getCheckedItems.
     */
    private String getCode() {

        Iterator<Long> it = getCheckedItems().iterator();
        int lastIndex = -1;
        StringBuffer code = new StringBuffer();
        while (it != null && it.hasNext()) {
            int selected = Integer.valueOf("" + it.next());
            code.append(mList.get(selected).getCode()).append(",");
        }
        lastIndex = code.lastIndexOf(",");
        String result = "";
        if (lastIndex != -1) {
            result = code.substring(0, lastIndex);
        }
        return result;

    }

    /**
     * Called by the base class when selection state changes; storing the flag and redrawing lets
     * each row switch between checkbox and share button.
     */
    @Override
    public void notifyAdapterSelected(boolean isSelected) {
        setSelected(isSelected);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private final static class ViewHolder {
        public ImageView mFileImage;
        public TextView mFileName, mModifiedTime;
        public LinearLayout mShareBtn;
        public CheckBox mCheckbox;
        public LinearLayout mLayout;
    }

}
