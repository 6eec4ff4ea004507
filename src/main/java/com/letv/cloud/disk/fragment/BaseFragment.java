/*
 * Base for page fragments. initTitleView looks up the title bar views in the given root and pads
 * the top bar by the status bar height. checkInternet tests connectivity and, on failure, toasts
 * and hides the progress bar. The progress methods forward to the host when it is a BaseActivity.
 * Parts that need the activity are skipped, or return false, while the fragment is detached.
 */
package com.letv.cloud.disk.fragment;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.uitls.Tools;

/**
 * 所有页面 Fragment 的基类: 标题栏、网络判断和加载进度
 */
public class BaseFragment extends Fragment {

    public TextView titleNameText;
    public ImageView checkBtn;
    public ImageView backBtn;
    public TextView selectAllBtn;
    public TextView cancelBtn;

    /**
     * 初始化标题栏
     */
    public void initTitleView(View mRootView) {
        titleNameText = (TextView) mRootView.findViewById(R.id.titleName);
        checkBtn = (ImageView) mRootView.findViewById(R.id.right_img);
        // Only checkBtn is hidden here; the other title views keep the visibility from the layout.
        checkBtn.setVisibility(View.GONE);
        selectAllBtn = (TextView) mRootView.findViewById(R.id.left_txt);
        cancelBtn = (TextView) mRootView.findViewById(R.id.right_txt);
        backBtn = (ImageView) mRootView.findViewById(R.id.left_img);
        View topView = mRootView.findViewById(R.id.lecloud_top_disk);
        // Needs API 19 or higher, a top bar in the layout and an attached fragment; setPadding
        // replaces all four sides, so only the top padding remains.
        if (Build.VERSION.SDK_INT >= 19 && topView != null && getActivity() != null) {
            int statusHeight = Tools.getStatusBarHeight(getActivity().getBaseContext());
            topView.setPadding(0, statusHeight, 0, 0);
        }
    }

    /**
     * 隐藏宿主页面的标题栏
     */
    public void onHiddenTitle() {
        // Searches the activity's whole view tree, not the fragment's root, so it hides the host's
        // bar.
        View topView = getActivity() == null ? null : getActivity().findViewById(R.id.lecloud_top_disk);
        if (topView != null) {
            topView.setVisibility(View.GONE);
        }
    }

    //网络请求判断
    public boolean checkInternet() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // When there is no connection the user has already been told and any progress bar is
        // hidden, so callers can simply return on false.
        boolean b = Tools.hasInternet(activity);
        if (!b) {
            ToastUtils.showShort(R.string.network_error);
            hideProgressBar();
        }
        return b;
    }

    public void showProgressBar() {
        Activity activity = getActivity();
        // Hosts that aren't a BaseActivity have no progress bar, and the call is ignored.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressBar();
        }
    }

    public void hideProgressBar() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressBar();
        }
    }
}
