/*
 * Reacts to push custom messages by reading a user id from the message extras, posting a signed
 * request for share records with that id, and saving the returned users and shared items into the
 * local database. onReceive stores the context in a field before anything else, and gsharerecord
 * later reads that field, so the request path relies on this order. Each newly saved item is
 * handed to ReceiveFileManager so that registered observers learn of it; items already in the
 * table are not reported.
 */
package com.letv.cloud.disk.p2pShare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUser;
import com.letv.cloud.disk.p2pShare.controller.ShareMessageDatebaseUtils;
import com.letv.cloud.disk.p2pShare.service.ReceiveFileManager;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LePushMessageReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		this.context = context;
		// Every other push action is ignored, so only custom messages lead to a network request.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);
		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// optString yields an empty string when the key is absent, so the request still goes
			// out with an empty l_uid; only extras that are not valid JSON are caught and logged.
			String l_uid = new JSONObject(extras).optString("l_uid");
			gsharerecord(l_uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void gsharerecord(String luid) {
		// Without a connection nothing is sent and the message is dropped, since nothing here
		// queues it for later.
		if (Tools.hasInternet(context)) {
			String token = LoginUtils.getInstance().getSSoTk();
			Map<String, String> map = new HashMap<String, String>();
			map.put("sso_tk", token);
			map.put("limit", "1");
			map.put("page", "1");
			map.put("l_uid", luid);
			map.put("platform", "android");
			// Seconds rather than milliseconds: for example 12345678 ms becomes "12345".
			map.put("_time", "" + System.currentTimeMillis() / 1000 + "");
			// The signature covers the map as filled so far, so every parameter has to be put
			// before this line; one added afterwards would be sent unsigned.
			map.put("_sign", LetvSign.signForParamsMd5(map, context));
			String pullChatListURL = AppConstants.SHAREINFO_RERECORDLIST_URL;
			JsonObjectPostRequest mPullDataRequest = new JsonObjectPostRequest(
					pullChatListURL, map, new SharerecordRepListener(luid),
					errorListener);
			DiskApplication.getInstance().addToRequestQueue(mPullDataRequest);
		}
	}

	/**
	 * 获取最新聊天列表
	 */
	private class SharerecordRepListener implements Response.Listener<JSONObject> {

		private String luid = "";

		public SharerecordRepListener(String luid) {
			this.luid = luid;
		}

		@Override
		public void onResponse(JSONObject response) {
			JSONArray mListData;
			int mErrorCode = response.optInt("errorCode");
			// optInt returns 0 when errorCode is missing, so a response without that field is
			// handled as a success.
			if (mErrorCode == 0) {
				JSONObject data = response.optJSONObject("data");
				if (data != null) {
					mListData = data.optJSONArray("list");
					if (mListData != null) {
						for (int i = 0; i < mListData.length(); i++) {
							ShareFileUser mShareFileUser = new ShareFileUser(
									mListData.optJSONObject(i));
							mShareFileUser.optUser(response, mShareFileUser);
							// A user row that matches luid is updated in place, and any other user
							// is inserted.
							if (ShareMessageDatebaseUtils.isShareUserExist(
									DiskApplication.getInstance()
											.getShareUserDao(),
									mShareFileUser, luid)) {
								ShareMessageDatebaseUtils.updateUser(
										DiskApplication.getInstance()
												.getShareUserDao(),
										mShareFileUser);
							} else {
								DiskApplication.getInstance().getShareUserDao()
										.insertOrReplace(mShareFileUser);
							}
							ShareFileItem mShareFileItem = new ShareFileItem(
									mListData.optJSONObject(i));
							mShareFileItem.optUser(response, mShareFileItem);
							if (ShareMessageDatebaseUtils.isShareFileItemExist(
									DiskApplication.getInstance().getShareDao(),
									mShareFileItem)) {
								return;
							}
							// The item is written before observers run, so it is already in the
							// table when their receiveFile is called.
							ShareMessageDatebaseUtils.insertOrReplaceItem(
									DiskApplication.getInstance().getShareDao(),
									mShareFileItem);
							ReceiveFileManager.getInstance().notifyAllObservers(
									mShareFileItem);
						}
						return;
					}
				} else {
					// The toast appears only when data is missing; a nonzero errorCode or a
					// missing list ends silently.
					ToastUtils.showShort(R.string.data_error);
				}
			}
		}
	}

	public final Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
}
