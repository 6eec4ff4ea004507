/*
 * Hosts a single FileSelectFragment built from three intent extras, "f_uid", "f_name" and
 * "isStart" (false when absent). Back presses go only to a listener registered through
 * setBackPressedListener, so with no listener the back key does nothing, and onResume calls
 * openLockPattern each time the screen returns.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.os.Bundle;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.fragment.BaseFragment;

public class OrangeFileSelectActivity extends BaseActivity {


    private FileSelectFragment mFileSelectFragment;//主内容fragment
    /**
     * Public and replaceable at any time; the latest listener set receives every back press.
     */
    public IBackPressedListener mIBackPressedListener;//返回事件处理

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_orange);

        String fid = getIntent().getStringExtra("f_uid");
        String fname = getIntent().getStringExtra("f_name");
        boolean isStart = getIntent().getBooleanExtra("isStart", false);
        mFileSelectFragment = FileSelectFragment.newInstance(fid, fname, isStart);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mFileSelectFragment).commit();
    }

    public void setBackPressedListener(IBackPressedListener iBackPressedListener) {
        this.mIBackPressedListener = iBackPressedListener;
    }

    public interface IBackPressedListener {
        boolean onBack(BaseFragment fragment);
    }


    @Override
    public void onBackPressed() {
        // 返回事件只交给监听处理
        if (mIBackPressedListener != null) {
            // The boolean returned by onBack is ignored, and super.onBackPressed is never called,
            // so the listener alone decides whether to leave.
            mIBackPressedListener.onBack(mFileSelectFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openLockPattern();
    }

}
