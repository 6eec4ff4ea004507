/*
 * Controls one video playback screen: it reads launch arguments from the hosting activity's
 * intent, builds a loading overlay and a full-screen control panel, starts playback through the
 * activity's play fragment, and passes player state changes on to the control panels. While
 * playing, a Handler ticks once a second to poll the position, detect stalls, update the progress
 * bars and jump to the next episode at the skip-end point. The same Handler also schedules
 * statistics reports at growing intervals. Episode lists are kept by page in videos so playNext
 * can find the current video and move on. Network tasks are tracked in tasks and cancelled by
 * destroyTasks, and format and onDestroy remove the views and reset state through clearValue.
 */
package com.letv.android.sdk.play.Controller;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.com.iresearch.mvideotracker.IRVideo;

import com.letv.android.sdk.bean.AlbumNew;
import com.letv.android.sdk.bean.CloudBeanNew;
import com.letv.android.sdk.bean.Video;
import com.letv.android.sdk.bean.VideoFile;
import com.letv.android.sdk.bean.VideoList;
import com.letv.android.sdk.data.R;
import com.letv.android.sdk.main.BDVideoPartner;
import com.letv.android.sdk.main.IVideo;
import com.letv.android.sdk.main.LetvConstant;
import com.letv.android.sdk.main._S;
import com.letv.android.sdk.play.AlbumPayInfo;
import com.letv.android.sdk.play.BasePlayActivity;
import com.letv.android.sdk.play.LetvBaseTaskImpl;
import com.letv.android.sdk.play.LetvHttpAsyncTask;
import com.letv.android.sdk.play.PlayLoadLayout;
import com.letv.android.sdk.play.bean.DDUrlsResult;
import com.letv.android.sdk.play.bean.RealPlayUrlInfo;
import com.letv.android.sdk.play.bean.ShackVideoInfo;
import com.letv.android.sdk.play.parser.PlayRecord;
import com.letv.android.sdk.play.utils.PlayControllerCallBack;
import com.letv.android.sdk.play.utils.PlayUtils;
import com.letv.android.sdk.play.utils.PreferencesManager;
import com.letv.android.sdk.play.utils.SettingViewPager;
import com.letv.android.sdk.play.utils.UIs;
import com.letv.android.sdk.utils.LetvTools;
import com.letv.android.sdk.utils.LetvUtil;
import com.letv.android.sdk.utils.NetWorkTypeUtils;
import com.letv.component.player.Interface.OnVideoViewStateChangeListener;
import com.letv.datastatistics.DataStatistics;
import com.letv.datastatistics.entity.StatisticsVideoInfo;
import com.letv.http.bean.LetvDataHull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlayAlbumController extends PlayController implements OnVideoViewStateChangeListener,PlayControllerCallBack, PlayLoadLayout.PlayLoadLayoutCallBack {

	/**
	 * 视频信息
	 */
	private AlbumNew album;
	private Video video;
	/**
	 * 播放器
	 */
	public PlayController mPlayController;
	/**
	 * 半屏播放控制
	 */
	private PlayAlbumHalfController mHalfController;
	/**
	 * 全屏播放控制
	 */
	private PlayAlbumFullController mFullController;
	/**
	 * 加载状态
	 */
	private PlayLoadLayout loadLayout;

	private IVideo mIVideo;
	private SettingViewPager viewPager;
	/**
	 * Accumulates buffering counts, played time, error and status codes across the session;
	 * onChange fills in the ids and sends the final values when playback stops.
	 */
	private StatisticsVideoInfo statisticsVideoInfo = new StatisticsVideoInfo();

	public PlayAlbumControllerCallBack introductionCallBack;
	public int introductionCallBackState;
	public PlayAlbumControllerCallBack videosCallBack;
	public int videosCallBackState;
	public PlayAlbumControllerCallBack relatedCallBack;
	public int relatedCallBackState;
	public int playCallBackState;
	public boolean canplay;

	/**
	 * 播放相关参数
	 */
	public long aid;// 专辑id
	public long vid;// 视频id
	public boolean hasHd;// 能否切高清
	public int isHd;// 是否为高清
	public boolean isDolby;// 是否杜比 true 是，false 否
	public PlayRecord playRecord;// 播放历史记录
	private long timeElapsed = 0; 		// 开始播放到目前位置，经过几秒
	private long lastTimeElapsed =0;    // 上次发送信息通知时的timeElapsed
	private long blockTime = 0; 		// 发生卡顿的次数
	private String streamLevel = "21";         // 码流详细信息
	private int retryNum = 0;  //试播次数
	private int updateCount= 0;
	/*** 视频列表参数  */
	public int curPage = 1;
	public int pageSize = 60;
	public int merge = 0;
	public String order = "-1";
	public int totle = 0;
	/**
	 * Episode lists keyed by page number (pages start at 1), used by getVideoList and playNext;
	 * entries for a page can exist but be empty while that page is still loading.
	 */
	public final HashMap<Integer, VideoList> videos = new HashMap<Integer, VideoList>();
	private long requestStartTime; // 请求播放信息开始时间(开始播放秒点)
	private long startTime;		 // 视频开始播放时间
	public boolean isList;
	/*** 播放地址  */
	public String realUrl;
	public boolean isSikp;
	public long bTime;
	public long eTime;
	private String uuidTimp;

	private boolean isLocalFile;
	private String filePath;

	/*** 当前的播放位置  */
	private long seek;

	public boolean isShowToast = true; // 是否显示过提示

	public boolean isShowSkipEnd = true;
	/*** 视频信息网络请求列表 */
	public List<LetvBaseTaskImpl> tasks = new ArrayList<LetvBaseTaskImpl>();
	/**
	 * 支付信息
	 */
	public AlbumPayInfo payInfo;
	/**
	 * 全局Handler
	 */
	private final int HANDLER_TIME = 256;
	private final int UPDATE_STATICICS_TIME = 257;
	private final int UPDATE_STATICICS_BLOCK_TIME = 258;
	/**
	 * The Handler is built with a callback, so all three message kinds run on the thread that
	 * created this controller. HANDLER_TIME reschedules itself every second while playing.
	 * UPDATE_STATICICS_TIME reschedules itself at growing intervals. UPDATE_STATICICS_BLOCK_TIME
	 * is a one-shot report of stalls.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TIME:
				if (getActivity() != null && getActivity().getPlayFragment() != null) {
					long old = curTime;
					// timeElapsed counts ticks rather than wall time, so it only grows while the
					// tick chain runs, which stopHandlerTime halts on pause, error and completion.
					timeElapsed++;
					curTime = getActivity().getPlayFragment().getCurrentPosition();
					if (getLaunchMode() == 0) {
						localSeek = curTime/1000;
					}
					// totleTime is in milliseconds and the buffer percentage is 0 to 100, so
					// dividing by 100000 gives buffered seconds: 600000 ms at 50 percent gives
					// 600000*50/100000 = 300 seconds.
					int bufferPercentage = (int) (totleTime * getActivity().getPlayFragment().getBufferPercentage() / 100000);
					// An unchanged position one second later counts as a stall: the loading
					// overlay is shown and both the local stall counter and the statistics buffer
					// count go up by one.
					if (old == curTime) {
						loadLayout.loading();
						blockTime ++;
						statisticsVideoInfo.setBufcount(statisticsVideoInfo.getBufcount() + 1);
					} else {
						loadLayout.finish();
						if (playRecord != null) {
							playRecord.setPlayedDuration(curTime / 1000);
						}
						// Once playback moves again after one or more stalls, the stall count is
						// reported and then cleared by the UPDATE_STATICICS_BLOCK_TIME case.
						if (blockTime > 0){
							handler.sendEmptyMessage(UPDATE_STATICICS_BLOCK_TIME);
						}
					}
					if (mHalfController != null) {
						mHalfController.updateProgress((int) curTime / 1000, bufferPercentage);
					}
					if (mFullController != null) {
						mFullController.updateProgress((int) curTime / 1000, bufferPercentage);
					}
					// With skip enabled and a known end point, the end-skip flag is cleared once
					// playback is within 15 seconds of eTime. On reaching eTime the ticks stop,
					// the record is marked finished with -1 and the next episode is played; the
					// break keeps the tick from being rescheduled.
					if (isSikp && eTime > 0) {
						if (curTime / 1000 + 15 >= eTime && isShowSkipEnd) {
							isShowSkipEnd = false;
						}
						if (curTime / 1000 >= eTime) {
							stopHandlerTime();
							if (playRecord != null) {
								playRecord.setPlayedDuration(-1);
							}
							playNext();
							break;
						}
					}
					handler.sendEmptyMessageDelayed(HANDLER_TIME, 1000);
				}
				break;
			case UPDATE_STATICICS_TIME:
				// Three-stage reporting: the first report after about 15 counted seconds sends the
				// full timeElapsed, the second after 60 more seconds, and after that every 180
				// seconds. For example, reports go out at 15, 75, 255 and 435 counted seconds with
				// values 15, 60, 180 and 180.
				if (updateCount == 0) {
					// Too few seconds since the last report, usually because ticks were paused, so
					// the message is posted again after a delay equal to the seconds counted since
					// the last report, and the stage stays the same.
					if ((timeElapsed - lastTimeElapsed) < 15){
						updateCount = 0;
						handler.sendEmptyMessageDelayed(UPDATE_STATICICS_TIME,(timeElapsed - lastTimeElapsed)* 1000);
						break;
					}
					updatePlayDataStatistics("time",timeElapsed);
					lastTimeElapsed = timeElapsed;
					updateCount = 1;
					handler.sendEmptyMessageDelayed(UPDATE_STATICICS_TIME, 4*15*1000);
				} else if (updateCount == 1){
					if ((timeElapsed - lastTimeElapsed) < 4*15){
						updateCount = 1;
						handler.sendEmptyMessageDelayed(UPDATE_STATICICS_TIME, (timeElapsed - lastTimeElapsed)*1000);
						break;
					}
					updatePlayDataStatistics("time",timeElapsed - lastTimeElapsed);
					lastTimeElapsed =  timeElapsed;
					updateCount = 2;
					handler.sendEmptyMessageDelayed(UPDATE_STATICICS_TIME, 3*4*15*1000);
				} else if (updateCount == 2){
					if ((timeElapsed - lastTimeElapsed) < 3*4*15){
						updateCount = 2;
						handler.sendEmptyMessageDelayed(UPDATE_STATICICS_TIME, (timeElapsed - lastTimeElapsed)*1000);
						break;
					}
					updatePlayDataStatistics("time",timeElapsed - lastTimeElapsed);
					lastTimeElapsed = timeElapsed;
					updateCount = 2;
					handler.sendEmptyMessageDelayed(UPDATE_STATICICS_TIME, 3*4*15*1000);
				}
			
				break;
			case UPDATE_STATICICS_BLOCK_TIME:
				updatePlayDataStatistics("block",blockTime);
				blockTime = 0;
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});
	/**
	 * Current playback position in milliseconds, refreshed by each tick and by onChange when
	 * playback starts.
	 */
	private long curTime;
	/**
	 * Total duration in milliseconds, read from the player when playback starts.
	 */
	private long totleTime;
	/**
	 * Current position in seconds, kept only in launch mode 0.
	 */
	private long localSeek;

	public PlayAlbumController(BasePlayActivity activity) {
		super(activity);
	}

	@Override
	public void create() {
		super.create();
		startLoadingData();
		mIVideo = new IVideo();
		isSikp = PreferencesManager.getInstance().isSkip();
		downloadHd = PreferencesManager.getInstance().isDownloadHd();
	}

	@Override
	protected void initLayout() {
		if (getLaunchMode() == 1) {
			loadLayout = new PlayLoadLayout(getActivity());
			loadLayout.setCallBack(this);
			loadLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			getActivity().getPlayUpper().addView(loadLayout);
			loadLayout.loading();
			UIs.inflate(getActivity(), R.layout.letv_pl_detailplay_full_controller, getActivity().getPlayUpper(), true);
			initFullController();
		} else if (getLaunchMode() == 2) {
			if (!UIs.isLandscape(getActivity())) {
				UIs.screenLandscape(getActivity());
			}
			loadLayout = new PlayLoadLayout(getActivity());
			loadLayout.setCallBack(this);
			loadLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			getActivity().getPlayUpper().addView(loadLayout);
			loadLayout.loading();
			UIs.inflate(getActivity(), R.layout.letv_pl_detailplay_full_controller, getActivity().getPlayUpper(), true);
			initFullController();
		} else if (getLaunchMode() == 3) {
			if (!UIs.isLandscape(getActivity())) {
				UIs.screenLandscape(getActivity());
			}
			loadLayout = new PlayLoadLayout(getActivity());
			loadLayout.setCallBack(this);
			loadLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			getActivity().getPlayUpper().addView(loadLayout);
			loadLayout.loading();
			UIs.inflate(getActivity(), R.layout.letv_pl_detailplay_full_controller, getActivity().getPlayUpper(), true);
			initFullController();
		} else {
			if (!UIs.isLandscape(getActivity())) {
				UIs.screenLandscape(getActivity());
			}
			loadLayout = new PlayLoadLayout(getActivity());
			loadLayout.setCallBack(this);
			loadLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			getActivity().getPlayUpper().addView(loadLayout);
			loadLayout.loading();
			UIs.inflate(getActivity(), R.layout.letv_pl_detailplay_full_controller, getActivity().getPlayUpper(), true);
			initFullController();
		}
		// The panel is kept unlocked while loading; onChange locks it once playback starts and the
		// overlay is dismissed.
		mFullController.LockHideLayout(false);
	}

	@Override
	protected void readArguments() {
		if (getLaunchMode() == 1) {
			Intent intent = getActivity().getIntent();
			aid = intent.getIntExtra("aid", 0);
			aid = aid < 0 ? 0 : aid;
			vid = intent.getIntExtra("vid", 0);
			vid = vid < 0 ? 0 : vid;
			isDolby = intent.getBooleanExtra("isDolby", false);
			seek = intent.getLongExtra("seek",0);
		} else if (getLaunchMode() == 2) {
			Intent intent = getActivity().getIntent();
			vid = intent.getIntExtra("vid", 0);
			vid = vid < 0 ? 0 : vid;
			isDolby = intent.getBooleanExtra("isDolby", false);
			seek = intent.getLongExtra("seek",0);
		} else if (getLaunchMode() == 3) {
			Intent intent = getActivity().getIntent();
			aid = intent.getIntExtra("aid", 0);
			aid = aid < 0 ? 0 : aid;
			vid = intent.getIntExtra("vid", 0);
			vid = vid < 0 ? 0 : vid;
			isDolby = intent.getBooleanExtra("isDolby", false);
			seek = intent.getLongExtra("seek",0);
		} else {
			Intent intent = getActivity().getIntent();
			realUrl = intent.getStringExtra("uri");
			seek = intent.getLongExtra("seek",0);
			System.out.println("setVideo cao ni ma ");
			updatePlayDataStatistics("init",-1);
		}
	}
	
	@Override
	public void format() {
		destroyTasks();
		resetTimeCount();
		if (loadLayout != null) {
			loadLayout.removeAllViews();
		}
		loadLayout = null;
		if (mFullController != null) {
			mFullController.format();
		}
		if (mHalfController != null) {
			mHalfController.format();
		}
		getActivity().getPlayUpper().removeAllViews();
		getActivity().getPlayLower().removeAllViews();
		clearValue();
	}

	/**
	 * setAlbum(null) and setVideo(null) also push the empty values to any panels and reset the
	 * skip points to 0. Removing all Handler messages makes sure no tick or statistics report runs
	 * against the cleared fields.
	 */
	private void clearValue() {
		aid = 0;
		vid = 0;
		setAlbum(null);
		setVideo(null);
		hasHd = false;
		hasStandard=false;
		isHd = 0;
		isDolby = false;
        playRecord = null;
        curPage = 1;
		pageSize = 50;
		merge = 0;
		order = "-1";
		totle = 0;
		videos.clear();
		isList = false;
		realUrl = null;
		isSikp = false;
		isDownloadState = false;
		isLocalFile = false;
		filePath = null;
		isShowToast = true;
		isShowSkipEnd = true;
		seek=0;
		destroyTasks();
		resetTimeCount();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void changeDirection(boolean isLandscape) {
		if (isLandscape) {
			if (mHalfController != null) {
				mHalfController.hide();
			}
			if (mFullController != null) {
				mFullController.show();
			}
		} else {
			if (mHalfController != null) {
				mHalfController.show();
			}
			if (mFullController != null) {
				mFullController.hide();
			}
		}
	}

	private void initFullController() {
		// The panel is attached to the window's root view so it can find its widgets inside the
		// layout that initLayout inflated.
		mFullController = new PlayAlbumFullController(this, getActivity().getWindow().getDecorView().getRootView());
		mFullController.setCallBack(this);
		PreferencesManager.getInstance().setIsPlayHd(0);
	}

	private void initHalfController() {
	}

	private void initViewPagerAndTab() {
	}
	public ViewPager getViewPager(){
		return viewPager;
	}
	private void startHandlerTime() {
		// Removing before sending keeps at most one pending message of each kind, so calling this
		// twice does not start two chains. The first tick runs at once and the first statistics
		// check runs after 15 seconds.
		handler.removeMessages(HANDLER_TIME);
		handler.sendEmptyMessage(HANDLER_TIME);
		handler.removeMessages(UPDATE_STATICICS_TIME);
		handler.sendEmptyMessageDelayed(UPDATE_STATICICS_TIME, 15000);
	}

	private void stopHandlerTime() {
		handler.removeMessages(HANDLER_TIME);
		handler.removeMessages(UPDATE_STATICICS_TIME);
		
	}

	@Override
	public void onChange(int mCurrentState) {
		if (mCurrentState == 3) {
			startTime = System.currentTimeMillis();
			curTime = getActivity().getPlayFragment().getCurrentPosition();
			totleTime = getActivity().getPlayFragment().getDuration();
			if (mHalfController != null) {
				mHalfController.initProgress((int) totleTime / 1000, (int) curTime / 1000, 0);
			}
			if (mFullController != null) {
				mFullController.initProgress((int) totleTime / 1000, (int) curTime / 1000, 0);
			}
			if (playRecord != null) {
				playRecord.setTotalDuration(totleTime/1000);
			}
			startHandlerTime();
			if (loadLayout != null) {
				loadLayout.finish();
				mFullController.LockHideLayout(true);
			}
			if (mHalfController != null) {
				mHalfController.star();
			}
			if (mFullController != null) {
				mFullController.star();
			}
			// The registered partner callback, if any, is told that playback started, with the
			// position and duration in milliseconds.
			if(_S.getInstance().cb != null){
				mIVideo.mCurrentTime = curTime;
				mIVideo.mTotalTime = totleTime;
				_S.getInstance().cb.onEvent(BDVideoPartner.EVENT_PLAY_START,"EVENT_PLAYING_CHANGE",mIVideo);
			}
		} else if (mCurrentState == 4) {
			long ct = System.currentTimeMillis();
			if (startTime != 0) {
				statisticsVideoInfo.setPlayedTime(statisticsVideoInfo.getPlayedTime() + (ct - startTime));
			}
			// Unlike the other branches, this uses loadLayout without a null check, so it expects
			// initLayout to have run and format or onDestroy not yet.
			loadLayout.finish();
			stopHandlerTime();
			if (mHalfController != null) {
				mHalfController.pause();
			}
			if (mFullController != null) {
				mFullController.pause();
			}
			if (playRecord != null) {
			}
		} else if (mCurrentState == -1) {
			statisticsVideoInfo.setStatus("4");
			// The error overlay is shown only when there is no direct URL; a screen that plays
			// from realUrl leaves its overlay as it is.
			if (loadLayout != null && TextUtils.isEmpty(realUrl)) {
				loadLayout.requestError();
			}
			playCallBackState = 7;
			
			statisticsVideoInfo.setErr("3");
			stopHandlerTime();
		} else if (mCurrentState == 0) {
			if (loadLayout != null) {
				loadLayout.loading();
			}
			stopHandlerTime();
			if (mHalfController != null) {
				mHalfController.Inoperable();
			}
			if (mFullController != null) {
				mFullController.Inoperable();
			}
		} else if (mCurrentState == 5) {
			stopHandlerTime();
			if (playRecord != null) {
				playRecord.setPlayedDuration(-1);
			}
			playNext();
		} else if (mCurrentState == 6) {
			if(_S.getInstance().cb != null){
				mIVideo.mCurrentTime = getActivity().getPlayFragment().getCurrentPosition();
				_S.getInstance().cb.onEvent(BDVideoPartner.EVENT_PLAY_STOP,"EVENT_STOPBACK_CHANGE",mIVideo);
			}
			// Status "3" is written only if nothing set a status earlier, so an exit set by back,
			// half or play ("2") or an error ("4") keeps its own code.
			if (TextUtils.isEmpty(statisticsVideoInfo.getStatus())) {
				statisticsVideoInfo.setStatus("3");
			}
			if (Build.VERSION.SDK_INT > 8) {
				IRVideo.getInstance(getActivity()).videoEnd();
			}
			long ct = System.currentTimeMillis();
			if (startTime != 0) {
				// Played time is summed in milliseconds by the pause branches and converted to
				// seconds only here: 90000 ms stored plus 30000 ms since start gives
				// (90000+30000)/1000 = 120.
				statisticsVideoInfo.setPlayedTime((statisticsVideoInfo.getPlayedTime() + (ct - startTime))/1000);
			}
			statisticsVideoInfo.setPid(aid+"");
			statisticsVideoInfo.setVid(vid+"");
			statisticsVideoInfo.setFrom("1");
			statisticsVideoInfo.setPtype("1");
			statisticsVideoInfo.setTerminaltype("phone");
			statisticsVideoInfo.setUid(LetvUtil.getUID());
			statisticsVideoInfo.setPcode(LetvUtil.getPcode());
			statisticsVideoInfo.setPtid(LetvUtil.getUUID(getActivity()));
			if(video != null) {
				statisticsVideoInfo.setCid(video.getCid()+"");//频道id	
				statisticsVideoInfo.setMmsid(video.getMid());//内容码流id
				statisticsVideoInfo.setVlen(totleTime/1000+"");//视频的时长
			}
			
			// Sends the time counted since the last interval report, then the end event. Both go
			// out before resetTimeCount, which only clears retryNum.
			updatePlayDataStatistics("time",timeElapsed - lastTimeElapsed); // 最后一片不能确定时长
			updatePlayDataStatistics("end", -1); 
			resetTimeCount();
		} else if (mCurrentState == 7) {
			if (getActivity().getPlayFragment().isEnforcementPause()) {
				long ct = System.currentTimeMillis();
				if (startTime != 0) {
					statisticsVideoInfo.setPlayedTime(statisticsVideoInfo.getPlayedTime() + (ct - startTime));
				}
				loadLayout.finish();
				stopHandlerTime();
				if (mHalfController != null) {
					mHalfController.pause();
				}
				if (mFullController != null) {
					mFullController.pause();
				}
			}
		}
	}

	private  void startLoadingData() {
		// requestStartTime is the reference for the load-time value written by the startPlay
		// methods. Launch modes 1 to 3 do not start anything here; other modes play realUrl, or
		// the cloud bean's video address when no URI was given, with seek scaled from seconds to
		// milliseconds.
		requestStartTime = System.currentTimeMillis();
		if (getLaunchMode() != 1 && getLaunchMode() != 2 && getLaunchMode() != 3) {
			if (!TextUtils.isEmpty(realUrl)) {
				getActivity().getPlayFragment().playLocal(realUrl, (int) seek * 1000);
			} else {
				getActivity().getPlayFragment().playLocal(CloudBeanNew._getinstace().getVideo_4(), (int) seek * 1000);
			}
		}
	}

	/**
	 * Switches curPage only when asked for a different page that is already in videos. Asking for
	 * the current page, or for one not yet loaded, returns false and changes nothing.
	 */
	public boolean getVideoList(int page) {
		boolean isOk = false;
		if (page != curPage) {
			if (videos.get(page) != null) {
				isOk = true;
				curPage = page;
			}
		}
		return isOk;
	}

	/*** 创建 记录*/
	public void createPlayRecord() {
		// Creates a record only once per video, since play clears playRecord first. Its played
		// duration is seek/1000, so a seek of 30000 gives 30. curTime and totleTime are then set
		// from the record in milliseconds, so the panels have start values before the player
		// reports.
		if (playRecord == null) {
			playRecord = new PlayRecord();
			playRecord.setAlbumId((int) aid);
			playRecord.setVideoId((int) vid);
			if (album != null) {
				playRecord.setVideoType(album.getType());
			} else if (video != null) {
				playRecord.setVideoType(video.getType());
			}
			if (seek > 0) {
				playRecord.setPlayedDuration(seek / 1000);
			} else {
				playRecord.setPlayedDuration(0);
			}
			curTime = playRecord.getPlayedDuration() * 1000;
			totleTime = playRecord.getTotalDuration() * 1000;
			playRecord.setUpdateTime(System.currentTimeMillis());
		}
	}

	/*** 开始播放*/
	private void startPlayNet() {
		// Load time is the whole seconds since requestStartTime. The cast applies before the
		// division, so a 2500 ms wait records 2.
		statisticsVideoInfo.setPid(LetvUtil.getUUID(getActivity()));
		statisticsVideoInfo.setCode("800");
		long ct = System.currentTimeMillis();
		statisticsVideoInfo.setUtime((int) (ct - requestStartTime) / 1000);
		if (video != null) {
			// Videos shorter than 180 seconds always restart from 0. With skip on, a video that
			// has no resume point starts at the intro end bTime. playRecord must already exist,
			// because it is used without a null check.
			if (video.getDuration() < 180) { // 短视频从头看
				playRecord.setPlayedDuration(0);
			}
		}
		if (isSikp && bTime > 0 && playRecord.getPlayedDuration() <= 0) {
			playRecord.setPlayedDuration(bTime);
		}
		isShowSkipEnd = true;
		resetTimeCount();
		// The stored position is in seconds and is multiplied by 1000 because playNet takes
		// milliseconds.
		getActivity().getPlayFragment().playNet(realUrl, false, isDolby, (int) playRecord.getPlayedDuration()*1000);
		updatePlayDataStatistics("play",-1);
		if (video != null && Build.VERSION.SDK_INT > 8) {
			IRVideo.getInstance(getActivity()).newVideoPlay("bcloud" + video.getId(), video.getDuration(), true);
		}
	}

	/*** 开始播放*/
	public void startPlayCloud(String stringUrl) {
		statisticsVideoInfo.setPid(LetvUtil.getUUID(getActivity()));
		statisticsVideoInfo.setCode("800");
		long ct = System.currentTimeMillis();
		statisticsVideoInfo.setUtime((int) (ct - requestStartTime) / 1000);
		
		createPlayRecord();
		// The view's current position is compared with 180 and, when at least that, kept as the
		// resume point. It is passed to playLocal without the *1000 scaling used by startPlayNet.
		if (video != null &&getActivity().getPlayFragment().mVideoView.getCurrentPosition()< 180) {
			playRecord.setPlayedDuration(0);
		}else{
			playRecord.setPlayedDuration(getActivity().getPlayFragment().mVideoView.getCurrentPosition());
		}
		if (isSikp && bTime > 0 && playRecord.getPlayedDuration() <= 0) {
			playRecord.setPlayedDuration(bTime);
		}
		isShowSkipEnd = true;
		resetTimeCount();
		if(getActivity().getPlayFragment().mVideoView.isPlaying()){
			getActivity().getPlayFragment().mVideoView.pause();
			getActivity().getPlayFragment().mVideoView.stopPlayback();
		}
		getActivity().getPlayFragment().initVideoview();
		getActivity().getPlayFragment().playLocal(stringUrl, (int)playRecord.getPlayedDuration());
		updatePlayDataStatistics("play",-1);
	}


	private void setCurrentPosition() {


	}

	/**
	 * Same steps as startPlayNet, but it plays the cached file at filePath and does not reset
	 * retryNum or send the play statistics event.
	 */
	private void startPlayLocal() {
		statisticsVideoInfo.setPid(LetvUtil.getUUID(getActivity()));
		statisticsVideoInfo.setCode("800");
		long ct = System.currentTimeMillis();
		statisticsVideoInfo.setUtime((int) (ct - requestStartTime) / 1000);
		
		if (video != null) {
			if (video.getDuration() < 180) { // 短视频从头看
				playRecord.setPlayedDuration(0);
			}
		}
		if (isSikp && bTime > 0 && playRecord.getPlayedDuration() <= 0) {
			playRecord.setPlayedDuration(bTime);
		}
		isShowSkipEnd = true;
		getActivity().getPlayFragment().playLocal(filePath, (int) playRecord.getPlayedDuration() * 1000);
	}

	/**
	 * Choosing the video that is already current returns at once, after only setting the status.
	 * Otherwise it cancels requests, stops the player, stores the new video (which updates the
	 * skip points and panels), tells the episode list callback, and builds a fresh play record for
	 * the new id.
	 */
	public void play(Video video) {
		statisticsVideoInfo.setStatus("2");
		if (video.getId() == vid) {
			return;
		}
		destroyTasks(); // 停止当前网络请求
		getActivity().getPlayFragment().pause();	// 停止播放
		getActivity().getPlayFragment().stopPlayback();
		vid = video.getId();
		setVideo(video);
		isLocalFile = false; // 播放新的视频，先置状态为非本地缓存视频
		filePath = null;
		videosCallBackState = PlayAlbumControllerCallBack.STATE_FINISH;
		if (videosCallBack != null) {
			videosCallBack.notify(videosCallBackState);
		}
		if (mFullController != null) {
			mFullController.initVideos();
		}
		this.playRecord = null;
		createPlayRecord();
		this.requestStartTime = System.currentTimeMillis();
	}

	/**
	 * Restarts the current video: it stops the player and request tasks and sets a new
	 * requestStartTime. createPlayRecord keeps any record that already exists, so the resume point
	 * is kept.
	 */
	public void play() {
		statisticsVideoInfo.setStatus("2");
		isLocalFile = false; // 播放新的视频，先置状态为非本地缓存视频
		filePath = null;
		destroyTasks(); // 停止当前网络请求
		getActivity().getPlayFragment().pause();	// 停止播放
		getActivity().getPlayFragment().stopPlayback();
		createPlayRecord();
		this.requestStartTime = System.currentTimeMillis();
	}

	/**
	 * Finds the current video by id across all loaded pages and plays the one after it. The
	 * activity is finished when the list is empty, when the current video is not in any page, or
	 * when the last episode was reached.
	 */
	public void playNext() {
		final Video current = video; // 当前播放的视频
		int currentPage = -1; // 当前视频所在的页面
		int currentIndex = -1; // 当前视频在当前页中的位置
		boolean isBreak = false;
		if (videos != null && videos.size() > 0) {
			isLocalFile = false; // 播放新的视频，先置状态为非本地缓存视频
			filePath = null;
			// Pages come from a HashMap key set, so they are searched in no set order; the first
			// page holding the id wins.
			Iterator<Integer> iterator = videos.keySet().iterator();
			while (iterator.hasNext()) {
				int page = iterator.next();
				final VideoList videoList = videos.get(page);
				if (videoList != null && videoList.size() > 0) {
					for (int i = 0; i < videoList.size(); i++) {
						if (current.getId() == videoList.get(i).getId()) {
							currentPage = page;
							currentIndex = i;
							isBreak = true;
							break;
						}
					}
				}
				if (isBreak) {
					break;
				}
			}
			if (currentPage == -1 || currentIndex == -1) {
				getActivity().finish();
				return;
			} else {
				VideoList videoList = videos.get(currentPage);
				if (currentIndex < videoList.size() - 1) { // 下一集存在，直接从当前页取值播放
					play(videoList.get(currentIndex+1));
				} else { // 当前页最后一个
					// Episode number of the last item on this page, numbered from 1. With pageSize
					// 60, page 2 and index 59 this gives 60*1+59+1 = 120, and the next page is
					// needed only when 120 < totle.
					int lastVidNumber = pageSize *(currentPage - 1) + currentIndex+1; // 当前集号
					if (lastVidNumber < totle) { // 需要加载下面页
						if (currentIndex < videoList.size()) {
							if (currentIndex + 1 == videoList.size()) {
								if (videos.containsKey(currentPage+1)) {
									VideoList nextlList = videos.get(currentPage+1);
									if (nextlList != null && nextlList.size() > 0) { // 下页存在
										play(nextlList.get(0));
									} else { // 下页还未加载出来
										// The next page is not loaded yet, so the controller only
										// moves curPage forward and clears vid and the record;
										// nothing here starts the next episode.
										curPage = currentPage + 1;
										destroyTasks(); // 停止当前网络请求
										getActivity().getPlayFragment().pause();	// 停止播放
										getActivity().getPlayFragment().stopPlayback();
										this.playRecord = null;
										this.vid = 0;
										this.requestStartTime = System.currentTimeMillis();
									}
								} else {
									curPage = currentPage + 1;
									destroyTasks(); // 停止当前网络请求
									getActivity().getPlayFragment().pause();	// 停止播放
									getActivity().getPlayFragment().stopPlayback();
									this.playRecord = null;
									this.vid = 0;
									this.requestStartTime = System.currentTimeMillis();
								}
							} else {
								play(videoList.get(currentIndex+1));
							}
						} else {
							getActivity().finish();
							return;
						}
					} else { // 已经全部播放完毕
						getActivity().finish();
						return;
					}
				}
			}
		} else {
			getActivity().finish();
			return;
		}
	}

	@Override
	public void seekFinish(int progress) {
		// The panels report progress in seconds and the fragment seeks in milliseconds.
		getActivity().getPlayFragment().seekTo(progress * 1000);
	}

	@Override
	public void star() {
		getActivity().getPlayFragment().start();
	}

	@Override
	public void pause() {
		getActivity().getPlayFragment().pause();
	}

	@Override
	public void full() {
		UIs.screenLandscape(getActivity());
	}

	@Override
	public void half() {
		statisticsVideoInfo.setStatus("2");
		getActivity().finish();
	}

	@Override
	public void back() {
		statisticsVideoInfo.setStatus("2");
		getActivity().finish();
	}

	@Override
	public void share() {
	}

	@Override
	public void favorite() {
	}

	@Override
	public void cancelFavorite() {
	}

	@Override
	public void download() {
	}

	@Override
	public void forward() {
		getActivity().getPlayFragment().forward();
	}

	@Override
	public void rewind() {
		getActivity().getPlayFragment().rewind();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (UIs.isLandscape(getActivity()) && this.getLaunchMode() == 1) {
				back();
			} else {
				back();
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onRequestErr() {
		retryNum ++;
		switch (playCallBackState) {
		case 1:
		case 2:
			startLoadingData();
			break;
		case 7:
			if (!TextUtils.isEmpty(realUrl)) {
				if (aid > 0 || vid > 0)
					startPlayNet();
				else {
					getActivity().getPlayFragment().playLocal(realUrl, 0);
				}
			}
			break;
		}
	}
	@Override
	public void onVipErr(boolean loging) {
	}

	@Override  // 跳转到webview播放视频
	public void onJumpErr() {
		playWebVideo(vid);
	}

	public void playWebVideo(long vid) {
		String url = "http://m.player.example/play.php?from=mapp&version=" + LetvTools.getSystemName()
				+ "_" + LetvConstant.Global.VERSION + "&type=" + 0 + "&id=" + vid;
	}

	@Override
	public void onTimeChange() {
		if (mFullController != null) {
			mFullController.onTimeChange();
		}
		if (mHalfController != null) {
			mHalfController.onTimeChange();
		}
	}
	/**
	 * Makes the mobile-network dialog appear at most once for this controller; clearValue does not
	 * reset it.
	 */
	private boolean alreadyPrompt;
	/**
	 * AlertDialog.THEME_HOLO_DARK was added in API 11, which is why the method carries the
	 * HONEYCOMB target.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onNetChange() {
		
		// Network types 2 and 3 bring up a dialog asking to pause, except in launch mode 3. Only
		// the confirm button pauses; cancel leaves playback running. Both panels are told about
		// the change whatever the type.
		int netType = NetWorkTypeUtils.getNetType();
		switch (netType) {
		case 2:
		case 3:
			if (!alreadyPrompt && getLaunchMode() != 3) {
				alreadyPrompt = true;
				new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
				.setTitle("暂停")
				.setMessage("当前为非WIFI网络，继续播放将消耗流量,确定暂停播放吗？")
				.setNegativeButton("取消",null)
				.setPositiveButton("确定", new pauseClick())
				.show();
			}
			break;
		
		default:
			break;
		}
		
		if (mFullController != null) {
			mFullController.onNetChange();
		}
		if (mHalfController != null) {
			mHalfController.onNetChange();
		}
	}
	/**
	 * Confirm handler for the mobile-network dialog, which pauses through the same path as the
	 * panels' pause button.
	 */
	private class pauseClick implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			pause();
		}
	}

	@Override
	public void onBatteryChange(int curStatus, int curPower) {
		if (mFullController != null) {
			mFullController.onBatteryChange(curStatus, curPower);
		}
		if (mHalfController != null) {
			mHalfController.onBatteryChange(curStatus, curPower);
		}
	}

	@Override
	public void curVolume(int max, int progrees) {
		if (mFullController != null) {
			mFullController.onVolumeChange(max, progrees);
		}
		if (mHalfController != null) {
			mHalfController.onVolumeChange(max, progrees);
		}
	}

	/* ================= getter/setter =================== */
	public Video getVideo() {
		return video;
	}

	/**
	 * Keeps the skip points in step with the video and zeroes them for null, so the tick's
	 * skip-end check and the resume logic never use values from an earlier video. Panels receive
	 * the current album together with the new video.
	 */
	public void setVideo(Video video) {
		this.video = video;
		if (this.video != null) {
			eTime = video.getEtime();
			bTime = video.getBtime();
			uuidTimp = LetvUtil.getUUID(getActivity());
		} else {
			eTime = 0;
			bTime = 0;
		}
		if (mFullController != null) {
			mFullController.videoChange(album, video);
		}
		if (mHalfController != null) {
			mHalfController.videoChange(album, video);
		}
	}

	public AlbumNew getAlbum() {
		return album;
	}

	public void setAlbum(AlbumNew album) {
		this.album = album;
		if (mFullController != null) {
			mFullController.albumChange(album);
		}
		if (mHalfController != null) {
			mHalfController.albumChange(album);
		}
	}

	public long getCurTime() {
		return curTime;
	}

	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}
	
	
	public boolean isDownloadState ;
	
	/**
	 * openDownload and closeDownload only act when the flag actually changes. Both send
	 * STATE_FINISH to videosCallBack, which must be set beforehand because it is called without a
	 * null check.
	 */
	@Override
	public void openDownload() {
		if (!isDownloadState) {
			isDownloadState = true;
			introductionCallBackState = PlayAlbumControllerCallBack.STATE_FINISH;
			videosCallBack.notify(introductionCallBackState);
		}
	}
	@Override
	public void closeDownload() {
		if (isDownloadState) {
			isDownloadState = false;
			introductionCallBackState = PlayAlbumControllerCallBack.STATE_FINISH;
			videosCallBack.notify(introductionCallBackState);
		}
	}
	/**
	 * State codes passed to the introduction, episode list and related callbacks through notify.
	 */
	public interface PlayAlbumControllerCallBack {
		public static final int STATE_RUNNING 	= 0x0;  // 等待结果
		public static final int STATE_FINISH 	= 0x1;	// 完成
		public static final int STATE_NET_NULL  = 0x2; 	// 无网络
		public static final int STATE_NET_ERR   = 0x3; 	// 网络异常
		public static final int STATE_DATA_NULL = 0x4; 	// 数据为空
		public void notify(int state);
	}
	public boolean hasStandard;
	public boolean downloadHd;
	@Override
	public void changeDownLoad(boolean isHd) {
	  downloadHd = isHd;
	}
	/**
	 * Resolves a playable URL for one stream id (mid) and starts network playback. Every callback
	 * compares mid with the current video's mid and ignores results for a video the user has
	 * already left.
	 */
	private class RequestRealPlayUrl extends LetvHttpAsyncTask<RealPlayUrlInfo> {

		private DDUrlsResult ddUrlsResult;
		private final VideoFile videoFile;
		private String mid;

		public RequestRealPlayUrl(Context context, VideoFile videoFile,String mid) {
			super(context);
			tasks.add(this);
			this.videoFile = videoFile;
			this.mid = mid;
		}

		@Override
		public boolean onPreExecute() {
			if (mid.equals(video.getMid())) {
				PreferencesManager.getInstance().isPlayHd(); // 是否高清
				if (ddUrlsResult == null || ddUrlsResult.getDdurls() == null || ddUrlsResult.getDdurls().length <= 0) {
					if (mid.equals(video.getMid())) {
						loadLayout.notPlay();
					}
					return false;
				} else {
					isDolby = ddUrlsResult.isDolby();
					hasHd = ddUrlsResult.isHasHigh();
					hasStandard = ddUrlsResult.isHasLow();
					streamLevel = ddUrlsResult.getStreamLevel();
					boolean isVip = PreferencesManager.getInstance().isVip();
					long cancelTime = PreferencesManager.getInstance().getVipCancelTime();
					if ((!isVip || cancelTime <= System.currentTimeMillis())
						&& (video == null || video.getDuration() > 60)) {
						getFrontAd();
					} 
					return true;
				}
			}
			return false;
		}

		@Override
		public LetvDataHull<RealPlayUrlInfo> doInBackground() {
			if (mid.equals(video.getMid())) {
				LetvDataHull<RealPlayUrlInfo> dataHull = PlayUtils.getRealUrl(ddUrlsResult.getDdurls());
				// Only data type 259 is treated as a usable result; its dispatch and real URLs go
				// into the statistics before the hull is returned.
				if (dataHull.getDataType() == 259) {
					statisticsVideoInfo.setDdurl(dataHull.getDataEntity().getDdUrl());
					statisticsVideoInfo.setPlayurl(dataHull.getDataEntity().getRealUrl());
					return dataHull;
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(int updateId, RealPlayUrlInfo realPlayUrlInfo) {
			tasks.remove(this);
					// Response code 200 for the still-current video stores the URL and starts
					// playback. Any other result shows the error overlay and sets
					// playCallBackState to 6 with error "1".
					if (200 == realPlayUrlInfo.getCode() && mid.equals(video.getMid())) {
						realUrl = realPlayUrlInfo.getRealUrl();
							startPlayNet();
					} else {
						loadLayout.requestError();
						playCallBackState = 6;
						statisticsVideoInfo.setErr("1");
					}
		}

		@Override
		public void netNull() {
			tasks.remove(this);
			if (mid.equals(video.getMid())) {
				loadLayout.requestError();
				playCallBackState = 6;
				statisticsVideoInfo.setErr("1");
				
			}
		}

		@Override
		public void netErr(int updateId, String ex) {
			tasks.remove(this);
			if (mid.equals(video.getMid())) {
				loadLayout.requestError();
				playCallBackState = 6;
				statisticsVideoInfo.setErr("1");
				
			}
		}

		@Override
		public void dataNull(int updateId, String dataStr) {
			tasks.remove(this);
			if (mid.equals(video.getMid())) {
				loadLayout.requestError();
				playCallBackState = 6;
				statisticsVideoInfo.setErr("1");
				
			}
		}

		@Override
		public void noUpdate() {
			tasks.remove(this);
			super.noUpdate();
		}
	}

	private void getFrontAd() {

	}

	private void getPauseAd() {
	}

	@Override
	public void onLongPress() {
		super.onLongPress();
		if (mFullController != null) {
			mFullController.clickShowAndHide(false);
		}
		if (mHalfController != null) {
			mHalfController.clickShowAndHide(false);
		}
	}

	@Override
	public void onSingleTapUp() {
		if (!isLock) {
			if (mFullController != null) {
				mFullController.clickShowAndHide();
			}
			if (mHalfController != null) {
				mHalfController.clickShowAndHide();
			}
		}
	}

	@Override
	public void onLandscapeScroll(float incremental) {
		super.onLandscapeScroll(incremental);
		if (!isLock) { 
			if (getActivity().getPlayFragment().isInPlaybackState() ) {
			int duration =  getActivity().getPlayFragment().getDuration();
			int cur =  getActivity().getPlayFragment().getCurrentPosition();
			cur += (int)(duration*incremental);
			cur = cur < 0 ? 1:cur;
			cur = cur > duration ? duration : cur ;
			progressRegulate(cur,duration);
					}
		}
	}

	@Override
	public void onLandscapeScrollFinish(float incremental) {
		super.onLandscapeScrollFinish(incremental);
			if (!isLock) {
				int duration =  getActivity().getPlayFragment().getDuration();
				int pos =  getActivity().getPlayFragment().getCurrentPosition();
				pos += (int)(duration*incremental);
				pos = pos < 0 ? 1:pos;
				pos = pos > duration ? duration : pos ;
			getActivity().getPlayFragment().seekTo(pos);
	}
	}

	@Override
	public void onDoubleFingersUp() {
		super.onDoubleFingersUp();
		if (album != null && video != null) {
		}
	}

	@Override
	public void onDoubleFingersDown() {
		super.onDoubleFingersDown();
	}

	@Override
	public void onDestroy() {
		try {
			destroyTasks();
			if (loadLayout != null) {
				loadLayout.removeAllViews();
			}
			if (mFullController != null) {
				mFullController.format();
			}
			if (mHalfController != null) {
				mHalfController.format();
			}

			getActivity().getPlayUpper().removeAllViews();
			getActivity().getPlayLower().removeAllViews();
	
			clearValue();
			introductionCallBack = null;
			videosCallBack = null;
			relatedCallBack = null;
			loadLayout = null;
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 停止网络请求 */
	private void destroyTasks() {
		// Only tasks that are not already cancelled get cancel(); the list is then emptied so
		// stale tasks are not cancelled again.
		for (LetvBaseTaskImpl taskImpl : tasks) {
			if (taskImpl != null && !taskImpl.isCancelled()) {
				taskImpl.cancel();
			}
		}
		tasks.clear();
	}

	/*** 登陆返回成功  */
	@Override
	public void onActivityResultLoginSuccess() {
		loadLayout.loading();
	}

	/*** 充值返回成功  */
	@Override
	public void onActivityResultPaySuccess() {
		loadLayout.loading();
	}

	@Override
	public ShackVideoInfo getShackVideoInfo() {  // 获取摇一摇信息
		// Returns null unless both the album and video ids are positive; the play time is given in
		// whole seconds.
		ShackVideoInfo shackVideoInfo = null;
		if (aid > 0 && vid > 0) {
			shackVideoInfo = new ShackVideoInfo();
			shackVideoInfo.setAid(aid);
			shackVideoInfo.setVid(vid);
			shackVideoInfo.setPlaytime(curTime > 0 ? (curTime / 1000) : 0);
		}
		return shackVideoInfo;
	}

	/**
	 * Only the retry counter is reset; the elapsed and stall counters keep their values.
	 */
	private void resetTimeCount() {
		retryNum = 0;
	}
	private void updatePlayDataStatistics(String actionCode, long pt) {
		// Sends one play event, with the live position and duration from the video view, the retry
		// count, stream level and current URL, and an offline tag for cached files. Any exception
		// is caught and printed, so a failed report never interrupts playback.
		String offlineTag = null;
		long cid = 0;
		try {
			if (video != null) {
				video.getId();
				cid = video.getCid();
			}
			if (isLocalFile) {
				offlineTag = "offline=1";
			}
			DataStatistics.getInstance().sendPlayInfo(getActivity(),
					"3", "2",
					actionCode, "0",
					String.valueOf(getActivity().getPlayFragment().mVideoView.getCurrentPosition()), "-",
					"-",CloudBeanNew._getinstace().getUuid(),
					"100","-",
					CloudBeanNew._getinstace().getVid(),
					String.valueOf(getActivity().getPlayFragment().mVideoView.getDuration()),
					String.valueOf(retryNum), "0",
					streamLevel, realUrl,
					null,offlineTag,
					null, null, 
					LetvUtil.getPcode(), 0, CloudBeanNew._getinstace().getAp(), CloudBeanNew._getinstace().getCh());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
