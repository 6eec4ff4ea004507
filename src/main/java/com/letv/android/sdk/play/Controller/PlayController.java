/*
 * Base controller that links a playback activity's gesture layer to the music volume, window
 * brightness, a seek-position overlay and a screen lock. create() finds the overlay views in the
 * activity's gesture layout and hides them. It seeds the bars and the gesture layout with the
 * current volume and brightness, registers itself as the gesture callback, runs the subclass hooks
 * readArguments() and initLayout(), and reports the volume through curVolume(). Volume keys and
 * side scrolls end in setSoundVolume or setBrightness plus the matching overlay, and a touch-up
 * hides the overlays again. onDestroy drops the activity and every view reference.
 */
package com.letv.android.sdk.play.Controller;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.android.sdk.data.R;
import com.letv.android.sdk.play.BasePlayActivity;
import com.letv.android.sdk.play.bean.ShackVideoInfo;
import com.letv.android.sdk.play.utils.LetvPlayGestureLayout;
import com.letv.android.sdk.play.utils.UIs;
import com.letv.android.sdk.utils.LetvUtil;

/**返回最基本的控制的逻辑抽象类*/
public abstract class PlayController implements BasePlayActivity.OnRelevantStateChangeListener, LetvPlayGestureLayout.LetvPlayGestureCallBack {
	public final static int PLAY_DEFAULT = 0; //默认的启动模式，不定义
	public final static int PLAY_ALBUM = 1; //从专辑列表里启动
	public final static int PLAY_VIDEO = 2; //从视频播放里启动
	public final static int PLAY_LIVE = 4;
	public final static int PLAY_DOWNLOAD = 3; //从下载管理里启动
	/**
	 * Stays PLAY_DEFAULT until setLaunchMode is called; this class only stores and returns it.
	 */
	private int launchMode = PLAY_DEFAULT; 

	public BasePlayActivity activity;
	private final AudioManager audioManager;
	/**
	 * Set to true by each right-side scroll; nothing in this class sets it back to false.
	 */
	public boolean volumeFlag = false;
	/**
	 * Flipped by LockRegulate on each long press; the tap callbacks below take no action in either
	 * state.
	 */
	protected boolean isLock;
	private View brightnessLayout;
	private View volumeLayout;
	private ProgressBar brightnessSeekbar;
	private ProgressBar volumeSeekbar;
	private View lockBar;
	private View progressLayout;
	private TextView progressTextView;
	private TextView totalTextView;

	public PlayController(BasePlayActivity activity) {
		super();
		this.activity = activity;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// If the audio service reports MODE_INVALID, the mode is reset to MODE_NORMAL; any other
		// mode is left as it is.
		if(audioManager != null && audioManager.getMode() == AudioManager.MODE_INVALID){
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**公用的create*/
	public void create(){
		//初始化手势
		findGestrueView();
		// The subclass hooks run after the gesture views are bound, so the overlays are already
		// found and hidden when they run.
		readArguments();
		initLayout();
		
		// Reports the starting music volume to the subclass, e.g. 7 of 15, before any key or
		// gesture changes it.
		int currentInt = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxInt = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume(maxInt, currentInt);
	}

	private void findGestrueView() {
		// Every view comes from the activity's gesture layout; the overlays are hidden at once and
		// shown only by the regulate methods.
		brightnessLayout = activity.getPlayGestrue().findViewById(R.id.brightness_layout);
		volumeLayout = activity.getPlayGestrue().findViewById(R.id.volume_layout);
		brightnessSeekbar = (ProgressBar) activity.getPlayGestrue().findViewById(R.id.brightness_verseekbar);
		volumeSeekbar = (ProgressBar) activity.getPlayGestrue().findViewById(R.id.volume_verseekbar);
		lockBar = activity.getPlayGestrue().findViewById(R.id.lock);
		progressLayout = activity.getPlayGestrue().findViewById(R.id.progress_layout);
		progressTextView = (TextView) activity.getPlayGestrue().findViewById(R.id.progress);
		totalTextView = (TextView) activity.getPlayGestrue().findViewById(R.id.total);
		
		brightnessLayout.setVisibility(View.GONE);
		volumeLayout.setVisibility(View.GONE);
		lockBar.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		
		initVolume(getMaxSoundVolume(), getCurSoundVolume());
		initBrightness(getMaxBrightness(), getCurBrightness());
		// The gesture layout gets its start positions as 0..1 fractions: volume 5 of 15 gives
		// 0.333, and brightness 102 of 255 gives 0.4.
		activity.getPlayGestrue().initializeData(((float) getCurSoundVolume())/getMaxSoundVolume(),((float) getCurBrightness())/getMaxBrightness());
		// After this call, the gesture callbacks below are delivered to this controller.
		activity.getPlayGestrue().setLetvPlayGestureCallBack(this);
	}
	
	/**由子类实现的内容*/
	protected abstract void readArguments();

	/**设置launch mode*/
	public void setLaunchMode(int mode){
		launchMode = mode;
	}
	
	/**获取launch mode*/
	public int getLaunchMode(){
		return launchMode;
	}
	
	/**返回需要进行控制的activity*/
	public BasePlayActivity getActivity(){
		return activity;
	}
	
	/**初始化所有需要在这里实现的内容*/
	protected abstract void initLayout();
	/**处理volme键盘的部分*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the two volume keys so the caller can consume them; any other key
		// is reported unhandled.
		int cur = 0;
		boolean hasHandle = true;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Each press asks for one step; setSoundVolume applies it only within 0..max, so at 15
			// of 15 the up key leaves the stream at 15.
			cur = cur + 1;
			int maxInt = setSoundVolume(cur);
			curVolume(maxInt, cur);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			cur = cur - 1;
			int maxInt = setSoundVolume(cur);
			curVolume(maxInt, cur);
		}else{
			hasHandle = false;
		}
		
		return hasHandle;
	}
	
	
	/**拿到音量的最大值*/
	public int getMaxSoundVolume(){
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	/**拿到现在音量*/
	public int getCurSoundVolume(){
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**拿到亮度的最大值*/
	public int getMaxBrightness(){
		// Fixed at 255, the scale of the system brightness setting read below.
		return 255;
	}
	
	/**拿到现在亮度*/
	public int getCurBrightness(){
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			// If the setting cannot be read, the stack trace is printed and 0 is returned.
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}
	
	public void initVolume(int volume, int curVolume){
		if(volumeSeekbar != null){
			volumeSeekbar.setMax(volume);
			volumeSeekbar.setProgress(curVolume);
		}
	}
	
	public void initBrightness(int brightness, int curBrightness){
		if(brightnessSeekbar != null){
			brightnessSeekbar.setMax(brightness);
			brightnessSeekbar.setProgress(curBrightness);
		}
	}
	
	/**设置系统音量*/
	public int setSoundVolume(int index){
		int maxInt = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// An index outside 0..max is ignored, but max is still returned, so callers always get the
		// stream's range.
		if(index >= 0 && index <= maxInt){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			// Updates the volume bar and hides the volume overlay; the scroll path shows it again
			// right after this call.
			volumeRegulate(false, index);
		}
		return maxInt;
	}
	
	public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
        // Window brightness is a 0..1 fraction; anything below 0.01, including 0 or negatives, is
        // raised to 0.01, while larger values pass through unchanged.
        if(brightness <0.01f){
			lp.screenBrightness = (float) 0.01;  
        }else{
        	lp.screenBrightness = brightness;  
        }
        activity.getWindow().setAttributes(lp);  
	}
	/**修改跟亮度有关的东西*/
	public void brightnessRegulate(boolean isVisible, int index){
		// Visibility is changed only when it differs from the wanted state; the bar progress, on
		// the 0..255 scale, is updated either way.
		if(isVisible){
			Log.i("jdoe", "brightnessRegulate====VISIBLE");
			if(brightnessLayout.getVisibility() != View.VISIBLE){
				brightnessLayout.setVisibility(View.VISIBLE);
			}
		}else{
			Log.i("jdoe", "brightnessRegulate====GONE");
			if(brightnessLayout.getVisibility() == View.VISIBLE){
				brightnessLayout.setVisibility(View.GONE);
			}
		}
		
		if(brightnessSeekbar != null){
			brightnessSeekbar.setProgress(index);
		}
	}
	
	/**
	 * Same pattern as brightnessRegulate, with progress counted in music-stream steps.
	 */
	public void volumeRegulate(boolean isVisible, int index){
		if(isVisible){
			Log.i("jdoe", "volumeRegulate====VISIBLE");
			if(volumeLayout.getVisibility() != View.VISIBLE){
				volumeLayout.setVisibility(View.VISIBLE);
			}
		}else{
			Log.i("jdoe", "volumeRegulate====GONE");
			if(volumeLayout.getVisibility() == View.VISIBLE){
				volumeLayout.setVisibility(View.GONE);
			}
		}
		
		if(volumeSeekbar != null){
			volumeSeekbar.setProgress(index);
		}
	}
	/**修改跟playhead有关的东西*/
	public void progressRegulate(int progress, int total){
		// Shows the seek overlay and formats both times with LetvUtil.stringForTime; the overlay
		// stays visible until onTouchEventUp hides it.
		if(progressLayout != null && progressLayout.getVisibility() != View.VISIBLE){
			progressLayout.setVisibility(View.VISIBLE);
		}
		if(progressTextView != null){
			progressTextView.setText(LetvUtil.stringForTime(progress));
		}
		if(totalTextView != null){
			totalTextView.setText(LetvUtil.stringForTime(total));
		}
	}
	

	public void LockRegulate(){
		// Each call flips the lock, shows the lock icon only while locked and toasts the new
		// state.
		isLock = !isLock;
		lockBar.setVisibility(isLock ? View.VISIBLE : View.GONE);
		if(isLock){
			UIs.showToast("屏幕已锁定，长按解锁");
		}else{
			UIs.showToast("屏幕已解定，长按加锁");
		}
	}

	@Override
	public void onDoubleFingersDown() {
	}
	@Override
	public void onDoubleFingersUp() {
	}
	@Override
	public void onSingleTapUp() {
		if(isLock){
		}
	}
	@Override
	public void onDoubleTap() {
		if(isLock){
		}
		
	}
	@Override
	public void onRightScroll(float rate) {
		// rate is the gesture's 0..1 position: with max 15 and rate 0.4, cur is (int) 6.0 = 6,
		// which is applied, shown in the overlay and passed to curVolume.
		int maxInt = this.getMaxSoundVolume();
		int cur = (int) (maxInt * rate);
		volumeFlag = true;
		setSoundVolume(cur);
		volumeRegulate(true, cur);	
		curVolume(maxInt, cur);
	}
	
	@Override
	public void onLeftScroll(float rate) {
		int maxInt = this.getMaxBrightness();
		// With rate 0.5 the bar shows (int) 127.5 = 127, while the window brightness gets the rate
		// itself, 0.5.
		int cur = (int) (maxInt * rate);
		setBrightness(rate);
		brightnessRegulate(true, cur);	
	}

	@Override
	public void onLandscapeScroll(float movePosition) {
	}
	
	@Override
	public void onLandscapeScrollFinish(float movePosition) {
	}
	
	/**当音量发生变化的时候，需要执行的事情*/
	public abstract void curVolume(int max, int progress);
	
	@Override
	public void onTouchEventUp() {
		// Lifting the finger hides all three overlays, whichever gesture showed them.
		volumeLayout.setVisibility(View.GONE);
		brightnessLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onLongPress() {
		LockRegulate();
	}
	
	public boolean isLock(){
		return isLock;
	}
	
	/**activty onDestroy*/
	public void onDestroy(){
		// Methods that use the activity or these views throw NullPointerException after this, so
		// this must be the controller's last call.
		activity = null;
		brightnessLayout = null;
		volumeLayout = null;
		brightnessSeekbar = null;
		volumeSeekbar = null;
		lockBar = null;
		progressLayout = null;
		progressTextView = null;
		totalTextView = null;
	}
	
	
	public abstract void format();
	@Override
	public abstract void onTimeChange();
	@Override
	public abstract void onBatteryChange(int level, int status);
	@Override
	public abstract void onNetChange();
	public abstract void onActivityResultLoginSuccess();
	public abstract void onActivityResultPaySuccess();
	
	public abstract ShackVideoInfo getShackVideoInfo();
	public abstract void changeDirection(boolean isLand);
}
