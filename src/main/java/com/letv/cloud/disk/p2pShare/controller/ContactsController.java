/*
 * Reads the phone's contacts and talks to the contacts web service, handing every result to
 * subscribers through an Otto Bus rather than returning it. getAllMobileContacts fetches on a
 * worker thread and posts the contact list, and the pure helpers turn contacts into letter counts,
 * list rows, number arrays or strings. The network calls build the same keys twice: a plain map
 * that is signed, and RequestParams that is sent with the signature added. getLetvContacts replays
 * a cached first page before fetching, and mCache is only assigned by the two cache helpers it
 * uses, so clearCatch depends on one of them having run.
 */
package com.letv.cloud.disk.p2pShare.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.updownload.UploadFileItem;
import com.letv.cloud.commonlibs.utils.GsonUtils;
import com.letv.cloud.commonlibs.utils.ListUtils;
import com.letv.cloud.commonlibs.utils.StringUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.commonlibs.utils.contacts.Contact;
import com.letv.cloud.commonlibs.utils.contacts.ContactFetcher;
import com.letv.cloud.commonlibs.utils.contacts.ContactPhone;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.p2pShare.adapter.LocalContactsAdapter;
import com.letv.cloud.disk.p2pShare.jsonObj.AddContactObj;
import com.letv.cloud.disk.p2pShare.jsonObj.LetvContactInfo;
import com.letv.cloud.disk.p2pShare.jsonObj.LinkmanList;
import com.letv.cloud.disk.p2pShare.pojo.ContactInfo;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactsController {

    /**
     * Index letters in the same order as ALL_CHARACTER: A to Z, then "#" for everything else, 27
     * entries in all.
     */
    public static String[] sections = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z", "#"};
    /**
     * A character's position in this string is its bucket in getAllNameFirstChar, so the count
     * array there always has 27 slots.
     */
    public static String ALL_CHARACTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final static boolean USE_TEST_DATA = false;
    /**
     * Sent as the "limit" page size in getLetvContacts, both in the signed map and in the query
     * string.
     */
    public final static int MAX_PAGE_NUM = 100;
    /**
     * With a value of 0 the number loop in getShowItems never runs, so no phone numbers are added
     * to a row's desc.
     */
    public final static int MAX_SHOW_NUMBER = 0;

    /**
     * Status codes compared with ContactInfo.userStatus; only USER_STATUS_NO_LETV_ACCOUNT changes
     * behaviour in this class, by skipping the avatar lookup.
     */
    public static final int USER_STATUS_NO_LETV_CONTACTS = 0;
    public static final int USER_STATUS_LETV_CONTACTS = 1;
    public static final int USER_STATUS_BLACK_USER = 2;

    public static final int USER_STATUS_NO_LETV_ACCOUNT = -2;

    public static final int USER_STATUS_NO_LETV_MYSELF = -1;
    public static final int SHOW_USER_INFO = 11;

    /**
     * Null until insertCacheLetvContacts or getCacheLetvContacts assigns it; calling clearCatch
     * before either has run throws a NullPointerException.
     */
    private ACache mCache;

    public void clearCatch() {
        mCache.clear();
    }

    /**
     * Runs ContactFetcher off the calling thread and posts the result from that worker thread;
     * with a null bus the contacts are fetched but nothing is posted.
     */
    public void getAllMobileContacts(final Context context, final Bus bus) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Gives the worker thread a Looper; Looper.loop is never called, so the thread
                // ends as soon as run returns.
                Looper.prepare();
                ArrayList<Contact> contacts = new ArrayList<>();
                contacts = new ContactFetcher(context).fetchAllMobile();
                if (bus != null) {
                    // A null or empty result becomes a fresh empty ArrayList, so subscribers
                    // always receive a non-null list.
                    bus.post((contacts == null || contacts.size() <= 0) ? new ArrayList<Contact>() : contacts);
                    Looper.myLooper();
                }
            }
        }.start();
    }

    /**
     * Counts contacts per index letter: contacts with an empty name are skipped, and a firstChar
     * found in ALL_CHARACTER goes to its slot. One not found, for example a lower-case "b", goes
     * to slot 0. Example: firstChar values "B", "#" and "b" give allChar[1] = 1, allChar[26] = 1
     * and allChar[0] = 1.
     */
    public int[] getAllNameFirstChar(final ArrayList<Contact> localContacts) {
        int[] allChar;
        // A null or empty list still yields a 27-slot array of zeros, never null.
        if (localContacts == null || localContacts.size() < 1) {
            allChar = new int[ALL_CHARACTER.length()];
        } else {
            allChar = new int[ALL_CHARACTER.length()];
            for (Contact contact : localContacts) {
                String name = contact.name;
                if (!TextUtils.isEmpty(name)) {
                    int tempIndex = ALL_CHARACTER.indexOf(contact.firstChar);
                    if (tempIndex >= 0) {
                        allChar[tempIndex]++;
                    } else {
                        allChar[0]++;
                    }
                }
            }
        }
        return allChar;
    }

    /**
     * Builds one ShowItem per contact, in the same order, copying the name and firstChar as the
     * group flag. The list and each contact's numbers list must be non-null, since both are
     * iterated without checks.
     */
    @NonNull
    public ArrayList<LocalContactsAdapter.ShowItem> getShowItems(ArrayList<Contact> contacts) {
        ArrayList<LocalContactsAdapter.ShowItem> showItems = new ArrayList<>();
        for (Contact contact : contacts) {
            LocalContactsAdapter.ShowItem tempItem = new LocalContactsAdapter.ShowItem();
            tempItem.name = contact.name;
            tempItem.groupFlag = contact.firstChar;
            //显示的号码个数
            for (int i = 0; i < contact.numbers.size() && i < MAX_SHOW_NUMBER; i++) {
                // Each number is appended with a trailing comma, starting from whatever desc
                // already holds; with a limit of 2, numbers 123 and 456 give "123,456,".
                tempItem.desc = tempItem.desc + contact.numbers.get(i).number + ",";
            }
            if (!TextUtils.isEmpty(tempItem.desc)) {
                // Drops the final comma, then turns the remaining commas into line breaks:
                // "123,456," becomes "123\n456". A comma inside a number also becomes a break.
                tempItem.desc = tempItem.desc.substring(0, tempItem.desc.length() - 1).replaceAll(",", "\n");
            }
            showItems.add(tempItem);
        }
        return showItems;
    }

    /**
     * Maps each search-result entity to a ContactInfo in order, copying uid, status, email, mobile
     * and nickname. getData must be non-null, and for any status other than
     * USER_STATUS_NO_LETV_ACCOUNT the avatar array needs at least three entries. Index 2 is read,
     * otherwise an ArrayIndexOutOfBoundsException follows.
     */
    public ArrayList<ContactInfo> convertLetvSearchResultToContactInfo(LetvContactInfo letvContactInfo) {
        List<LetvContactInfo.DataEntity> dataEntitys = letvContactInfo.getData();
        ArrayList<ContactInfo> contactInfos = new ArrayList<>();
        ContactInfo contactInfo;
        for (LetvContactInfo.DataEntity dataEntity : dataEntitys) {
            contactInfo = new ContactInfo();
            contactInfo.uid = dataEntity.getUid();
            contactInfo.userStatus = dataEntity.getStatus();
            contactInfo.email = dataEntity.getEmail();
            contactInfo.mobile = dataEntity.getMobile();
            contactInfo.name = dataEntity.getNickname();
            if (contactInfo.userStatus != USER_STATUS_NO_LETV_ACCOUNT) {
                contactInfo.photoUrl = dataEntity.getAvatar()[2];
            }
            contactInfos.add(contactInfo);
        }
        return contactInfos;
    }


    /**
     * Shared POST for adding and deleting. With no connection it shows a toast and returns, so
     * nothing reaches the bus. The URL decides which follow-up string event is posted after the
     * AddContactObj.
     */
    private void addAndDeleteLetvContactsNetWork(final Context context, final String url, RequestParams params, final Bus bus, final String mUid) {
        if (!Tools.hasInternet(context)) {
            ToastUtils.showShort("网络连接失败，请检查网络");
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                AddContactObj addContactObj = GsonUtils.fromJson(json, AddContactObj.class);
                // Success means the parsed body carries error code "000000"; anything else,
                // including unparseable JSON, falls to the toast branch.
                if (addContactObj != null && TextUtils.equals(addContactObj.getErrorCode(), "000000")) {
                    bus.post(addContactObj);
                    if (AppConstants.DEL_LETV_CONTACTS.equals(url)) {
                        // String events such as "delcontact:123" let subscribers learn which uid
                        // changed without inspecting the AddContactObj.
                        bus.post("delcontact:" + mUid);
                    }
                    if (AppConstants.ADD_LETV_CONTACTS.equals(url)) {
                        bus.post("addcontact:" + mUid);

                    }

                } else {
                    if (addContactObj == null || TextUtils.isEmpty(addContactObj.getMessage())) {
                        ToastUtils.showShort("还没有联系人,快去添加吧");
                    } else {
                        ToastUtils.showShort(addContactObj
                                .getMessage());
                    }
                }
            }

            // An HTTP failure posts nothing and shows nothing, so subscribers simply receive no
            // event.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }


        });
    }

    /**
     * Deletes the contact l_uid. A null context or bus or an empty l_uid returns silently without
     * a request.
     */
    public void deleteLetvContacts(Context context, Bus bus, String l_uid, String status) {
        if (context == null || bus == null || TextUtils.isEmpty(l_uid)) {
            return;
        }
        // params is only the signing input; requestParams must carry the same key/value pairs,
        // plus _sign, for the signature to match what is sent.
        Map<String, String> params = new HashMap<>();
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        RequestParams requestParams = new RequestParams();
        params.put("l_uid", l_uid);
        params.put("platform", "android");
        params.put("_time", "" + System.currentTimeMillis() / 1000L);
        requestParams.put("l_uid", l_uid);
        requestParams.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        requestParams.put("platform", "android");
        requestParams.put("_time", "" + System.currentTimeMillis() / 1000L);
        requestParams.put("_sign", LetvSign.signForParamsMd5(params, context));
        addAndDeleteLetvContactsNetWork(context, AppConstants.DEL_LETV_CONTACTS, requestParams, bus, l_uid);
    }

    /**
     * Adds a contact identified by uid, which checkParams sorts into a mobile, email or uid key,
     * and sends status alongside it. Same silent early return as deleteLetvContacts.
     */
    public void addLetvContacts(Context context, Bus bus, String uid, String status) {
        if (context == null || bus == null || TextUtils.isEmpty(uid)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());

        RequestParams requestParams = new RequestParams();
        checkParams(params, requestParams, uid);

        params.put("platform", "android");
        params.put("_time", "" + System.currentTimeMillis() / 1000L);
        params.put("status", status);
        requestParams.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        requestParams.put("platform", "android");
        requestParams.put("_time", "" + System.currentTimeMillis() / 1000L);
        requestParams.put("status", status);
        requestParams.put("_sign", LetvSign.signForParamsMd5(params, context));

        addAndDeleteLetvContactsNetWork(context, AppConstants.ADD_LETV_CONTACTS, requestParams, bus, uid);
    }

    /**
     * Puts the identifier under one key in both maps so the signed and sent parameters stay
     * identical. A comma is checked first, so "123,456" or even "a@b,c" is sent as mobile; then
     * "@" gives email, then StringUtils.isMobile gives mobile, and anything else is sent as uid.
     */
    private void checkParams(Map<String, String> params, RequestParams requestParams, String uid) {
        if (uid.indexOf(",") != -1) {
            params.put("mobile", uid);
            requestParams.put("mobile", uid);
        } else if (uid.indexOf("@") != -1) {
            params.put("email", uid);
            requestParams.put("email", uid);
        } else {
            if (StringUtils.isMobile(uid)) {
                params.put("mobile", uid);
                requestParams.put("mobile", uid);
            } else {
                params.put("uid", uid);
                requestParams.put("uid", uid);
            }
        }
    }

    /**
     * Searches by phone, email or uid using the same signed parameters as addLetvContacts without
     * status, and posts the parsed LetvContactInfo. An unparseable body or an HTTP failure posts
     * nothing.
     */
    public void searchContactsForLetv(Context context, final Bus bus, String uid) {
        if (!Tools.hasInternet(context)) {
            ToastUtils.showShort("网络连接失败，请检查网络");
            return;
        }
        if (context == null || bus == null || TextUtils.isEmpty(uid)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        RequestParams requestParams = new RequestParams();
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        checkParams(params, requestParams, uid);
        params.put("platform", "android");
        params.put("_time", "" + System.currentTimeMillis() / 1000L);
        AsyncHttpClient client = new AsyncHttpClient();
        requestParams.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        requestParams.put("platform", "android");
        requestParams.put("_time", "" + System.currentTimeMillis() / 1000L);
        requestParams.put("_sign", LetvSign.signForParamsMd5(params, context));
        client.post(AppConstants.SEARCH_LETV_CONTACTS, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LetvContactInfo letvContactInfo = GsonUtils.fromJson(json, LetvContactInfo.class);
                if (letvContactInfo != null) {
                    bus.post(letvContactInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        });
    }

    /**
     * Copies each ContactPhone's number into an array of the same order and size; numbers must be
     * non-null.
     */
    public String[] convertPhoneNumberToArray(ArrayList<ContactPhone> numbers) {

        String[] numberArray = new String[numbers.size()];

        for (int i = 0; i < numbers.size(); i++) {
            ContactPhone number = numbers.get(i);
            numberArray[i] = number.number;
        }
        return numberArray;
    }

    /**
     * Same extraction as convertPhoneNumberToArray but into a list, which getPhoneNumberString
     * joins.
     */
    public ArrayList<String> convertPhoneNumberToList(ArrayList<ContactPhone> numbers) {

        ArrayList<String> numberArray = new ArrayList<>();

        for (int i = 0; i < numbers.size(); i++) {
            ContactPhone number = numbers.get(i);
            numberArray.add(number.number);
        }
        return numberArray;
    }


    /**
     * Returns null for a null contact or a null or empty number list; otherwise the numbers joined
     * by commas, for example "123,456".
     */
    @Nullable
    public String getPhoneNumberString(Contact contact) {
        String numbers = null;
        if (contact == null || contact.numbers == null || contact.numbers.size() < 1) {
            return numbers;
        }
        numbers = ListUtils.join(convertPhoneNumberToList(contact.numbers), ",");
        return numbers;
    }


    /**
     * Appends the session token, phone client type and app version to the prefix as a query
     * string. The version is sent twice, as v and as version_code, for example
     * "P?sso_tk=T&ua=U&v=V&version_code=V&platform=android".
     */
    public String getBaseUrl(String urlPrex) {
        String ssoTK = LoginUtils.getInstance().getSSoTk();
        String versionCode = Tools.getAPPVersion(DiskApplication.getInstance().getApplicationContext());
        String url = urlPrex + "?sso_tk="
                + ssoTK + "&ua=" + UploadFileItem.CLIENT_TYPE_PHONE + "&v="
                + versionCode + "&version_code=" + versionCode + "&platform=android";
        return url;
    }

    /**
     * Keyed by the current user's uid so each account keeps its own cached list; the old entry is
     * removed before the new one is stored.
     */
    private void insertCacheLetvContacts(Context context, JSONObject jsonString) {
        mCache = ACache.get(context);
        mCache.remove(LoginUtils.getInstance().getUID());
        mCache.put(LoginUtils.getInstance().getUID(), jsonString);
    }

    /**
     * Also assigns mCache; getLetvContacts treats a null result as no cached page.
     */
    private JSONObject getCacheLetvContacts(Context context) {
        mCache = ACache.get(context);
        JSONObject jsonObject = mCache.getAsJSONObject(LoginUtils.getInstance().getUID());
        return jsonObject;
    }

    /**
     * Loads one page of the user's contacts, posting a HashMap with "data_content" (the
     * LinkmanList) and "to_page_num". For page 1 a usable cached response is posted first and the
     * network is still queried, so subscribers can get page 1 twice: cached, then fresh.
     */
    public void getLetvContacts(final Context context, final Bus bus, final int toPageNum) {
        JSONObject jsonObject = getCacheLetvContacts(context);
        if (jsonObject != null && toPageNum == 1) {
            MLog.e("+jsonObject++", jsonObject.toString());
            LinkmanList linkmanList = GsonUtils.fromJson(jsonObject.toString(),
                    LinkmanList.class);
            // The cached copy is only replayed when it parses, carries code "000000" and has a
            // non-empty list.
            if (linkmanList != null && TextUtils.equals(linkmanList.getErrorCode(), "000000") && linkmanList.getData() != null && linkmanList.getData().getList() != null && linkmanList.getData().getList().size() > 0) {
                HashMap<String, Object> retData = new HashMap<>();
                retData.put("data_content", linkmanList);
                retData.put("to_page_num", toPageNum);
                bus.post(retData);
            }
        }
        if (!Tools.hasInternet(context)) {
            ToastUtils.showShort("网络连接失败，请检查网络");
            return;
        }
        // Page 0 passes this check; only negative page numbers are rejected.
        if (context == null || bus == null || toPageNum < 0) {
            return;
        }
        String urlPrex = AppConstants.GET_LETV_CONTACTS;
        String ssoTK = LoginUtils.getInstance().getSSoTk();
        String _time = "" + System.currentTimeMillis() / 1000L;
        Map<String, String> params = new HashMap<>();
        params.put("sso_tk", ssoTK);
        params.put("platform", "android");
        params.put("_time", _time);
        params.put("status", "1");
        params.put("page", "" + toPageNum);
        params.put("limit", "" + MAX_PAGE_NUM);
        params.put("by", "ctime");
        params.put("order", "desc");
        // The same _time value goes into the signed map and the URL, so the eight signed keys
        // match the query string exactly.
        String _sign = LetvSign.signForParamsMd5(params, context);
        String url = urlPrex + "?sso_tk="
                + ssoTK + "&platform=android&_time=" + _time + "&_sign="
                + _sign + "&status=1" + "&page=" + toPageNum + "&limit=" + MAX_PAGE_NUM + "&by=ctime&order=desc";
        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms, i.e. 30 seconds.
        client.setTimeout(30000);

        client.get(context, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The cache is written before the error code is checked, and for every page
                // number, so it holds the latest response even when that response is an error or a
                // later page.
                if (!TextUtils.isEmpty(response.toString())) {
                    insertCacheLetvContacts(context, response);
                    LinkmanList linkmanList = GsonUtils.fromJson(response.toString(),
                            LinkmanList.class);
                    if (linkmanList != null && TextUtils.equals(linkmanList.getErrorCode(), "000000")) {
                        HashMap<String, Object> retData = new HashMap<>();
                        retData.put("data_content", linkmanList);
                        retData.put("to_page_num", toPageNum);
                        bus.post(retData);
                    } else {
                        if (linkmanList == null || TextUtils.isEmpty(linkmanList.getMessage())) {
                            ToastUtils.showShort("还没有联系人,快去添加吧");
                        } else {
                            ToastUtils.showShort(linkmanList
                                    .getMessage());
                        }
                    }
                }
            }

            // A failed request leaves subscribers with only the cached page 1, if one was posted.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
            }

        });
    }

    /**
     * Returns null for an empty uid; otherwise a Bundle marking the request as another user's
     * details, with the uid under CONTACT_USER_UID.
     */
    public Bundle getToUserDetailInfoPageBundle(String uid) {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(uid)) {
            bundle = new Bundle();
            bundle.putString("LOAD_USER_INFO_TYPE",
                    "LOAD_USER_INFO_TYPE_OTHER_USER_LIST");
            bundle.putString("CONTACT_USER_UID", uid);
        }
        return bundle;
    }
}
