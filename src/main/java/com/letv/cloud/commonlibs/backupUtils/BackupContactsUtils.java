/*
 * Counts and probes the device contacts provider and fetches cloud contact backup information,
 * reporting results as ContactsInfo objects posted on an Otto Bus. uploadContacts builds an
 * UploadFileItem from Bundle values and hands it to an UploadContactsWorker. testAddContacts and
 * hasContacts return their answers directly instead of posting them. A lazily created singleton
 * serves all callers.
 */
package com.letv.cloud.commonlibs.backupUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.letv.cloud.commonlibs.backupUtils.jsonobject.VcardRecoverLast;
import com.letv.cloud.commonlibs.updownload.AsyncHttpClientProvider;
import com.letv.cloud.commonlibs.updownload.UploadContactsWorker;
import com.letv.cloud.commonlibs.updownload.UploadFileItem;
import com.letv.cloud.commonlibs.utils.GsonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BackupContactsUtils {

	/**
	 * Bundle keys that callers use to pass parameters to the methods below.
	 */
	public static final String FNAME = "fname";

	public static final String DEVICE_ID = "deviceId";
	public static final String LINK_NUM = "link_num";
	public static final String IMEI = "imei";
	public static final String MODEL = "model";
	public static final String URL = "url";
	public static final String UID = "uid";
	public static final String SSO_TK = "ssoTK";

	public static final String EXT_PARAM_UPLOAD_TYPE = "EXT_PARAM_UPLOAD_TYPE";
	public static final String EXT_PARAM_UPLOAD_TYPE_CONTACTS = "EXT_PARAM_UPLOAD_TYPE_CONTACTS";

	private static BackupContactsUtils mInstance;

	/**
	 * Synchronized lazy creation, so concurrent first calls share a single instance.
	 */
	public static synchronized BackupContactsUtils getInstance() {
		if (mInstance == null) {
			mInstance = new BackupContactsUtils();
		}
		return mInstance;
	}

	private BackupContactsUtils() {

	}

	/** 获取本地联系人数量 **/
	public void getLocalContactsNum(Context c, Bus bus) {
		// Counts rows of the aggregated contacts table, not of raw_contacts.
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		ContentResolver resolver = c.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int contacts_num = 0;
		if (cursor != null) {
			contacts_num = cursor.getCount();
			cursor.close();
		}
		ContactsInfo info = new ContactsInfo();
		info.storeType = ContactsInfo.CONTACTS_STORE_LOCAL;
		info.localNum = contacts_num;
		// Posted even when the query returns no cursor, with localNum left at 0.
		bus.post(info);
	}

	/** 获取云端联系人数量 **/
	public boolean getCloudContactsNum(Bundle params, final Context c, final Bus bus) {
		boolean result = false;
		// Returns false without sending a request when the token, URL, context or bus is missing.
		if (params == null || !params.containsKey(SSO_TK) || !params.containsKey(URL) || c == null || bus == null) {
			return result;
		}
		String ssoTK = params.getString(SSO_TK);
		String urlPrex = params.getString(URL);
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		// Unlike the calendar request, this query carries only sso_tk and ua.
		final String url = urlPrex + "?sso_tk=" + ssoTK + "&ua=" + UploadFileItem.CLIENT_TYPE_PHONE;
		mAsyncHttpClient.get(c, url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				VcardRecoverLast last = GsonUtils.fromJson(response.toString(), VcardRecoverLast.class);
				ContactsInfo info = new ContactsInfo();
				info.storeType = ContactsInfo.CONTACTS_STORE_CLOUD;
				info.vcardRecoverLast = last;
				bus.post(info);
			}

			// A failure posts nothing, so subscribers receive no event for a failed request.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}
		});
		// True means only that the request was issued, not that it succeeded.
		result = true;
		return result;
	}

	/** 上传联系人 **/
	public boolean uploadContacts(Bundle bd, Context c, Bus bus) {
		boolean result = false;
		if (bd != null && bd.containsKey(FNAME) && bd.containsKey(LINK_NUM) && bd.containsKey(URL) && bd.containsKey(SSO_TK) && bd.containsKey(UID)
				&& bd.containsKey(DEVICE_ID) && bd.containsKey(MODEL)) {
			result = true;
			String fname = bd.getString(FNAME);
			// The -1 default applies only if the value stored under the checked key is not an int.
			int link_num = bd.getInt(LINK_NUM, -1);
			String url = bd.getString(URL);
			String ssoTK = bd.getString(SSO_TK);
			String uid = bd.getString(UID);
			String deviceId = bd.getString(DEVICE_ID);
			String model = bd.getString(MODEL);
			AsyncHttpClient mAsyncHttpClient = AsyncHttpClientProvider.getInstance();
			// Sets a 30000 ms timeout on the client returned by the provider before the worker
			// uses it.
			mAsyncHttpClient.setTimeout(30000);
			UploadContactsWorker uploadContactsWorker = new UploadContactsWorker(c, mAsyncHttpClient, bus, UUID.randomUUID().toString());
			Map<Object, Object> headerParamsMap = new HashMap<Object, Object>();
			headerParamsMap.put(EXT_PARAM_UPLOAD_TYPE, EXT_PARAM_UPLOAD_TYPE_CONTACTS);
			uploadContactsWorker.setMap(headerParamsMap);

			UploadFileItem uploadFileItem = new UploadFileItem(url, ssoTK, uid, deviceId, model, fname, link_num);
			uploadContactsWorker.uploadContacts(uploadFileItem);
		}
		return result;
	}

	/** 插入并删除一条空联系人,检测是否有写联系人的权限 **/
	public boolean testAddContacts(Context c) {
		// Write access is probed by inserting an empty raw contact; success needs a returned URI
		// with a positive id.
		boolean result = true;
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = c.getContentResolver();
		ContentValues values = new ContentValues();
		try {
			Uri newfeteUri = resolver.insert(uri, values);
			if (null != newfeteUri) {
				long i = ContentUris.parseId(newfeteUri);
				if (i > 0) {
					// The probe row is removed again by its id; the result of the delete is not
					// checked.
					resolver.delete(uri, "_id = ?", new String[] { i + "" });
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			// Any exception, such as a SecurityException when the write permission is denied,
			// makes the probe return false.
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/** 是否有联系人 **/
	public boolean hasContacts(Context c) {
		boolean isHas = false;
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		ContentResolver resolver = c.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		// True when the contacts table has at least one row; a null cursor gives false.
		if (cursor != null && cursor.getCount() > 0) {
			isHas = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isHas;
	}

	/**
	 * storeType holds one of the constants below; localNum is filled for local counts and
	 * vcardRecoverLast for cloud results.
	 */
	public static class ContactsInfo {
		public static final String CONTACTS_STORE_LOCAL = "CONTACTS_STORE_LOCAL";
		public static final String CONTACTS_STORE_CLOUD = "CONTACTS_STORE_CLOUD";
		public static final String CONTACTS_EXPORT_ERROR = "CONTACTS_EXPORT_ERROR";

		public String storeType;// 联系人
		public int localNum;// 本地联系人条数
		public VcardRecoverLast vcardRecoverLast;
	}
}
