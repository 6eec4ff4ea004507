/*
 * Hosts a DiskFileFragment, shares one SharedTerraceHelper with it, forwards activity results to
 * that helper and routes the back key. A registered IBackPressedListener is asked first; if it
 * returns false, back leaves check mode first, then clears a non-empty search, and only then
 * closes the activity.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.letv.cloud.disk.fragment.DiskFileFragment;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;

public class OrangeFileActivity extends BaseActivity {

	private DiskFileFragment diskFileFragment;
	private SharedTerraceHelper shareTerraceHelper;
	/**
	 * 返回键监听实例
	 */
	public IBackPressedListener mIBackPressedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_orange);
		// Looking up the existing fragment first reuses the one restored after recreation instead
		// of adding a duplicate; a new helper is then created and set on whichever fragment is
		// used.
		diskFileFragment = (DiskFileFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (diskFileFragment == null) {
			diskFileFragment = DiskFileFragment.newInstance(AppConstants.TITLES[0]);// 默认加载的界面
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, diskFileFragment).commit();
		}
		shareTerraceHelper = new SharedTerraceHelper(this);
		diskFileFragment.setShareTerraceHelper(shareTerraceHelper);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the helper, whatever its request code.
		shareTerraceHelper.ssoHandlerCall(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openLockPattern();
	}

	/**
	 * 返回键监听
	 * 
	 */
	public interface IBackPressedListener {
		boolean onBack(BaseFragment baseFragment);
	}

	/**
	 * 返回键监听
	 * 
	 * @param mIBackPressedListener
	 */
	public void setBackPressedListener(IBackPressedListener mIBackPressedListener) {
		this.mIBackPressedListener = mIBackPressedListener;
	}

	/**
	 * 文件界面对返回键的处理
	 */
	@Override
	public void onBackPressed() {
		// 文件界面
		if (mIBackPressedListener != null) {
			// A true answer from the listener ends handling here, so the activity stays open.
			if (!mIBackPressedListener.onBack(diskFileFragment)) {// 取消checkBox状态和搜索状态
				if (diskFileFragment.comeCheckFlag) {
					diskFileFragment.cancelOrBackButton();
				} else if (diskFileFragment != null && diskFileFragment.searchEditText != null
						&& diskFileFragment.searchEditText.getText().length() != 0) {
					diskFileFragment.recoveryUI(true);
					diskFileFragment.searchEditText.setText("");
				} else {
					super.onBackPressed();
				}
			}

		} else {
			// With no listener registered, back goes straight to the default behaviour.
			super.onBackPressed();
		}

	}
}
