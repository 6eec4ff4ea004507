/*
 * Reads the device calendars through content URIs passed in a Bundle, and either counts their
 * non-deleted events or writes every such event, with its attendees and reminders, into one
 * timestamped JSON file. It also fetches cloud backup information over HTTP and hands a file and
 * an event count to an upload worker. Every result reaches callers as a CalendarBackupInfo posted
 * on an Otto Bus, and its storeType tells the kind of result apart. A lazily created singleton
 * serves all callers.
 */
package com.letv.cloud.commonlibs.backupUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.backupUtils.jsonobject.VCalendarLast;
import com.letv.cloud.commonlibs.updownload.AsyncHttpClientProvider;
import com.letv.cloud.commonlibs.updownload.UploadCalendarWorker;
import com.letv.cloud.commonlibs.updownload.UploadFileItem;
import com.letv.cloud.commonlibs.utils.FileUtils;
import com.letv.cloud.commonlibs.utils.GsonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupCalendarUtils {

	/**
	 * Bundle keys that callers use to pass parameters to the methods below; each constant is a
	 * key, not a value.
	 */
	public static final String FNAME = "fname";// 日历文件名
	public static final String IMEI = "imei";// imei信息
	public static final String SCHEDULE_NUM = "scheduleNum";// 本地日历数量
	public static final String SSO_TK = "ssoTK";
	public static final String UID = "uid";// 设备唯一标志
	public static final String DEVICE_ID = "deviceId";
	public static final String MODEL = "model";// 设备型号
	public static final String URL = "url";
	public static final String VERSION_CODE = "version_code";

	/**
	 * Key and value of the single entry that uploadCalendar puts into the worker's header
	 * parameter map.
	 */
	public static final String EXT_PARAM_UPLOAD_TYPE = "EXT_PARAM_UPLOAD_TYPE";
	public static final String EXT_PARAM_UPLOAD_TYPE_CALENDAR = "EXT_PARAM_UPLOAD_TYPE_CALENDAR";

	public static final String CALENDAR_URL = "calendarURL";// 日历数据库地址
	public static final String CALENDAR_EVENT_URL = "calendarEventURL";// 日历事件数据库地址
	public static final String CALENDAR_REMIDER_URL = "calendarRemiderURL";// 提醒数据库地址
	public static final String BACKUP_FOLDER = "BACKUP_FOLDER";// 存放备份文件的文件夹

	public static final String YUNTONGBU_KUPAINEIZHI = "yuntongbu_kupaineizhi";

	/**
	 * Only column 0 (_ID) is read below, through getString(0), to select the events of each
	 * calendar.
	 */
	public static final String[] EVENT_PROJECTION = { CalendarContract.Calendars._ID, // 0
			CalendarContract.Calendars.ACCOUNT_NAME, // 1
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
			CalendarContract.Calendars.OWNER_ACCOUNT, // 3
			CalendarContract.Calendars.NAME };

	private static BackupCalendarUtils mInstance;

	/**
	 * Synchronized, so concurrent first calls still create a single instance; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static synchronized BackupCalendarUtils getInstance() {
		if (mInstance == null) {
			mInstance = new BackupCalendarUtils();
		}
		return mInstance;
	}

	private BackupCalendarUtils() {

	}

	/** 获取云端日历数据 **/
	public void getCloudCalendar(Bundle params, final Context c, final Bus bus) {
		// Returns without posting anything when required inputs are missing; UID and VERSION_CODE
		// are not checked, so absent values are concatenated into the URL as the text "null".
		if (params == null || !params.containsKey(SSO_TK) || !params.containsKey(URL) || c == null || bus == null) {
			return;
		}
		String ssoTK = params.getString(SSO_TK);
		String urlPrex = params.getString(URL);
		String uid = params.getString(UID);
		String version_code = params.getString(VERSION_CODE);
		// With prefix "P", token "T", uid "U" and version "5", the query becomes
		// "P?sso_tk=T&ua=<phone type>&uniqid=U&v=5&version_code=5&platform=android".
		final String url = urlPrex + "?sso_tk=" + ssoTK + "&ua=" + UploadFileItem.CLIENT_TYPE_PHONE + "&uniqid=" + uid + "&v=" + version_code
				+ "&version_code=" + version_code + "&platform=android";

		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		// A 30000 ms timeout is set on this freshly created client.
		mAsyncHttpClient.setTimeout(30000);
		mAsyncHttpClient.get(c, url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The response JSON is mapped onto VCalendarLast with Gson, and the result is
				// posted as STORE_CLOUD.
				VCalendarLast calendarLast = GsonUtils.fromJson(response.toString(), VCalendarLast.class);
				CalendarBackupInfo info = new CalendarBackupInfo();
				info.storeType = CalendarBackupInfo.STORE_CLOUD;
				info.calendarLast = calendarLast;
				bus.post(info);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failure posts an info whose storeType and calendarLast are both null, so
				// subscribers must read a null storeType as the failure case.
				CalendarBackupInfo info = new CalendarBackupInfo();
				bus.post(info);
			}
		});
	}

	/** 获取本地日历信息 **/
	public void getLocalCalendar(Bundle bd, final Context c, final Bus bus) {
		int scheduleNum = 0;
		String calendarURLString = bd.getString(CALENDAR_URL);
		String calendarEventURLString = bd.getString(CALENDAR_EVENT_URL);
		bd.getString(CALENDAR_REMIDER_URL);
		// Lists the calendars at the caller-supplied URI; the event counts of all of them are
		// summed below.
		Cursor userCursor = c.getContentResolver().query(Uri.parse(calendarURLString), EVENT_PROJECTION, null, null, null);
		Cursor cur = null;
		ContentResolver cr = c.getContentResolver();
		if (userCursor != null && userCursor.getCount() > 0) {
			try {
				while (userCursor.moveToNext()) {
					// Builds the selection by concatenation, e.g. calendar id 3 gives
					// "calendar_id=3 and deleted != 1", so rows flagged as deleted are not
					// counted.
					cur = cr.query(Uri.parse(calendarEventURLString), null, "calendar_id" + "=" + userCursor.getString(0) + " and " + "deleted" + " != 1", null, null);
					scheduleNum = scheduleNum + cur.getCount();
					if (cur != null && !cur.isClosed()) {
						cur.close();
					}
				}
			} catch (Exception e) {
				// An exception ends the loop early, but the partial sum reached so far is still
				// posted below.
				e.printStackTrace();
			}
		}

		if (userCursor != null && !userCursor.isClosed()) {
			userCursor.close();
		}
		// Posted even when no calendar was found, in which case localNum is 0.
		CalendarBackupInfo info = new CalendarBackupInfo();
		info.localNum = scheduleNum;
		info.storeType = CalendarBackupInfo.STORE_LOCAL;
		bus.post(info);

	}

	/** 构建日历文件 **/
	public CalendarBackupInfo buildCalendarFile(Bundle bd, Context c, Bus bus) {
		// Stays null unless at least one event was exported without an exception.
		CalendarBackupInfo info = null;
		int scheduleNum = 0;
		int currentNum = 0;
		String calendarURLString = bd.getString(CALENDAR_URL);
		String calendarEventURLString = bd.getString(CALENDAR_EVENT_URL);
		bd.getString(CALENDAR_REMIDER_URL);
		String backupPath = bd.getString(BACKUP_FOLDER);
		String imei = bd.getString(IMEI);
		// The timestamp and ".json" are appended directly to the folder string with no separator,
		// so a folder of "/x/bk/" yields "/x/bk/<millis>.json".
		String fileName = backupPath;
		Cursor userCursor = c.getContentResolver().query(Uri.parse(calendarURLString), EVENT_PROJECTION, null, null, null);
		Cursor eventCursor = null;
		ContentResolver cr = c.getContentResolver();
		Cursor cursor = null;
		// Column names read from the Events, Attendees and Reminders tables.
		final String column_attendeeName = "attendeeName";
		final String column_attendeeEmail = "attendeeEmail";
		final String column_attendeeRelationship = "attendeeRelationship";
		final String column_attendeeType = "attendeeType";
		final String column_attendeeStatus = "attendeeStatus";
		final String column_minutes = "minutes";
		final String column_method = "method";
		final String column_eventId = "event_id";
		final String column_hasAttendeeData = "hasAttendeeData";
		final String column_hasAlarm = "hasAlarm";
		final String column_calendar_id = "calendar_id";
		final String column_allDay = "allDay";
		final String column_dtstart = "dtstart";
		final String column_dtend = "dtend";
		final String column_eventTimezone = "eventTimezone";
		final String column_eventEndTimezone = "eventEndTimezone";
		final String column_duration = "duration";
		final String column_rdate = "rdate";
		final String column_rrule = "rrule";
		final String column_eventLocation = "eventLocation";
		final String column_availability = "availability";
		final String column_eventStatus = "eventStatus";
		final String column_description = "description";
		final String column_title = "title";
		final String column_guestsCanModify = "guestsCanModify";
		final String column_guestsCanInviteOthers = "guestsCanInviteOthers";
		final String column_guestsCanSeeGuests = "guestsCanSeeGuests";
		if (userCursor != null && userCursor.getCount() > 0) {
			File file = new File(fileName);
			// recreate the backup folder
			if (FileUtils.isFolderExist(file.getPath())) {
				FileUtils.deleteFile(file.getPath());
			}
			if (!FileUtils.isFolderExist(file.getPath() + File.separator)) {
				FileUtils.makeFolders(file.getPath() + File.separator);
			}
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
			fileName = fileName + System.currentTimeMillis() + ".json";
			FileWriter fw;
			try {
				// The writer is opened once; events are collected in memory in one JSONArray and
				// written in a single call after all calendars are read.
				fw = new FileWriter(fileName);
				JSONArray jsonArray = new JSONArray();
				while (userCursor.moveToNext()) {

					eventCursor = cr.query(Uri.parse(calendarEventURLString), null, "calendar_id" + "=" + userCursor.getString(0) + " and " + "deleted" + " != 1", null, null);
					// The total is raised by the whole calendar's count before its events are
					// serialized, so progress reports use the running total of calendars reached
					// so far.
					scheduleNum = scheduleNum + eventCursor.getCount();
					if (eventCursor != null && eventCursor.getCount() > 0) {
						eventCursor.moveToFirst();

						while (!eventCursor.isAfterLast()) {
							// Taken when the event is serialized and used for both timestamp and
							// lastModified, not the event's own modification time.
							String timeStamp = "" + System.currentTimeMillis();
							JSONObject jb = new JSONObject();
							int hasAttendeeData = eventCursor.getInt(eventCursor.getColumnIndex(column_hasAttendeeData));
							JSONArray mAttendeeData = new JSONArray();
							// Attendee rows are queried by event_id only when the event's
							// hasAttendeeData flag equals 1; otherwise the array stays empty.
							if (hasAttendeeData == 1) {
								cursor = cr.query(CalendarContract.Attendees.CONTENT_URI, null, column_eventId + "=" + eventCursor.getString(eventCursor.getColumnIndex("_id")), null,
										null);
								if (cursor != null && cursor.getCount() > 0) {
									cursor.moveToFirst();
									while (!cursor.isAfterLast()) {
										JSONObject jsonobj = new JSONObject();
										// Prefixing "" turns a null column into the text "null",
										// which checkNull maps back to an empty string.
										jsonobj.put(column_attendeeName, checkNull("" + cursor.getString(cursor.getColumnIndex(column_attendeeName))));
										jsonobj.put(column_attendeeEmail, checkNull("" + cursor.getString(cursor.getColumnIndex(column_attendeeEmail))));
										jsonobj.put(column_attendeeRelationship,
												checkNull("" + cursor.getString(cursor.getColumnIndex(column_attendeeRelationship))));
										jsonobj.put(column_attendeeType, checkNull("" + cursor.getString(cursor.getColumnIndex(column_attendeeType))));
										jsonobj.put(column_attendeeStatus, checkNull("" + cursor.getString(cursor.getColumnIndex(column_attendeeStatus))));
										mAttendeeData.put(jsonobj);
										cursor.moveToNext();
									}
								}

								if (cursor != null && !cursor.isClosed()) {
									cursor.close();
								}
							}
							int hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex(column_hasAlarm));
							JSONArray hasAlarmData = new JSONArray();
							// Reminder rows (minutes and method) are fetched only when the
							// hasAlarm flag equals 1.
							if (hasAlarm == 1) {
								cursor = cr.query(CalendarContract.Reminders.CONTENT_URI, null, column_eventId + "=" + eventCursor.getString(eventCursor.getColumnIndex("_id")), null,
										null);
								if (cursor != null && cursor.getCount() > 0) {
									cursor.moveToFirst();
									while (!cursor.isAfterLast()) {
										JSONObject jsonobj = new JSONObject();
										jsonobj.put(column_minutes, checkNull("" + cursor.getString(cursor.getColumnIndex(column_minutes))));
										jsonobj.put(column_method, checkNull("" + cursor.getString(cursor.getColumnIndex(column_method))));
										hasAlarmData.put(jsonobj);
										cursor.moveToNext();
									}
								}

								if (cursor != null && !cursor.isClosed()) {
									cursor.close();
								}
							}

							jb.put("timestamp", timeStamp);
							// Combines the imei with the local row id, e.g. imei "A1" and _id 42
							// give "A1_42".
							jb.put("eventIdentifier", checkNull(imei + "_" + eventCursor.getString(eventCursor.getColumnIndex("_id"))));
							jb.put("id", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex("_id"))));
							jb.put("startDate", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_dtstart))));
							jb.put("endDate", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_dtend))));
							jb.put("rrule", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_rrule))));
							jb.put("title", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_title))));
							jb.put("location", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_eventLocation))));
							jb.put("desc", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_description))));
							// The numeric event status is turned into text by getStatus.
							jb.put("status", checkNull("" + getStatus(eventCursor.getInt(eventCursor.getColumnIndex(column_eventStatus)))));

							jb.put("lastModified", "" + timeStamp);

							jb.put("allDay", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_allDay))));

							jb.put("hasAttendeeData", "" + hasAttendeeData);

							jb.put("calendarIsAllowsModify", "1");
							jb.put("calendar_id", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_calendar_id))));
							jb.put("eventTimezone", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_eventTimezone))));
							jb.put("eventEndTimezone", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_eventEndTimezone))));
							jb.put("duration", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_duration))));
							jb.put("rdate", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_rdate))));
							jb.put("availability", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_availability))));
							jb.put("guestsCanModify", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_guestsCanModify))));
							jb.put("guestsCanInviteOthers", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_guestsCanInviteOthers))));
							jb.put("guestsCanSeeGuests", checkNull("" + eventCursor.getString(eventCursor.getColumnIndex(column_guestsCanSeeGuests))));
							// Both arrays are stored as their JSON text rather than as nested
							// arrays, so readers must parse these strings again.
							jb.put("mAlarmData", "" + hasAlarmData);
							jb.put("mAttendeeData", "" + mAttendeeData);

							jsonArray.put(jb);
							currentNum++;

							// One STORE_EXPORTING progress event is posted for each serialized
							// event, carrying the running count and the total so far.
							CalendarBackupInfo calendarBackupInfo = new CalendarBackupInfo();
							calendarBackupInfo.currentNum = currentNum;
							calendarBackupInfo.localNum = scheduleNum;
							calendarBackupInfo.storeType = CalendarBackupInfo.STORE_EXPORTING;
							bus.post(calendarBackupInfo);

							eventCursor.moveToNext();
						}
					}
					if (eventCursor != null && !eventCursor.isClosed()) {
						eventCursor.close();
					}
				}

				// The file is written only after all calendars are read; an empty array is written
				// when every calendar has no events.
				fw.write(jsonArray.toString());
				fw.close();
			} catch (Exception e) {
				// Any exception, such as an I/O or JSON error, resets the count to zero, so no
				// STORE_EXPORT event is posted and null is returned.
				e.printStackTrace();
				scheduleNum = 0;
			}

		}

		if (userCursor != null && !userCursor.isClosed()) {
			userCursor.close();
		}

		// On success the same object is both posted and returned, with currentNum equal to
		// localNum and backupPath set to the written file.
		if (scheduleNum > 0) {
			info = new CalendarBackupInfo();
			info.localNum = scheduleNum;
			info.currentNum = scheduleNum;
			info.backupPath = fileName;
			info.storeType = CalendarBackupInfo.STORE_EXPORT;
			bus.post(info);
		}

		return info;
	}

	/** 上传日历文件 **/
	public boolean uploadCalendar(Bundle bd, Context c, Bus bus) {
		// Becomes true as soon as all keys are present; the upload runs through the worker, which
		// is given the bus, so this value does not report its outcome.
		boolean result = false;
		if (bd != null && bd.containsKey(FNAME) && bd.containsKey(SCHEDULE_NUM) && bd.containsKey(URL) && bd.containsKey(SSO_TK) && bd.containsKey(UID)
				&& bd.containsKey(DEVICE_ID) && bd.containsKey(MODEL)) {
			result = true;
			String fname = bd.getString(FNAME);
			// The -1 default applies only if the value stored under the checked key is not an int.
			int link_num = bd.getInt(SCHEDULE_NUM, -1);
			String url = bd.getString(URL);
			String ssoTK = bd.getString(SSO_TK);
			String uid = bd.getString(UID);
			String deviceId = bd.getString(DEVICE_ID);
			String model = bd.getString(MODEL);
			// Uses the provider's client; no timeout is set on it here.
			AsyncHttpClient mAsyncHttpClient = AsyncHttpClientProvider.getInstance();
			// Each call creates a new worker with a fresh random UUID string.
			UploadCalendarWorker uploadCalendarWorker = new UploadCalendarWorker(c, mAsyncHttpClient, bus, UUID.randomUUID().toString());
			Map<Object, Object> headerParamsMap = new HashMap<Object, Object>();
			headerParamsMap.put(EXT_PARAM_UPLOAD_TYPE, EXT_PARAM_UPLOAD_TYPE_CALENDAR);
			uploadCalendarWorker.setMap(headerParamsMap);

			UploadFileItem uploadFileItem = new UploadFileItem(url, ssoTK, uid, deviceId, model, fname, link_num);
			uploadCalendarWorker.uploadCalendar(uploadFileItem);

		}
		return result;
	}

	/**
	 * An inner (non-static) class, so instances need an enclosing BackupCalendarUtils; they are
	 * created inside its instance methods.
	 */
	public class CalendarBackupInfo {

		public static final String STORE_CLOUD = "STORE_CLOUD";
		public static final String STORE_LOCAL = "STORE_LOCAL";
		public static final String STORE_EXPORTING = "STORE_EXPORTING";
		public static final String STORE_EXPORT = "STORE_EXPORT";

		public String storeType;// 日历
		public int localNum;// 本地日历条数
		public int currentNum;// 当前生成日历条数
		public String backupPath;// 备份文件路径
		public VCalendarLast calendarLast;// 云端日历基本信息
	}

	/**
	 * Maps an empty string, or "null" in any letter case, to an empty string; e.g. "NULL" gives ""
	 * and "Lunch" is kept.
	 */
	private static String checkNull(String string) {
		return TextUtils.isEmpty(string) || "null".equals(string.toLowerCase()) ? "" : string;
	}

	/**
	 * Event status 0 gives TENTATIVE, 1 gives CONFIRMED and 2 gives CANCELED; any other value
	 * falls back to CONFIRMED.
	 */
	private static String getStatus(int status) {
		String result = "CONFIRMED";
		if (status == 0) {
			result = "TENTATIVE";
		} else if (status == 1) {
			result = "CONFIRMED";
		} else if (status == 2) {
			result = "CANCELED";
		}
		return result;
	}

}
