/*
 * Splash screen that shows its layout for 1.5 seconds and then replaces itself with
 * NewGuideActivity. A delayed message posted in onCreate drives that switch through the inner
 * Handler. Pressing back removes the pending message, so the guide screen is not opened after the
 * user leaves. The analytics channel, page tracking and push resume/pause hooks are tied into the
 * lifecycle.
 */
package com.letv.cloud.disk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.ChannelUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.umeng.analytics.AnalyticsConfig;

/****
 * 
 * 启动页面
 *
 */
public class LogoActivity extends BaseActivity {

	private static final int MSG_ID_START_NEW_ACTIVITY = 10001;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The channel is given to the analytics config before any page tracking starts in
		// onResume.
		AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));

		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		AnalyticsUtils.getInstance().openActivityDurationTrack(false);
		// The 1500 ms delayed message is the only thing here that moves on to the next screen.
		handler.sendEmptyMessageDelayed(MSG_ID_START_NEW_ACTIVITY, 1500);
		// A zero free size only shows a warning; startup still continues to the guide screen.
		if (Tools.getSDFreeSize() == 0) {
			ToastUtils.showShort(R.string.sd_card_no_free);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any other pending copies are cleared before acting, so one delayed message leads to
			// a single screen switch.
			handler.removeMessages(MSG_ID_START_NEW_ACTIVITY);

			switch (msg.what) {
			case MSG_ID_START_NEW_ACTIVITY:
				Intent intent = new Intent(LogoActivity.this, NewGuideActivity.class);
                startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		};
	};

	/** 发送消息 */
	protected void sendMsg(Handler handler, int what, int arg1, Object obj) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		handler.sendMessage(message);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onPageStart("LogoActivity");
		AnalyticsUtils.getInstance().onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPageEnd("LogoActivity");
		AnalyticsUtils.getInstance().onPause(this);
		JPushInterface.onPause(this);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing the message after super still cancels the pending switch, even though back has
        // already begun finishing this screen.
        handler.removeMessages(MSG_ID_START_NEW_ACTIVITY);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
