/*
 * Hosts a single AlbumFragment in fragment_container and asks for the lock pattern each time it
 * resumes; the fragment is added only when there is no saved state, since after recreation the
 * fragment manager restores it.
 */
package com.letv.cloud.disk.activity;

import android.os.Bundle;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.AlbumFragment;

public class OrangeAblumActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_orange);
		if (savedInstanceState == null) {
			AlbumFragment albumFragment = new AlbumFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albumFragment).commit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		openLockPattern();
	}

}
