/*
 * Shows the shared-file conversation between the logged-in user and one contact, reading it from a
 * local database and refreshing it from a server. onCreate works out the contact, shows the first
 * local page of 20 items, and then, if online, sends a signed request. MyTask writes the server's
 * reply into the database off the main thread and reloads the list from there. Pull-to-refresh
 * puts older local pages at the top, and ReceiveFileObserver callbacks add incoming items at the
 * bottom. String events on the bus apply share, photo and name changes, and refreshUserlistUI
 * passes them to the contact list when the screen is left.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.letv.cloud.commonlibs.utils.CountDownTimer;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.p2pShare.adapter.ShareMessageAdapter;
import com.letv.cloud.disk.p2pShare.controller.ContactsController;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItemDao;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUser;
import com.letv.cloud.disk.p2pShare.controller.ShareMessageDatebaseUtils;
import com.letv.cloud.disk.p2pShare.service.ReceiveFileManager;
import com.letv.cloud.disk.p2pShare.service.ReceiveFileObserver;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.CommonShareMessageDialog;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click handler, adapter operator listener and file observer; the bus and
 * ReceiveFileManager registrations made in onCreate are undone in onDestroy.
 */
public class ShareMessageChatActivity extends BaseActivity implements
		View.OnClickListener, CommonShareMessageDialog.OnShareMessageOperatorListener ,ReceiveFileObserver{
	private RecyclerView recyclerView;
	private ShareMessageAdapter adapter;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Items the adapter shows. Newer items are at the end: incoming items are appended there and
	 * older pages are inserted at index 0. updateListAdapter replaces this reference, while MyTask
	 * refills the same object.
	 */
	private List<ShareFileItem> initList = new ArrayList<ShareFileItem>();
	/**
	 * Kept as a field because the delayed runnables of the pull-to-refresh handler read it after
	 * onRefreshBegin returns.
	 */
	private List<ShareFileItem> additionList;

	private ShareFileItemDao dao;
	/**
	 * One more than the number of older pages already added at the top. Its value times 20 is the
	 * database offset of the next older page, so page 1 skips the 20 items of the first load.
	 */
	private int page = 1;
	/**
	 * INITNUM / 5 = 20 is the size of every local page; the server request asks for 100 items at
	 * once.
	 */
	private static final int INITNUM = 100;
	/**
	 * Read once when the activity is built, so it is the user id at that moment.
	 */
	private String t_uid = LoginUtils.getInstance().getUID();
	private String f_uid;
	private TextView shareMessage;// 分享按钮
	private TextView emptyMessageTx;// 没数据时提示刷新
	private TextView emptyMessageTx2;// 没数据时提示分享
	private String f_name;
	/**
	 * Shared by every request in this screen; on failure it only hides the progress bar.
	 */
	public final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideProgressBar();
		}
	};

	// 记录列表中原来最后一条数据的code,与当前列表中的最后一条数据的code比较,来确定是不是需要更新联系人列表.

	private String orignalS_code = null;
	private TextView newMessageNoti;// 新消息通知按钮
	/**
	 * Set by the bus handler and read in refreshUserlistUI, which copies the new photo URL or name
	 * to the contact record.
	 */
	private boolean isPhotoURLChange;
	private boolean isNameChange;
	private String photoURL = null;
	private String newName = null;

	/**
	 * Five-second countdown with one-second ticks. Only onFinish matters, and it hides the
	 * new-message banner; receiveFile restarts the countdown for each new item.
	 */
	private CountDownTimer timer = new CountDownTimer(5000L, 1000L) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			newMessageNoti.setVisibility(View.GONE);
		}
	};
	private PtrClassicFrameLayout mPtrFrame;
	private int total;
	/**
	 * Non-null only when the activity was started with a "shareFileUser" bundle; refreshUserlistUI
	 * takes different paths when it is null.
	 */
	private ShareFileUser mShareFileUser;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_share_message_chat);
		DiskApplication.getInstance().getBus().register(this);
		ReceiveFileManager.getInstance().registerFileObserver(this);
		// Sets the push alias to a fixed prefix plus the current user id; the callback ignores the
		// result.
		JPushInterface.setAlias(this, "gshare_msg_"+LoginUtils.getInstance().getUID(),
				new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						
					}
				});
		Intent intent = getIntent();
		// For type 2 the contact comes from the f_ fields, for type 1 from the t_ fields. Any
		// other type leaves f_uid and f_name null. The plain f_uid/f_name extras are used only
		// when no bundle was passed.
		Bundle bundle = intent.getBundleExtra("shareFileUser");
		if (bundle != null) {
			mShareFileUser = (ShareFileUser) bundle.getSerializable("shareFileUser");
			int type = mShareFileUser.getType();
			if (2 == type) {
				f_uid = mShareFileUser.getF_uid();
				f_name = mShareFileUser.getF_name();
			} else if (1 == type) {
				f_uid = mShareFileUser.getT_uid();
				f_name = mShareFileUser.getT_name();
			}
		}else {
			f_uid = intent.getStringExtra("f_uid");
			f_name = intent.getStringExtra("f_name");
		}
		
		// Must run after f_name is set, because it writes f_name into the title.
		initTitleView();
		shareMessage = (TextView) findViewById(R.id.share_message_btn);
		newMessageNoti = (TextView) findViewById(R.id.new_message_noti_text);
		emptyMessageTx = (TextView) findViewById(R.id.empty_message_tx);
		emptyMessageTx2 = (TextView) findViewById(R.id.empty_message_tx2);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.mPtrFrame);
		recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		emptyMessageTx.setOnClickListener(this);
		emptyMessageTx2.setOnClickListener(this);
		shareMessage.setOnClickListener(this);
		newMessageNoti.setOnClickListener(this);
		newMessageNoti.setVisibility(View.GONE);
		mPtrFrame.setLastUpdateTimeRelateObject(this);

		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Reads the next older local page of 20 items. Example: with page 2 the offset is
				// 40, so items 41 to 60 are returned.
				additionList = ShareMessageDatebaseUtils
						.additionShareFileItemList(dao, f_uid, t_uid,
								INITNUM / 5, page * (INITNUM / 5));
				// The header is closed at once, and the new items are added 500 ms later on the
				// frame's handler.
				mPtrFrame.refreshComplete();
				if (additionList.size() > 0) {
					mPtrFrame.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Inserted at the top without notifying first, so the scroll target
							// can be computed before redraw. Example: if row 5 is the last fully
							// visible row and 20 items are added, scrolling to 25 keeps that same
							// row on screen. page rises only when a non-empty page was added.
							initList.addAll(0,additionList);
							adapter.updateListNoNotify(initList);
							recyclerView.post(new Runnable() {
								@Override
								public void run() {
									int position = linearLayoutManager.findLastCompletelyVisibleItemPosition();
									recyclerView.scrollToPosition(position+additionList.size());
									adapter.notifyDataSetChanged();
								}
							});
							page++;
						}
					}, 500);
				}

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// The pull handler only runs on a user gesture, so dao is set before it first reads it.
		dao = DiskApplication.getInstance().getShareDao();

		linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new ShareMessageAdapter(this);
		recyclerView.setAdapter(adapter);
		adapter.setOnShareMessageOperatorListener(this);
		// Posted so the scroll runs after layout, using the item count at that moment.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				recyclerView.scrollToPosition(adapter.getItemCount() - 1);
			}
		});
		// The cached local page is shown first; pullChatData may replace it when the server
		// answers.
		updateListAdapter();

		if (Tools.hasInternet(this)) {
			pullChatData(1,true);
		} else if (initList.size() <= 0) {
			mPtrFrame.setVisibility(View.GONE);
			emptyMessageTx.setVisibility(View.VISIBLE);
			emptyMessageTx2.setVisibility(View.VISIBLE);
			emptyMessageTx.setText("请检查手机网络, 点击");
		}
	}

	/**
	 * Builds a new list holding the first local page (offset 0, 20 items) for this pair of user
	 * ids and gives it to the adapter.
	 */
	private void updateListAdapter() {
		initList = ShareMessageDatebaseUtils.initShareFileItemList(dao, f_uid,
				t_uid, INITNUM / 5);
		adapter.updateList(initList);

	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		checkBtn.setVisibility(View.GONE);
		titleNameText.setVisibility(View.VISIBLE);
		titleNameText.setText(f_name);
		backBtn.setVisibility(View.VISIBLE);
		// The right text opens the contact details page through onClick.
		TextView rightText = (TextView) findViewById(R.id.right_txt);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("详情");
		rightText.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.openLockPattern();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DiskApplication.getInstance().getBus().unregister(this);
		ReceiveFileManager.getInstance().removeFileObserver(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back press and the title's back button both call refreshUserlistUI, so the contact list
		// gets this screen's changes either way.
		refreshUserlistUI();
	}

	/**
	 * Otto subscriber for String events. "sharefileok" reloads the list. "photoURLChange:" and
	 * "nameChange:" events carry the new value after the colon, which is cut off by the prefix's
	 * length. Example: "nameChange:Ann" gives "Ann". These two events must include the colon,
	 * since the substring index counts it.
	 */
	@Subscribe
	public void getPostString(String string) {
		if ("sharefileok".equals(string)) {
			refreshListAfterShareOK();
		}
		if (string.startsWith("photoURLChange")) {
			isPhotoURLChange = true;
			photoURL = string.substring("photoURLChange:".length());
			// Rows are updated in the database only when the contact is known; the name update is
			// deferred through post and also changes the title.
			if (!TextUtils.isEmpty(f_uid)) {
				ShareMessageDatebaseUtils.updateItemsPhotoURL(dao, f_uid,t_uid,photoURL);
				adapter.notifyDataSetChanged();
			}
		}
		if (string.startsWith("nameChange")) {
			isNameChange = true;
			newName = string.substring("nameChange:".length());
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					ShareMessageDatebaseUtils.updateItemsName(dao, f_uid,t_uid,newName);
					titleNameText.setText(newName);
				}
			});
		}
	}

	/**
	 * Empties the current list object before updateListAdapter swaps in a freshly read first page,
	 * then scrolls to the newest item after layout.
	 */
	private void refreshListAfterShareOK() {
		initList.clear();
		updateListAdapter();
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				recyclerView.scrollToPosition(adapter.getItemCount() - 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_message_btn:
			// File selection needs network access; it gets the contact id so the chosen files go
			// to this contact.
			if (Tools.hasInternet(ShareMessageChatActivity.this)) {
				Intent intent = new Intent(ShareMessageChatActivity.this,
						OrangeFileSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("f_uid", f_uid);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				ToastUtils.showShort("网络连接失败，请检查网络");
			}
			break;

		case R.id.new_message_noti_text:
			newMessageNoti.setVisibility(View.GONE);
			// Cancelling the timer stops a later onFinish from acting on the banner that was just
			// hidden.
			timer.cancel();
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					recyclerView.scrollToPosition(adapter.getItemCount() - 1);
				}
			});
			break;
		// Retry from either empty-state hint: shows progress, then after 500 ms asks the server
		// for page 1 and reloads the local page.
		case R.id.empty_message_tx:
		case R.id.empty_message_tx2:
			showProgressBar();
			emptyMessageTx.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullChatData(1, true);
					updateListAdapter();
				}
			}, 500);
			break;
		case R.id.left_img:
			refreshUserlistUI();
			finish();
			break;
		case R.id.right_txt:// 去联系人信息页
			if (Tools.hasInternet(ShareMessageChatActivity.this)) {
				if (!TextUtils.isEmpty(f_uid)) {
					// The photo is taken from the first item. If that item's f_name equals the
					// contact's name, the contact is the sender and f_head is used; otherwise
					// t_head is used.
					Bundle bundle = new ContactsController().getToUserDetailInfoPageBundle(f_uid);
					bundle.putString("contact_name", f_name);
					if (initList.size() > 0) {
						ShareFileItem item = initList.get(0);
						if (item.getF_name().equals(f_name)) {
							bundle.putString("contact_photo_url",
									item.getF_head());
						} else {
							bundle.putString("contact_photo_url",
									item.getT_head());
						}
					}
					Intent intent = new Intent(this, ContactDetailsActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				ToastUtils.showShort("网络连接失败，请检查网络");
			}
			break;
		}
	}
	/**
	 * Sends this screen's changes to the contact list. If the last item's s_code differs from the
	 * one recorded after the last sync, the contact's summary becomes the first comma-separated
	 * part of that item's summary ("a.txt,b.txt" gives "a.txt"). Its time is updated and its new
	 * count reset to 0, then it is saved and posted.
	 */
	private void refreshUserlistUI() {
		if (initList.size() > 0 && orignalS_code != null) {
			if (!orignalS_code
					.equals(initList.get(initList.size() - 1).getS_code())) {
				if (mShareFileUser != null) {
					ShareFileItem item = initList.get(initList.size() - 1);
					mShareFileUser.setSummary(item.getSummary().split(",")[0]);
					mShareFileUser.setCtime(item.getCtime());
					mShareFileUser.setNew_count(0);
					ShareMessageDatebaseUtils.updateUser(DiskApplication
							.getInstance().getShareUserDao(), mShareFileUser);
					DiskApplication.getInstance().getBus()
							.post(mShareFileUser);
				}
			}
		}
		// Without a contact object, the list fragment is asked to reload, but only if its static
		// instance exists.
		if (mShareFileUser == null) {
			if (FragmentForShareUserList.instance != null) {
				DiskApplication.getInstance().getBus().post("addnewdata");
			}
		}
		// The new photo goes into the same side (f_ or t_) that onCreate chose by type, then a
		// "updateUserPhoto:<pri_key>,<url>" event is posted; names follow the same pattern below.
		if (isPhotoURLChange && mShareFileUser != null && photoURL != null) {
			int type = mShareFileUser.getType();
			if (2 == type) {
				mShareFileUser.setF_head(photoURL);
			} else if (1 == type) {
				mShareFileUser.setT_head(photoURL);
			}
			ShareMessageDatebaseUtils.updateUser(DiskApplication.getInstance()
					.getShareUserDao(), mShareFileUser);
			DiskApplication.getInstance().getBus().post("updateUserPhoto:"+mShareFileUser.getPri_key()+","+photoURL);
		}
		if (isNameChange && mShareFileUser != null && newName != null) {
			int type = mShareFileUser.getType();
			if (2 == type) {
				mShareFileUser.setF_name(newName);
			} else if (1 == type) {
				mShareFileUser.setT_name(newName);
			}
			ShareMessageDatebaseUtils.updateUser(DiskApplication.getInstance()
					.getShareUserDao(), mShareFileUser);
			DiskApplication.getInstance().getBus().post("updateUserName:"+mShareFileUser.getPri_key()+ "," +newName);
		}
		// Posted on every call, whatever changed.
		DiskApplication.getInstance().getBus().post("showShareTab");
	}
	/**
	 * A save first asks the server for the share's status, then opens the save screen only if it
	 * can be saved.
	 */
	@Override
	public void onSaveClick(ShareFileItem shareFileItem) {
		// 在线->本地
		if (Tools.hasInternet(ShareMessageChatActivity.this)) {
			// 状态检查
			checkSingleShareStatus(f_uid,shareFileItem.getS_code());
		} else {
			ToastUtils.showShort("网络连接失败，请检查网络");
		}
	}
	/**
	 * Posts token, contact id and share code; the listener keeps uid and s_code so a success can
	 * open the save screen for the same item. The progress bar shown here is hidden by either
	 * listener.
	 */
	private void checkSingleShareStatus(final String uid,String s_code) {
		String token = LoginUtils.getInstance().getSSoTk();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("sso_tk", token);
		map.put("l_uid", uid);
		map.put("s_code", s_code);
		String checkURL = AppConstants.CHECK_RERECORD_SINGLE_URL;

		JsonObjectPostRequest mCheckRequest = new JsonObjectPostRequest(
				checkURL, map, new CheckStatusResponseListener(uid,s_code), errorListener);
		DiskApplication.getInstance().addToRequestQueue(mCheckRequest);
		showProgressBar();
	}

	/**
	 * Picks the contact id from the item by type, as onCreate does, and ignores items from other
	 * contacts. If the user has scrolled up, the item is appended, the banner is shown and the
	 * five-second timer restarts; otherwise the item is appended and the list scrolls to it.
	 * Either way the server is asked to clear the unread count.
	 */
	@Override
	public void receiveFile(ShareFileItem mShareFileItem) {
		String fuid = "";
		if (2 == mShareFileItem.getType().intValue()) {
			fuid = mShareFileItem.getF_uid();
		} else if (1 == mShareFileItem.getType().intValue()) {
			fuid = mShareFileItem.getT_uid();
		}
		if (f_uid.equals(fuid)) {
			clearUnreadMessageNum(fuid);
			int position = linearLayoutManager.findLastVisibleItemPosition();
			if (position != adapter.getItemCount()-1) {
				timer.cancel();
				timer.start();
				newMessageNoti.setVisibility(View.VISIBLE);
				adapter.addItem(mShareFileItem,adapter.getItemCount());
			} else {
				adapter.addItem(mShareFileItem,adapter.getItemCount());
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						recyclerView.scrollToPosition(adapter.getItemCount() - 1);
					}
				});
			}
		}
	}
	

	private class CheckStatusResponseListener implements
			Response.Listener<JSONObject> {
		private String uid;
		private String s_code;
		public CheckStatusResponseListener(String uid, String s_code) {
			this.uid = uid;
			this.s_code = s_code;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					JSONArray statusList = data.optJSONArray("list");
					// A missing list or first item gives -1, which falls to default: nothing is
					// shown, but the progress bar is still hidden.
					JSONObject statusItem = statusList == null ? null : statusList.optJSONObject(0);
					int i_status = statusItem == null ? -1 : statusItem.optInt("i_status", -1);
					switch (i_status) {	// 0分享已失效；1可保存；2数据准备中
					case 0:
						ToastUtils.showShort("分享已失效");
						break;
					case 1:
						toSaveActivity(uid,s_code);
						break;
					case 2:
						ToastUtils.showShort("数据准备中,请稍后操作");
						break;
					default:
						break;
					}
				}
			} else {
				// A nonzero errorCode goes to ErrorCodeManager, and the server's message is also
				// shown when it is non-empty.
				ErrorCodeManager.httpResponseManage(
						ShareMessageChatActivity.this, mErrorCode,
						7);
				if (!TextUtils.isEmpty(response.optString("message"))) {
					ToastUtils.showShort(response.optString("message"));
				}
			}
			hideProgressBar();
		}
	}
	/**
	 * Opens the save destination screen with a fixed starting name and pid, plus the share code
	 * and contact id that identify the share.
	 */
	private void toSaveActivity(final String uid,final String s_code) {
		Intent intent = new Intent(this,ShareMassageSavePathActivity.class);
		intent.putExtra("name", "文件");
		intent.putExtra("pid", "0");
		intent.putExtra("s_code", s_code);
		intent.putExtra("l_uid", uid);
		startActivity(intent);
		
	}
	
	/**
	 * 拉取聊天记录
	 */
	private void pullChatData(int page, boolean tag) {
		// The page parameter hides the field of the same name. _time is in seconds, and _sign is
		// computed over every other entry, so it must be added last. The progress bar is hidden by
		// the listener or by MyTask.
		if(checkInternet() ) {
			showProgressBar();
			String token = LoginUtils.getInstance().getSSoTk();
			final Map<String, String> map = new HashMap<String, String>();
			map.put("sso_tk", token);
			map.put("l_uid", f_uid);
			map.put("limit", "100");
			map.put("page", page + "");
			map.put("platform", "android");
			map.put("_time", System.currentTimeMillis()/1000 + "");
			map.put("_sign", LetvSign.signForParamsMd5(map,this));
			String pullChatListURL = AppConstants.SHAREINFO_ONELIST_URL;
			JsonObjectPostRequest mPullDataRequest = new JsonObjectPostRequest(
					pullChatListURL, map, new PullChatDataResponseListener(tag), errorListener);
			DiskApplication.getInstance().addToRequestQueue(mPullDataRequest);
		}
	}

	/**
	 * 拉取会话数据回调类
	 */

	private class PullChatDataResponseListener implements Response.Listener<JSONObject> {
		private boolean tag;
		public PullChatDataResponseListener(boolean tag) {
			this.tag = tag;
		}

		/**
		 * errorCode 0 with a non-empty list hands the reply to MyTask, which hides the progress
		 * bar when done. Every other path hides it here.
		 */
		@Override
		public void onResponse(JSONObject response) {
			int mErrorCode = response.optInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					total = data.optInt("total");
					JSONArray mListData = data.optJSONArray("list");
					if (mListData != null && mListData.length() > 0) {
						// The reply goes in through the constructor; execute gets no arguments,
						// and doInBackground reads the field.
						new MyTask(response).execute();
					} else {
						hideProgressBar();
					}
				} else {
					ToastUtils.showShort(R.string.data_error);
					hideProgressBar();
				}
			} else {
				ErrorCodeManager.httpResponseManage(
						ShareMessageChatActivity.this, mErrorCode,
						7);
				if (!TextUtils.isEmpty(response.optString("message"))) {
					ToastUtils.showShort(response.optString("message"));
				}
				hideProgressBar();
			}
		}
	}
	
	/**
	 * Writes each server item into the database, updating it if it exists or inserting it
	 * otherwise. It then reads the first local page and records its last s_code in orignalS_code,
	 * which refreshUserlistUI compares against later.
	 */
	class MyTask extends AsyncTask<JSONObject, Integer, List<ShareFileItem>> {
		public MyTask(JSONObject response) {
			this.response = response;
		}

		private JSONObject response;

		@Override
		protected List<ShareFileItem> doInBackground(JSONObject... params) {
			List<ShareFileItem> singleItems = new ArrayList<ShareFileItem>();
			JSONArray mListData = response.optJSONObject("data").optJSONArray(
					"list");

			for (int i = 0; i < mListData.length(); i++) {
				ShareFileItem mShareFileItem = new ShareFileItem(
						mListData.optJSONObject(i));
				// Fills the item's user fields from the whole reply, not only from its own list
				// entry.
				mShareFileItem.optUser(response, mShareFileItem);

				if (ShareMessageDatebaseUtils.isShareFileItemExist(dao,
						mShareFileItem)) {
					ShareMessageDatebaseUtils.updateItem(dao, mShareFileItem);
				} else {
					ShareMessageDatebaseUtils.insertOrReplaceItem(dao,
							mShareFileItem);
				}
			}

			// The list is read back from the database, so the screen shows the same 20-item first
			// page as updateListAdapter, merged with any items that were already stored.
			List<ShareFileItem> list = ShareMessageDatebaseUtils
					.initShareFileItemList(dao, f_uid, t_uid, INITNUM / 5);
			if (list.size() > 0) {
				orignalS_code = list.get(list.size() - 1).getS_code();
			}

			return list;
		}

		/**
		 * Refills the current list object instead of replacing it, then updates the adapter and
		 * the empty-state views.
		 */
		@Override
		protected void onPostExecute(List<ShareFileItem> result) {
			super.onPostExecute(result);
			initList.clear();
			initList.addAll(result);
			adapter.updateList(initList);
			updateUI();
			hideProgressBar();
		}
	}
	
	/**
	 * With no items only the refresh hint is shown (the share hint stays hidden); otherwise the
	 * list is shown and scrolled to its last item after layout.
	 */
	private void updateUI() {
		if (initList.size() <= 0) {
			mPtrFrame.setVisibility(View.GONE);
			emptyMessageTx.setVisibility(View.VISIBLE);
			emptyMessageTx2.setVisibility(View.GONE);
		} else {
			mPtrFrame.setVisibility(View.VISIBLE);
			emptyMessageTx.setVisibility(View.GONE);
			emptyMessageTx2.setVisibility(View.GONE);
			adapter.setOnShareMessageOperatorListener(this);
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					recyclerView.scrollToPosition(adapter.getItemCount() - 1);
				}
			});
		}
	}

	/**
	 * 清除未读消息数
	 * 
	 * @param l_uid 用户ID
	 */
	private void clearUnreadMessageNum(String l_uid) {
		// Same signed request as pullChatData, but with limit 1, page 1 and clear_new set, sent to
		// the record-list URL.
		if(checkInternet() ) {
			String token = LoginUtils.getInstance().getSSoTk();
			final Map<String, String> map = new HashMap<String, String>();
			map.put("sso_tk", token);
			map.put("limit", "1");
			map.put("page", "1");
			map.put("clear_new", "1");
			map.put("l_uid", l_uid);
			map.put("platform", "android");
			map.put("_time", System.currentTimeMillis()/1000 + "");
			map.put("_sign", LetvSign.signForParamsMd5(map,this));
			String clearUnreadMessageNumURL = AppConstants.SHAREINFO_RERECORDLIST_URL;
			JsonObjectPostRequest mPullDataRequest = new JsonObjectPostRequest(
					clearUnreadMessageNumURL, map,
					new ClearNumRepListener(), errorListener);
			DiskApplication.getInstance().addToRequestQueue(mPullDataRequest);
		}

	}
	/**
	 * 清除消息数量回调类
	 */
	private class ClearNumRepListener implements Response.Listener<JSONObject> {
		/**
		 * Reads errorCode from the reply, but nothing depends on it; failures reach errorListener.
		 */
		@Override
		public void onResponse(JSONObject response) {
			response.optInt("errorCode");
		}
	}
}
