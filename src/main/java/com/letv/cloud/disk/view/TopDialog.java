/*
 * Popup menu placed near an anchor view that lets the user sort files by name or by update time
 * and toggle hidden files. The choices persist in SharedPreferences under sort (fname by default)
 * and ishide (0 by default). The constructor reads them to highlight the current state, and each
 * tap writes the new value, redraws the highlight, passes the same string to ViewControlOnClick
 * and closes the popup. Call show with the anchor after construction to place it.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;

public class TopDialog extends PopupWindow implements
        View.OnClickListener {
    protected final int LIST_PADDING = 10;
    /**
     * Scratch rectangle and location array reused by show instead of being allocated on each call.
     */
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private int mScreenWidth;
    private Context mContext;

    private LinearLayout mSortByTimeLay;
    private LinearLayout mSortByLetterLay;
    private LinearLayout mHideFileLay;
    private ImageView mHideFileIcon;
    private ViewControlOnClick mViewControlOnClick;

    public TopDialog(Context context, View parent, ViewControlOnClick listener) {
        super(context);

        mContext = context;
        // A non-null background is what lets outside touches and the back key close a PopupWindow
        // on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        mScreenWidth = Tools.getScreenWidth(mContext);
        // The popup is half the screen width, and its height fits the menu.
        setWidth(mScreenWidth / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_control_pop_lay, null);

        mSortByTimeLay = (LinearLayout) view.findViewById(R.id.sort_by_time_lay);
        mSortByLetterLay = (LinearLayout) view.findViewById(R.id.sort_by_letter_lay);
        mHideFileLay = (LinearLayout) view.findViewById(R.id.hide_file_lay);

        mHideFileIcon = (ImageView) view.findViewById(R.id.hide_file_icon);

        mSortByTimeLay.setOnClickListener(this);
        mSortByLetterLay.setOnClickListener(this);
        mHideFileLay.setOnClickListener(this);

        mViewControlOnClick = listener;

        // Missing preferences fall back to name sort and hide state 0.
        formatSortView(SharedPreferencesHelper.getSharedPreferences().getString("sort", "fname"));

        formatHideView(SharedPreferencesHelper.getSharedPreferences().getString("ishide", "0"));

        setContentView(view);
    }

    /**
     * Any value other than fname, including utime, highlights the time row.
     */
    private void formatSortView(String sortType) {
        if ("fname".equals(sortType)) {
            mSortByLetterLay.setBackgroundColor(mContext.getResources().getColor(R.color.lecloud_91cff2));
            mSortByTimeLay.setBackgroundColor(mContext.getResources().getColor(R.color.file_list_item_normal));
        } else {
            mSortByTimeLay.setBackgroundColor(mContext.getResources().getColor(R.color.lecloud_91cff2));
            mSortByLetterLay.setBackgroundColor(mContext.getResources().getColor(R.color.file_list_item_normal));
        }
    }

    /**
     * State 0 shows the row unhighlighted with the hide_file icon; any other value highlights it
     * and swaps in show_all_file.
     */
    private void formatHideView(String state) {
        if ("0".equals(state)) {
            mHideFileLay.setBackgroundColor(mContext.getResources().getColor(R.color.file_list_item_normal));
            mHideFileIcon.setImageResource(R.drawable.hide_file);
        } else {
            mHideFileLay.setBackgroundColor(mContext.getResources().getColor(R.color.lecloud_91cff2));
            mHideFileIcon.setImageResource(R.drawable.show_all_file);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap changes nothing and the popup stays open.
        if (mViewControlOnClick == null) {
        } else {
            // The listener gets one string for both menus, utime or fname for sorting and 0 or 1
            // for the hide state, so it must tell them apart by value.
            switch (v.getId()) {

            case R.id.sort_by_time_lay:
                SharedPreferencesHelper.getEditor().putString("sort", "utime");
                SharedPreferencesHelper.getEditor().commit();
                formatSortView("utime");
                mViewControlOnClick.viewControlOnClick("utime");
                break;
            case R.id.sort_by_letter_lay:
                SharedPreferencesHelper.getEditor().putString("sort", "fname");
                SharedPreferencesHelper.getEditor().commit();
                formatSortView("fname");
                mViewControlOnClick.viewControlOnClick("fname");
                break;
            case R.id.hide_file_lay:
                // Toggles the state: only a stored 1 becomes 0, and anything else, including the
                // default, becomes 1.
                if ("1".equals(SharedPreferencesHelper.getSharedPreferences().getString("ishide", "0"))) {
                    SharedPreferencesHelper.getEditor().putString("ishide", "0");
                    SharedPreferencesHelper.getEditor().commit();
                    formatHideView("0");
                    mViewControlOnClick.viewControlOnClick("0");
                } else {
                    SharedPreferencesHelper.getEditor().putString("ishide", "1");
                    SharedPreferencesHelper.getEditor().commit();
                    formatHideView("1");
                    mViewControlOnClick.viewControlOnClick("1");
                }
                break;
            default:
                break;
            }
            // Closes after any tap once a listener is set, including taps on ids outside the
            // switch.
            dismiss();
        }
    }

    public void show(View view) {

        // Fills mLocation with the anchor's screen coordinates; only the top edge is used for
        // placement.
        view.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight());

        // With RIGHT and TOP gravity the x offset counts from the right edge: for an anchor whose
        // top is at 150 px, the popup sits 20 px in from the right with its top at y 150, over the
        // anchor rather than below it.
        this.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 20, mRect.top);
    }

    /**
     * Receives the value just stored, after the highlight is updated and before the popup closes.
     */
    public interface ViewControlOnClick {
        public void viewControlOnClick(String typeStr);
    }
}
