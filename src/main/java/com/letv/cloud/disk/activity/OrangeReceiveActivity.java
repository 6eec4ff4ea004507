/*
 * Hosts a ReceiveFragment and sends back presses to an optional IBackPressedListener. When the
 * listener returns false and the fragment's isComeCheckFlag is true, the fragment's
 * cancelOrBackButton runs.
 */
package com.letv.cloud.disk.activity;

import android.os.Bundle;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.letv.cloud.disk.fragment.ReceiveFragment;

/**
 * @Package com.letv.cloud.disk.activity
 * @Description: 收货箱界面
 */
public class OrangeReceiveActivity extends BaseActivity {

    private ReceiveFragment mReceiveFragment;
    public IBackPressedListener mIBackPressedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_orange);
        // Reuses a fragment restored by the fragment manager and creates and adds one only when
        // none exists, so a recreated activity never holds two.
        mReceiveFragment = (ReceiveFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (mReceiveFragment == null) {
            mReceiveFragment = ReceiveFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mReceiveFragment).commit();
        }
    }

    /**
     * onBack returns true when it has handled the back press and false to leave it to the
     * fragment.
     */
    public interface IBackPressedListener {
        public boolean onBack(BaseFragment backFragment);
    }

    public void setBackPressedListener(IBackPressedListener mIBackPressedListener) {
        this.mIBackPressedListener = mIBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called here, so leaving this screen by back depends on the
        // listener or the fragment.
        if (mIBackPressedListener != null) {
            if (!mIBackPressedListener.onBack(mReceiveFragment)) {
                // 监听器未处理时,由Fragment处理返回
                if (mReceiveFragment.isComeCheckFlag())
                    mReceiveFragment.cancelOrBackButton();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The lock pattern check from BaseActivity runs on each resume.
        openLockPattern();
    }

}
