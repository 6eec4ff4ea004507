/*
 * Shows the signed-in user's avatar, name and storage usage, and opens the share, download,
 * upload, settings or discover screen when its row is tapped. onCreateView binds the views, fills
 * name and avatar from LoginUtils, then queues a signed GET for used space. The Volley listeners
 * either show and cache the result in shared preferences, or post to handler, which falls back to
 * the cached values. Each time the fragment is shown again it re-requests user info and space. Red
 * dots on the download and upload rows follow boolean preference flags and CommonEvents received
 * while the fragment is resumed; opening either screen clears its flag.
 */
package com.letv.cloud.disk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.DiscoverActivity;
import com.letv.cloud.disk.activity.DownLoadActivity;
import com.letv.cloud.disk.activity.MyUploadActivity;
import com.letv.cloud.disk.activity.SettingActivity;
import com.letv.cloud.disk.activity.ShareManagerActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
  private View view;
  private LinearLayout lecloudMyShare;
  private LinearLayout lecloudMyDownload;
  private LinearLayout lecloudMyUpload;
  private LinearLayout lecloudMyMoreSet;
  private Intent mIntent;
  private ImageView lecloudImgHeader;
  private ImageView img_more_upgrade;
  private TextView lecloudHeaderMyName;
  private TextView lecloudHeaderMyCapacity;
  private ImageView imgHeaderDownloadRedpoint;
  private ImageView imgHeaderUploadRedpoint;
  /**
   * Set to the host activity in onCreateView and used only as the analytics context in onClick.
   */
  private static Context mContext;
  private TextView mTotalSpace = null;
  private LinearLayout mDiscoverLayout = null;
  /**
   * Message codes the request listeners post to handler; only GETUSEDSPACEERROR changes any view.
   */
  private static final int GETUSEDSPACEOK = 1;
  private static final int GETUSEDSPACEERROR = 2;
  private DisplayImageOptions options;
  private String space;
  private String totalspace;
  /**
   * Built with the no-argument constructor, so messages run on the looper of the thread that
   * creates the fragment. On GETUSEDSPACEERROR it reloads the last used and total values that
   * mUsedSpaceListener committed to preferences.
   */
  private Handler handler = new Handler() {

    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      int what = msg.what;
      switch (what) {
        case GETUSEDSPACEOK:
          break;
        case GETUSEDSPACEERROR:
          space =
              SharedPreferencesHelper.getSharedPreferences().getString("usedspace", "0KB");
          totalspace =
              SharedPreferencesHelper.getSharedPreferences().getString("totalspace", "0KB");
          // "0KB" is the default when nothing was cached. If either value is still the default,
          // both labels are blanked rather than showing a half-empty figure: used "1.2GB" with
          // total "0KB" leaves both labels empty.
          if ("0KB".equals(totalspace) || "0KB".equals(space)) {
            lecloudHeaderMyCapacity.setText("");
            mTotalSpace.setText("");
          } else {
            lecloudHeaderMyCapacity.setText("已使用" + space);
            mTotalSpace.setText("/" + totalspace);
          }
          break;
      }
    };
  };
  /**
   * Success needs errorCode 0 and a "data" object; its used and total strings are shown at once. A
   * missing data object or a non-zero code falls back to the cached values. A non-zero code, where
   * an absent errorCode reads as -1, is also handed to ErrorCodeManager with 20.
   */
  Response.Listener<JSONObject> mUsedSpaceListener = new Response.Listener<JSONObject>() { // 接口请求成功的方法
        @Override
        public void onResponse(JSONObject response) {
          int errorCode = response.optInt("errorCode", -1);
          if (errorCode == 0) {
            JSONObject response0 = response.optJSONObject("data");
            if (null != response0) {
              // 成功
              String space = response0.optString("used");
              String totalspace = response0.optString("total");
              lecloudHeaderMyCapacity.setText("已使用" + space);
              mTotalSpace.setText("/" + totalspace);
              // Committing here is what lets a later failed request still show the last known
              // usage through the handler.
              SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
              editor.putString("usedspace", space);
              editor.putString("totalspace", totalspace);
              editor.commit();
              handler.sendEmptyMessage(GETUSEDSPACEOK);
            } else {
              handler.sendEmptyMessage(GETUSEDSPACEERROR);
            }
          } else {
            handler.sendEmptyMessage(GETUSEDSPACEERROR);
            ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 20);
          }
        }


      };

  /**
   * Shared by both the used-space and user-info requests, so a failed user-info call also triggers
   * the cached-space fallback.
   */
  Response.ErrorListener errorListener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      handler.sendEmptyMessage(GETUSEDSPACEERROR);

    }


  }

  ;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Avatar options cache in memory and on disk and honour EXIF rotation. RGB_565 stores 2 bytes
    // per pixel instead of ARGB_8888's 4.
    options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    view = inflater.inflate(R.layout.lecloud_fragment_my, container,
        false);
    // initView must run before initData and getUsedSpace, because both write into the views it
    // looks up.
    mContext = getActivity();
    initTitleView(view);
    initView();
    initData();
    getUsedSpace();
    return view;
  }

  /**
   * Reads name and avatar URL from the LoginUtils singleton. It runs at creation and again after
   * mUserInfoListener refreshes the stored user. The loading listener does nothing at any stage.
   */
  private void initData() {
    String path = LoginUtils.getInstance().getHeadUrl();
    MLog.i("tester", "path====" + path);

    lecloudHeaderMyName.setText(LoginUtils.getInstance().getUserName());
    ImageLoader.getInstance().displayImage(path, lecloudImgHeader, options, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {

      }
    });
  }

  /**
   * Looks up every view and registers this fragment as click listener for the five rows. The red
   * dots and upgrade badge are only looked up, for upOrDownHint and the event handler.
   */
  private void initView() {
    lecloudImgHeader = (ImageView) view.findViewById(R.id.img_corner_header);
    lecloudHeaderMyName = (TextView) view.findViewById(R.id.lecloud_header_my_name);
    lecloudHeaderMyCapacity =
        (TextView) view.findViewById(R.id.lecloud_header_my_capacity);
    lecloudMyShare = (LinearLayout) view.findViewById(R.id.lecloud_my_share);
    lecloudMyDownload = (LinearLayout) view.findViewById(R.id.lecloud_my_download);
    lecloudMyUpload = (LinearLayout) view.findViewById(R.id.lecloud_my_upload);
    lecloudMyMoreSet = (LinearLayout) view.findViewById(R.id.lecloud_my_more_set);
    mTotalSpace = (TextView) view.findViewById(R.id.lecloud_header_total_space);
    mDiscoverLayout = (LinearLayout) view.findViewById(R.id.lecloud_my_discover);
    imgHeaderDownloadRedpoint =
        (ImageView) view.findViewById(R.id.img_header_download_redpoint);
    imgHeaderUploadRedpoint =
        (ImageView) view.findViewById(R.id.img_header_upload_redpoint);
    img_more_upgrade = (ImageView) view.findViewById(R.id.img_more_upgrade);
    lecloudMyShare.setOnClickListener(this);
    lecloudMyDownload.setOnClickListener(this);
    lecloudMyUpload.setOnClickListener(this);
    lecloudMyMoreSet.setOnClickListener(this);
    mDiscoverLayout.setOnClickListener(this);
  }

  /**
   * The base class sets up the shared title bar; this page hides its title, back and check
   * controls.
   */
  @Override
  public void initTitleView(View mRootView) {
    super.initTitleView(mRootView);
    titleNameText.setVisibility(View.GONE);
    backBtn.setVisibility(View.GONE);
    checkBtn.setVisibility(View.GONE);
  }

  /**
   * The download and upload rows clear their flag before opening the screen, so the next
   * upOrDownHint hides that dot.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lecloud_my_share:
        AnalyticsUtils.getInstance().onEvent(mContext, "cfenxiangguanli");
        mIntent = new Intent(getActivity(), ShareManagerActivity.class);
        startActivity(mIntent);
        break;
      case R.id.lecloud_my_download:
        AnalyticsUtils.getInstance().onEvent(mContext, "cxiazaiguanli");
        downLoadHint();
        mIntent = new Intent(getActivity(), DownLoadActivity.class);
        startActivity(mIntent);
        break;
      case R.id.lecloud_my_upload:
        AnalyticsUtils.getInstance().onEvent(mContext, "cshangchuanguanli");
        upLoadHint();
        mIntent = new Intent(getActivity(), MyUploadActivity.class);
        startActivity(mIntent);
        break;
      case  R.id.lecloud_my_more_set:
        AnalyticsUtils.getInstance().onEvent(mContext, "cshezhi");
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
        break;
      case R.id.lecloud_my_discover:
        mIntent = new Intent(getActivity(), DiscoverActivity.class);
        startActivity(mIntent);
        break;
      case R.id.left_img:
        getActivity().finish();
        break;
      default:
        break;

    }
  }

  /**
   * Fires when a fragment transaction shows or hides this fragment. Only on becoming visible are
   * user info and space re-requested, while the dots are re-read in both cases.
   */
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      getMoreUserinfo();
      getUsedSpace();
    }
    upOrDownHint();

  }

  /**
   * Each dot mirrors its preference flag, which reads false when never written. The upgrade badge
   * ends up GONE whatever upgrade_flag holds.
   */
  private void upOrDownHint() {
    boolean upgradeFlag = SharedPreferencesHelper.getSharedPreferences().getBoolean("upgrade_flag", false);
    if (upgradeFlag) {
      img_more_upgrade.setVisibility(View.GONE);
    } else {
      img_more_upgrade.setVisibility(View.GONE);
    }
    boolean downLoadFlag = SharedPreferencesHelper.getSharedPreferences().getBoolean("download_flag", false);
    if (downLoadFlag) {
      imgHeaderDownloadRedpoint.setVisibility(View.VISIBLE);
    } else {
      imgHeaderDownloadRedpoint.setVisibility(View.GONE);
    }
    boolean upLoadFlag = SharedPreferencesHelper.getSharedPreferences().getBoolean("upload_flag", false);
    if (upLoadFlag) {
      imgHeaderUploadRedpoint.setVisibility(View.VISIBLE);
    } else {
      imgHeaderUploadRedpoint.setVisibility(View.GONE);
    }
  }

  /**
   * Registering here and unregistering in onPause limits event delivery to the resumed period.
   * upOrDownHint then shows whatever the flags hold on return.
   */
  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
    upOrDownHint();
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * EventBus finds this method by its name and calls it on the main thread for each CommonEvents
   * posted. Names are matched ignoring case, and any other name is ignored. It only turns dots on;
   * they go off through the flags in upOrDownHint.
   */
  public void onEventMainThread(CommonEvents event) {
    if ("downLoadTask".equalsIgnoreCase(event.getEventsName())) {
      imgHeaderDownloadRedpoint.setVisibility(View.VISIBLE);
    } else if ("upLoadTask".equalsIgnoreCase(event.getEventsName())) {
      imgHeaderUploadRedpoint.setVisibility(View.VISIBLE);
    }

  }

  /**
   * commit writes synchronously, so the flag is stored before the upload screen starts.
   */
  private void upLoadHint() {
    SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
    editor.putBoolean("upload_flag", false);
    editor.commit();
  }

  private void downLoadHint() {
    SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
    editor.putBoolean("download_flag", false);
    editor.commit();
  }

  /**
   * Takes the common signed parameters, adds type=0 and appends the signed query string to the
   * endpoint. The result reaches mUsedSpaceListener or errorListener. The request is queued after
   * the no-network toast either way.
   */
  public void getUsedSpace() {
    if (!Tools.hasInternet(getActivity())) {
      ToastUtils.showShort(R.string.network_error);
    }
    Map<String, String> params = LetvSign.commonParams(getActivity());
    params.put("type", String.valueOf(0));

    String url =
        AppConstants.DISK_USED_SPACE + "?" + LetvSign.signForParams(params, getActivity());
    // method 0 is GET
    JsonObjectRequest req =
        new JsonObjectRequest(0, url, null,
            mUsedSpaceListener, errorListener);
    DiskApplication.getInstance().addToRequestQueue(req);
  }

  /**
   * Same signing scheme as getUsedSpace, with the user's uid as the extra parameter; replies go to
   * mUserInfoListener.
   */
  public void getMoreUserinfo() {
    if (!Tools.hasInternet(getActivity())) {
      ToastUtils.showShort(R.string.network_error);
    }
    Map<String, String> params = LetvSign.commonParams(getActivity());
    params.put("uid", LoginUtils.getInstance().getUID());
    String url =
        AppConstants.DISK_USER_INFO + "?" + LetvSign.signForParams(params, getActivity());
    JsonObjectRequest req =
        new JsonObjectRequest(0, url, null,
            mUserInfoListener, errorListener);
    DiskApplication.getInstance().addToRequestQueue(req);
  }

  /**
   * Passes the whole response to LoginUtils to update the stored user, then redraws name and
   * avatar through initData.
   */
  Response.Listener<JSONObject> mUserInfoListener = new Response.Listener<JSONObject>() { // 接口请求成功的方法
        @Override
        public void onResponse(JSONObject response) {
          LoginUtils.getInstance().getUserInfo(response);
          initData();
        }
      };
}
