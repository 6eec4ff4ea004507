/*
 * Starts video playback for a file: it checks connectivity, asks for confirmation on a non-wifi
 * network, then sends a signed GET request for play info and shows a spinner until the answer
 * arrives. The static mPlayStatus picks which nested listener handles the answer. "1" selects the
 * listener that base64-decodes per-definition URLs, and anything else selects the one that plays
 * the raw source URL. Either listener closes the spinner, checks that "data" and "video_list" are
 * present, fills a parameter map for BasePlayActivity and launches it. State passes between calls
 * only through the static fields, so the play status and extension from the last five-argument
 * call also apply to later three-argument calls.
 */
package com.letv.cloud.disk.uitls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;

import com.letv.android.sdk.main._S;
import com.letv.android.sdk.play.BasePlayActivity;
import com.letv.cloud.commonlibs.utils.StringUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.component.player.Interface.OnPlayErrorListener;
import com.letv.datastatistics.DataStatistics;
import com.letv.component.core.http.LetvHttpConstant;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PlayUtils implements OnPlayErrorListener {

	/**
	 * Single spinner shared between play, which shows it, and both listeners, which close it; a
	 * second play before the first answer replaces this reference.
	 */
	static ProgressDialog mProgressBar;
	/**
	 * Decoded URL of the default definition, written by PlayURLListener and kept between calls
	 * because it is static.
	 */
	static String playUrl = "";
	/**
	 * "1" routes the response to PlayURLListener; any other value, including the initial empty
	 * string, routes it to PlayURLNoCodingListener.
	 */
	private static String mPlayStatus = "";
	private static String mExtName = "";
	static String playSourceUrl = "";
	static String userID = "";
	static String videoID = "";
	/**
	 * Leaves mPlayStatus and mExtName as they were, so the listener choice follows the last
	 * five-argument call.
	 */
	public static void playVideo(final Context context, final String fid,
			final String videoName) {
		if (Tools.hasInternet(context) == false) {
			ToastUtils.showShort(R.string.network_error);
			return;
		}
		// net types 2 and 3 are non-wifi connections: ask before playing
		if (NetWorkTypeUtils.getNetType() == 3
				|| NetWorkTypeUtils.getNetType() == 2) {
			new AlertDialog.Builder(context).setMessage("当前为非wifi网络环境，是否继续播放?")
					.setPositiveButton("确认播放", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							play(context, fid, videoName);
						}
					}).setNegativeButton("取消", null).show();
		} else {
			play(context, fid, videoName);
		}
	}

	public static void playVideo(final Context context, final String fid,
			final String videoName, final String playStatus, final String extName) {
		// Stored before the connectivity check, so the values persist even when playback stops for
		// lack of network.
		mPlayStatus = playStatus;
		mExtName = extName;
		if (Tools.hasInternet(context) == false) {
			ToastUtils.showShort(R.string.network_error);
			return;
		}
		if (NetWorkTypeUtils.getNetType() == 3
				|| NetWorkTypeUtils.getNetType() == 2) {
			new AlertDialog.Builder(context).setMessage("当前为非wifi网络环境，是否继续播放?")
					.setPositiveButton("确认播放", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							play(context, fid, videoName);
						}
					}).setNegativeButton("取消", null).show();
		} else {
			play(context, fid, videoName);
		}
	}

	/**
	 * Builds the query from the common parameters plus fixed flags and the file id as "vid", signs
	 * it twice, queues a GET and shows the spinner; the result arrives later in one of the
	 * listeners.
	 */
	public static void play(Context context, String fid, String videoName) {
		Map<String, String> params = LetvSign.commonParams(context);
		params.put("cf", "ios");
		// Milliseconds since the epoch as a decimal string; the same value goes into the params
		// and into the sign hash.
		String timestamp = System.currentTimeMillis() + "";
		params.put("vid", fid);
		params.put("dl", "1");
		params.put("dpf", "3");
		params.put("from", "share");
		params.put("app_version_code", Tools.getStatisticsAPPVersion(DiskApplication
				.getInstance()));
		params.put("timestamp", timestamp);
		// The hash covers fid followed by the timestamp and a constant, in that order, so changing
		// either parameter changes the sign.
		params.put("sign", Tools.md5(fid + timestamp + "YOUR_SIGN_SALT"));
		String url = AppConstants.DISK_PLAY_URL + "?"
				+ LetvSign.signForParams(params, context);
		MLog.i("PlayTag", "PlayUtil======" + url);
		JsonObjectRequest jsonObjectRequest;
		if ("1".equals(mPlayStatus)) {
			// Method 0 is Volley's GET; separate listener instances handle success and error, so
			// whichever fires closes the spinner.
			jsonObjectRequest = new JsonObjectRequest(0, url, null,
					new PlayURLListener(context, videoName, 1), new PlayURLListener(
							context, videoName, 1));
		} else {
			jsonObjectRequest = new JsonObjectRequest(0, url, null,
					new PlayURLNoCodingListener(context, videoName, 1), new PlayURLNoCodingListener(
							context, videoName, 1));
		}
		// Volley delivers results on the main thread, so when play runs there the listener's
		// dismiss comes after this show.
		DiskApplication.getInstance().addToRequestQueue(jsonObjectRequest);
		showProgressDialog(context, null);
	}

	/**
	 * A null dialog builds a new spinner with the loading text; a non-null one is reused as the
	 * shared spinner.
	 */
	private static void showProgressDialog(Context context, ProgressDialog mProgressDialog) {
		if (mProgressDialog == null) {
			mProgressBar = new ProgressDialog(context);
			mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressBar.setMessage(context.getResources().getString(
					R.string.load_play_url_msg));
		} else {
			mProgressBar = mProgressDialog;
		}
		mProgressBar.show();
	}

	private static void dismissProgressDialog() {
		// Does nothing when no spinner exists or it is already hidden; cancel runs before dismiss.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.cancel();
			mProgressBar.dismiss();
		}
	}

	private static void showErrorMessage(Context context, String msg) {
		ToastUtils.showShort("播放失败:" + msg);
	}

	/**
	 * Launches the player with the plain "sourceurl" from the response instead of decoding
	 * per-definition URLs.
	 */
	private static class PlayURLNoCodingListener implements Response.Listener<JSONObject>,
			Response.ErrorListener,OnPlayErrorListener{

		private Context context;
		/**
		 * Sent as the "ap" entry of the player map; play always passes 1.
		 */
		private int ap;
		private String videoName;

		public PlayURLNoCodingListener(Context context, String videoName, int ap) {
			super();
			this.context = context;
			this.ap = ap;
			this.videoName = videoName;
		}

		@Override
		public void onResponse(JSONObject response) {
			dismissProgressDialog();
			// A missing errorCode reads as -1 and falls to the last branch, which shows the
			// server's "message".
			int errorCode = response.optInt("errorCode", -1);
			if (errorCode == 0) {
				JSONObject videodata = response.optJSONObject("data");
				if (videodata == null) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
					return;
				}
				JSONObject videoList = videodata.optJSONObject("video_list");
				if (videoList == null) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
					return;
				}
				HashMap<String, String> mParams = new HashMap<String, String>();
				// Stored in the static fields, so later reads of playSourceUrl, userID and videoID
				// see this response.
				playSourceUrl = videoList.optString("sourceurl");
				mParams.put("video_4",playSourceUrl);
				userID = videoList.optString("user_id");
				videoID = videoList.optString("video_id");
				// A null or empty name from the caller is replaced by the server's "video_name".
				if (TextUtils.isEmpty(videoName)) {
					videoName = videoList.optString("video_name");
				}
				mParams.put("ch", "bcloud_" + userID);
				mParams.put("ap", "" + ap);
				mParams.put("videoName", videoName);
				mParams.put("vid", videoID);
				mParams.put("mPlayStatus", mPlayStatus);
				mParams.put("mExtName", mExtName);

				// An empty source URL stops here with an error toast, so the player is never
				// launched without a URL.
				if (TextUtils.isEmpty(playSourceUrl)) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
					return;
				} else {
					_S.getInstance().setVType();
					LetvHttpConstant.setDebug(true);
					DataStatistics.getInstance().setDebug(true);
					// The map must be set before launch so the player can read it when it starts;
					// this listener is passed as the error listener.
					BasePlayActivity.setCloudData(mParams);
					BasePlayActivity.launch(context, playSourceUrl, 1,this);
				}
			} else if (errorCode == 300002) {
				ToastUtils.showShort("视频正在处理中，请稍候");
			} else if (errorCode == 300008) {
				LoginUtils.getInstance().showIdentifyDialogNoResult(context,
						context.getString(R.string.identify_dialog_content_play),
						context.getString(R.string.identify_dialog_cancel),
						context.getString(R.string.identify_dialog_sure_str));
			} else {
				ToastUtils.showShort(response.optString("message"));
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();
			showErrorMessage(context, error.toString());
		}

		@Override
		public void onPlayErrorInfo(String id) {
			StatisticsUtil.playErrorInfo(DiskApplication.getInstance(), id);
		}
	}

	/**
	 * Picks the definition named by "default_play", base64-decodes its "main_url" and launches the
	 * player with it, also passing the decoded URLs of two specific definitions.
	 */
	private static class PlayURLListener implements Response.Listener<JSONObject>,
			Response.ErrorListener,OnPlayErrorListener {

		private Context context;
		private int ap;
		private String videoName;

		public PlayURLListener(Context context, String videoName, int ap) {
			super();
			this.context = context;
			this.ap = ap;
			this.videoName = videoName;
		}

		@Override
		public void onResponse(JSONObject response) {
			dismissProgressDialog();
			int errorCode = response.optInt("errorCode", -1);
			if (errorCode == 0) {
				JSONObject videodata = response.optJSONObject("data");
				if (videodata == null) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
					return;
				}
				JSONObject videoList = videodata.optJSONObject("video_list");
				if (videoList == null) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
					return;
				}
				String defaultKey = videoList.optString("default_play");
				// For example default_play "video_5" selects video_list.video_5; an absent key
				// gives "" and normally a null object, which ends here with an error.
				JSONObject video = videoList.optJSONObject(defaultKey);
				if (video == null) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
					return;
				}
				HashMap<String, String> mParams = new HashMap<String, String>();
				// Walks every key of video_list; non-object entries such as "user_id" give null
				// and are skipped. Only "video_5" and "video_3" are kept, as "video_1" and
				// "video_2".
				Iterator<String> iterator = videoList.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONObject vl = videoList.optJSONObject(key);
					if(vl != null){
						String base64UrlStr = vl.optString("main_url");
						vl.optString("definition");
						byte[] urlStr2 = Base64.decode(base64UrlStr, Base64.DEFAULT);
						String urlStr = null;
						try {
							urlStr = new String(urlStr2, "UTF-8");
							if(key.equals("video_5")){
								mParams.put("video_1",urlStr);
							}else if(key.equals("video_3")){
								mParams.put("video_2",urlStr);
							}
						} catch (UnsupportedEncodingException e) {
							MLog.e("error", e.getMessage(), e);
						}
					}
				}
				// Local variables shadow the static userID and videoID, so this listener leaves
				// those fields unchanged.
				String userID = videoList.optString("user_id");
				String videoID = videoList.optString("video_id");
				if (TextUtils.isEmpty(videoName)) {
					videoName = videoList.optString("video_name");
				}
				String sourceurl = videoList.optString("sourceurl");
				if(StringUtils.isNotEmpty(sourceurl)){
					// Case-insensitive extension test, e.g. "a/b.MP4" is kept as video_4 while
					// "a/b.mkv" gives an empty video_4; an empty sourceurl adds no video_4 key.
					if(sourceurl.toUpperCase().contains(".rmvb".toUpperCase()) || sourceurl.toUpperCase().contains(".mp4".toUpperCase()) || sourceurl.toUpperCase().contains(".3gp".toUpperCase())){
						mParams.put("video_4", sourceurl);
					}else{
						mParams.put("video_4", "");
					}
				}
				mParams.put("defaultKey", defaultKey);
				mParams.put("ch", "bcloud_" + userID);
				mParams.put("ap", "" + ap);
				mParams.put("videoName", videoName);
				mParams.put("vid", videoID);
				String base64UrlStr = video.optString("main_url");

				if (TextUtils.isEmpty(base64UrlStr)) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
				}
				// An empty main_url decodes to an empty string, which the check below turns into
				// an error and an early return.
				byte[] urlStr2 = Base64.decode(base64UrlStr, Base64.DEFAULT);
				try {
					playUrl = new String(urlStr2, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					MLog.e("error", e.getMessage(), e);
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
				}

				if (TextUtils.isEmpty(playUrl)) {
					showErrorMessage(context,
							context.getResources().getString(R.string.load_play_url_error));
					return;
				} else {
					_S.getInstance().setVType();
					LetvHttpConstant.setDebug(true);
					DataStatistics.getInstance().setDebug(true);
					mParams.put("mPlayStatus", mPlayStatus);
					mParams.put("mExtName", mExtName);
					BasePlayActivity.setCloudData(mParams);
					BasePlayActivity.launch(context, playUrl, 1,this);
				}
			} else if (errorCode == 300002) {
				ToastUtils.showShort("视频正在处理中，请稍候");
			} else if (errorCode == 300008) {
				LoginUtils.getInstance().showIdentifyDialogNoResult(context,
						context.getString(R.string.identify_dialog_content_play),
						context.getString(R.string.identify_dialog_cancel),
						context.getString(R.string.identify_dialog_sure_str));
			} else {
				ToastUtils.showShort(response.optString("message"));
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgressDialog();
			showErrorMessage(context, error.toString());
		}

		@Override
		public void onPlayErrorInfo(String id) {
			StatisticsUtil.playErrorInfo(DiskApplication.getInstance(), id);
		}
	}

	/**
	 * Same forwarding as the nested listeners, so a PlayUtils instance can also serve as the
	 * player's error listener.
	 */
	public void onPlayErrorInfo(String id){
		StatisticsUtil.playErrorInfo(DiskApplication.getInstance(), id);
	}

}
