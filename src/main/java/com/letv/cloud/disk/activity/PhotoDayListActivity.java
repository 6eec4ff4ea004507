/*
 * Shows one day's photos as a four-column grid, loading them page by page from a photo-list
 * endpoint with pull-to-refresh, or from the local album cache when offline, and lets the user
 * pick photos to share from a bottom popup. onCreate reads the day timestamp from the intent,
 * builds the date title and calls buildDummyData. When online, buildDummyData sends a Volley
 * request; when offline, it fills mList from AlbumTable. ListResponseListener parses the returned
 * items into mList and passes them to the adapter through update. page and num control paging: a
 * footer pull moves to the next page only while fewer items are shown than the server total, and a
 * failed request steps page back so the same page is retried.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.PhotoDayAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.AlbumTable;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.fragment.AlbumFragment;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.CircularProgressTextView;
import com.letv.cloud.disk.view.PullToRefreshView;
import com.letv.cloud.disk.view.cloudview.CloudShareView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册
 */
public class PhotoDayListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, PhotoDayAdapter.CheckMode,CloudShareView.ActionOnClickShareListener,IWeiboHandler.Response{

	private GridView mAlbumList = null;
	private List<FileItem> mList = null;
	private PhotoDayAdapter adapter = null;
	/**
	 * One-based page index sent as "page". It is reset to 1 on create and on header refresh and
	 * raised by footer refresh.
	 */
	private int page = 1;
	/**
	 * Total photo count for the day, taken from data[0].num of each successful response and
	 * compared with adapter.getCount() to decide whether more pages exist.
	 */
	private int num = 0;
	private String limit = "60";
	/**
	 * Photos chosen for sharing. onItemClick toggles entries and getFid joins their ids.
	 */
	private List<FileItem> mSelecteList = null;
	private LinearLayout mImageContainerLayout = null;
	/**
	 * The day formatted as yyyy年MM月dd日. It is used as the title and as the key for reading and
	 * writing the AlbumTable cache.
	 */
	private String dateStr = "";
	/**
	 * Day timestamp in seconds from the "timetemp" extra, sent unchanged as "date". onCreate
	 * parses it, so a missing or non-numeric extra makes Long.parseLong throw.
	 */
	private String time;
	private CloudShareView shareView;
	private PopupWindow mPopupWindowShare ;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Label for the last header refresh, kept in shared preferences under
	 * "LastreFreshTimeAlbumChild" so it survives restarts.
	 */
	private String mRefreshTime = "刚刚";
	private SharedTerraceHelper shareTerraceHelper;
	private LinearLayout mShareLayBtn;
	@Override
	protected void onCreate(Bundle savedInstancetate) {
		super.onCreate(savedInstancetate);
		setContentView(R.layout.activity_day_photo);
		mRefreshTime = SharedPreferencesHelper.getSharedPreferences().getString("LastreFreshTimeAlbumChild", "刚刚");
		findViewById(R.id.do_share_btn).setOnClickListener(this);
		mSelectNumbers = (CircularProgressTextView) findViewById(R.id.tv_share_numbers);
		mSelectNumbers.setBackgroundColor(Color.parseColor("#1682ef"));
		mSelectNumbers.setStrokeColor(Color.parseColor("#1682ef"));
		mShareLayBtn = (LinearLayout) findViewById(R.id.share_lay_btn);
		mImageContainerLayout = (LinearLayout) findViewById(R.id.images_picker_layout);
		shareTerraceHelper = new SharedTerraceHelper(this);
		mAlbumList = (GridView) findViewById(R.id.day_photo_grid);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mAlbumList.setOnItemClickListener(this);
		mList = new ArrayList<FileItem>();
		mSelecteList = new ArrayList<FileItem>();
		adapter = new PhotoDayAdapter(PhotoDayListActivity.this, mList, mSelecteList, this);
		mAlbumList.setAdapter(adapter);
		// Compared with AlbumFragment.UN_CHCEK_ITEM in initTitle to decide whether checkboxes and
		// the share bar start visible.
		int state = getIntent().getIntExtra("check_state", 0);
		time = getIntent().getStringExtra("timetemp");
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setLastUpdated(mRefreshTime);
		page = 1;
		// time is in seconds and the formatter takes milliseconds, hence the multiplication by
		// 1000.
		dateStr = Tools.getStringByFormat((Long.parseLong(time)*1000), "yyyy年MM月dd日");
		// First load: replace the list, show the spinner and send re=0.
		buildDummyData(true,true);
		// 四列网格, 列宽按布局后的实际宽度计算
		mAlbumList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Cell size is a quarter of the grid width less 10dp. For example, a 1080px grid
				// with 10dp = 30px gives (1080 - 30) / 4 = 262px. The listener fires on every
				// layout pass, so the size follows width changes.
				int h = (mAlbumList.getWidth() - Tools.dip2px(PhotoDayListActivity.this, 10)) / 4;
				adapter.setItemHeight(h);
			}
		});
		// Runs after the adapter exists because it shows or hides the adapter's checkboxes.
		initTitle(dateStr, state);
		initShareMenuView();
		// Must follow initShareMenuView, otherwise shareView would still be null here.
		initSharePopupWindow(shareView);
	}

	/**
	 * 初始化分享菜单
	 */
	private void initShareMenuView() {
		shareView = new CloudShareView(this, this);
	}
	
	public void initSharePopupWindow(View view) {
		mPopupWindowShare = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindowShare.setAnimationStyle(R.style.AnimationFade);
		//打开PopupWindow后可以点击屏幕任意其他地方关闭PopupWindow，设置颜色透明
		mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		//使其聚集
		mPopupWindowShare.setFocusable(true);
		//设置允许在外点击消失
		mPopupWindowShare.setOutsideTouchable(true);
	}
	
    /**
     * isClear replaces the list and resets selection (first load and header refresh), while false
     * appends the next page. isFirst chooses re=0 over re=1. The offline path ignores page and
     * loads the whole cached day for dateStr.
     */
    private void buildDummyData(boolean isClear,boolean isFirst) {
        if(!checkInternet()) {
            mList = AlbumTable.getDayPhoto(PhotoDayListActivity.this, dateStr);
            update(isClear);
        }else {
            Map<String, String> params = LetvSign.commonParams(PhotoDayListActivity.this);
            params.put("c", "appphotolist");
            params.put("m", "photolist");
            params.put("page", String.valueOf(page));
            params.put("limit", limit);
            params.put("date", time);
            if(isFirst) {
            	params.put("re", "0");
            }else {
            	params.put("re", "1");
            }
            String mListUrl = buildURL(params);
            // Method 0 is a GET in Volley. Success and failure both run on the main thread and end
            // the refresh indicators.
            JsonObjectRequest mListRequest = new JsonObjectRequest(
                    0, mListUrl, null,
                    new ListResponseListener(isClear), errorListener);
            // The full-screen spinner is shown only for replacing loads; paging relies on the
            // footer indicator.
            if (isClear) {
            	showProgressBar();
            }
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
        }
    }
    
    /**
     * Shared by every list request. It undoes the page increment from onFooterRefresh so the next
     * pull asks for the same page again.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        	if (page > 1) {
        		page--;
        	}
        	
        	mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.setLastUpdated(mRefreshTime);
            if (mList.isEmpty()) {
                formatEmptyView(true);
            } else {
                formatEmptyView(false);
            }
            hideProgressBar();
            if (error instanceof TimeoutError) {
                if (PhotoDayListActivity.this != null) {
                    ToastUtils.showShort(R.string.net_work_timeout_error);
                }
            }

        }
    };
    
    /**
     * Carries the isClear flag of its own request, so a late page response appends instead of
     * replacing.
     */
    private class ListResponseListener implements Response.Listener<JSONObject> {
    	private boolean isClear;
    	public ListResponseListener(boolean isClear) {
    		this.isClear = isClear;
    	}
        @Override
        public void onResponse(JSONObject response) {
        	mPullToRefreshView.onHeaderRefreshComplete();
    		mPullToRefreshView.onFooterRefreshComplete();
    		mPullToRefreshView.setLastUpdated(mRefreshTime);
        	if(isClear) {
        		mList.clear();
        		adapter.clearCheckList();
        		// The raw response is cached for dateStr on every replacing load, before errorCode
        		// is checked.
        		AlbumTable.insertCacheBulk(PhotoDayListActivity.this, response,dateStr);
        	}
            hideProgressBar();
			// optInt gives 0 when "errorCode" is absent, so such a response is handled as success.
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject dayphoto = null;
				JSONArray data = response.optJSONArray("data");
				if(data != null && data.length() > 0) {
					try {
						// Expected shape: data[0] holds "num" and the "list" array of photo
						// objects for the day.
						JSONObject dayJson = data.getJSONObject(0);
						JSONArray dayList = dayJson.optJSONArray("list");
						num = dayJson.optInt("num");
						if(dayList != null && dayList.length() > 0) {
							for (int i = 0; i < dayList.length(); i++) {
								dayphoto = dayList.optJSONObject(i);
								FileItem mFileItem = new FileItem();
								mFileItem.getPICItem(dayphoto);
								mList.add(mFileItem);
							}
						}
					} catch (JSONException e) {
						// Reached only when data[0] is not an object. Items added before the
						// failure stay in mList.
						MLog.e("error", e.getMessage(), e);
					}
				}
				// Runs even when nothing was added, so an empty day still refreshes the empty view
				// and the badge.
				update(isClear);
			}else {
				hideProgressBar();
				formatEmptyView(true);
				ErrorCodeManager.httpResponseManage(PhotoDayListActivity.this, mErrorCode, 7);
				// Only paging requests step back. Page 1 is never decremented.
				if (!isClear && page > 1) {
					page--;
				}
			}
        }
    };
    
    private String buildURL(Map<String, String> params) {
        String url = AppConstants.DISK_PHOTO_INDEX;
        StringBuilder builder = new StringBuilder();
        // Produces DISK_PHOTO_INDEX + "?" + the signed query string built from params.
        builder.append(url).append("?")
                .append(LetvSign.signForParams(params, PhotoDayListActivity.this));

        return builder.toString();
    }

    private void update(boolean isRefresh) {
    	if(isRefresh) {
    		// A replacing load resets the selected-count badge to hidden zero.
    		setSelectNumbers("0");
    	}
        if (mList != null && mList.size() > 0) {
            formatEmptyView(false);
            adapter.update(mList);
        } else {
            formatEmptyView(true);
        }
    }

    private void formatEmptyView(boolean isShow) {
        if (isShow) {
            mPullToRefreshView.setVisibility(View.VISIBLE);
        } else {
            mPullToRefreshView.setVisibility(View.VISIBLE);
        }

    }
    
    private void initTitle(String titleMsg , int stete) {
		initTitleView();
		// In unchecked mode the share bar and checkboxes are hidden until the user switches to
		// selection.
		if (stete == AlbumFragment.UN_CHCEK_ITEM) {
			mShareLayBtn.setVisibility(View.GONE);
			adapter.hideCheckBox();
		} else {
			mShareLayBtn.setVisibility(View.VISIBLE);
			adapter.showClickBox();
		}
		titleNameText.setText(titleMsg);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.do_share_btn:
			// Sharing needs at least one selected photo. The same button both opens and closes the
			// popup.
			if (null != mSelecteList && mSelecteList.size() > 0) {
				if(mPopupWindowShare.isShowing()){
		    		mPopupWindowShare.dismiss();
		    	}else{
		    		mPopupWindowShare.showAtLocation(mAlbumList, Gravity.BOTTOM, 0, 0);
		    	}
			}else {
				ToastUtils.showShort(R.string.lecloud_share_tips);
			}
			
			break;
		case R.id.right_txt:
			// Toggles selection mode. Leaving it hides checkboxes and the share bar and resets the
			// badge.
			if (adapter.isShowCb()) {
				cancelBtn.setText("选择");
				mShareLayBtn.setVisibility(View.GONE);
				adapter.hideCheckBox();
				setSelectNumbers("0");
			} else {
				cancelBtn.setText("取消");
				mShareLayBtn.setVisibility(View.VISIBLE);
				adapter.showClickBox();
			}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example with limit 60 and num 150: a count of 60 loads page 2, 120 loads page 3, and at
		// 150 the pull simply ends.
		if (adapter.getCount() < num) {
			page++;
			buildDummyData(false,false);
		}else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The label and preference are updated before the network check, so they change even when
		// offline.
		mRefreshTime = getStringByFormat(System.currentTimeMillis());
		SharedPreferencesHelper.getEditor().putString("LastreFreshTimeAlbumChild", mRefreshTime);
		SharedPreferencesHelper.getEditor().commit();
		if(!Tools.hasInternet(this)) {
			ToastUtils.showShort("请检查网络是否正确");
			mPullToRefreshView.onHeaderRefreshComplete();
    		mPullToRefreshView.setLastUpdated(mRefreshTime);
		}else {
			// Restart at the first page with re=1, replacing the list.
			page = 1;
			buildDummyData(true,false);
		}
	}
	
	public String getStringByFormat(long milSecond)   
	{  
	    // Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone. If
	    // formatting throws, it returns null.
	    String thisDateTime = null;  
	    try  
	    {  
	        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        thisDateTime = mSimpleDateFormat.format(milSecond);  
	    }  
	    catch (Exception e)  
	    {  
	        MLog.e("error", e.getMessage(), e);
	    }  
	    return thisDateTime;  
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem mFileItem = (FileItem) parent.getAdapter().getItem(position);
		if (adapter.isShowCb) {
			// contains and remove depend on FileItem equality to find the tapped photo in the
			// selection.
			if (mSelecteList.contains(mFileItem)) {
				mSelecteList.remove(mFileItem);
			} else {
				mSelecteList.add(mFileItem);
			}
			adapter.notifyDataSetChanged();
			setSelectNumbers(String.valueOf(mSelecteList.size()));
		} else {
			Intent intent = new Intent(PhotoDayListActivity.this, ImageDetailActivity.class);
			// The whole day list is handed to the application for the detail screen. The cast
			// requires mList to be an ArrayList.
			DiskApplication.getInstance().setImgList((ArrayList<FileItem>) mList);
			intent.putExtra("OBJECT", mFileItem);
			startActivity(intent);
		}
	}

	@Override
	public void isCheckMode(boolean isChekMode) {
		if (isChekMode) {
			cancelBtn.setText("取消");
		} else {
			cancelBtn.setText("选择");
		}
	}
	
	/**
	 * Joins selected ids with commas and strips the trailing one. Ids 5 and 9 give "5,9", and an
	 * empty selection gives "".
	 */
	public String getFid() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mSelecteList.size(); i++) {
			sb.append(mSelecteList.get(i).getId()).append(",");
		}
		String ids = "";
		int index = sb.lastIndexOf(",");
		if (index != -1) {
			ids = sb.substring(0, index);
		}
		return ids;
	}
	
	@Override
	public void onActionShareItemClick(String clickFlag) {
		// The "choosethirdparty" flag is committed before the share starts. The popup is closed
		// afterwards.
		SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("choosethirdparty", true);
        edit.commit();
        shareTerraceHelper.doShare(getFid(),clickFlag,1);
        if(mPopupWindowShare.isShowing()){
    		mPopupWindowShare.dismiss();
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // SSO 授权回调
	    // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
	    shareTerraceHelper.ssoHandlerCall(requestCode,resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Forwards the returned intent to the share SDK handler, with this activity receiving the
		// result in onResponse.
		shareTerraceHelper.onWeiBoCall(intent,this);
	}
	
	@Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 map to success, cancel and failure toasts. Any other code shows
        // nothing.
        switch (baseResp.errCode) {
            case 0:
            	ToastUtils.showShort("分享成功");
                break;
            case 1:
            	ToastUtils.showShort("分享取消");
                break;
            case 2:
            	ToastUtils.showShort("分享失败");
                break;
        }
    }
	
	@Override
	public void onShareCancelClick() {
		if(mPopupWindowShare.isShowing()){
    		mPopupWindowShare.dismiss();
    	}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.getInstance().onResume(PhotoDayListActivity.this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.getInstance().onPause(PhotoDayListActivity.this);
	}
	
	/**
	 * Badge showing how many photos are selected. It is assigned in onCreate before any use.
	 */
	private CircularProgressTextView mSelectNumbers = null;

	public void setSelectNumbers(String number) {
		// "0" hides the badge; any other value is shown as given.
		if("0".equalsIgnoreCase(number)) {
			mSelectNumbers.setText(number);
			mSelectNumbers.setVisibility(View.GONE);
		}else {
			mSelectNumbers.setText(number);
			mSelectNumbers.setVisibility(View.VISIBLE);
		}
	}
}
