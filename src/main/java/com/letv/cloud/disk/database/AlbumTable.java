/*
 * Stores album responses in ACache as whole JSON objects and rebuilds item lists from them.
 * insertCacheBulk replaces the entry under a key. getFileListCacheByAttr flattens every day into
 * AlbumItems, and getDayPhoto reads only the first day's photos. All three methods are
 * synchronized on the class and reassign the shared static cache field, so calls run one at a
 * time.
 */
package com.letv.cloud.disk.database;

import android.content.Context;

import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumTable {

    private static ACache mCache;

    public synchronized static void insertCacheBulk(Context context, JSONObject fileJson, String cacheKey) {
        mCache = ACache.get(context);
        // The old entry is removed before the new one is put, so the key always holds the latest
        // response and never a mix of the two.
        mCache.remove(cacheKey);
        mCache.put(cacheKey, fileJson);
    }

    /**
     * Returns an empty list when the key is missing, the code is non-zero or "data" is absent. A
     * missing "errorCode" reads as 0 and counts as success.
     */
    public synchronized static List<AlbumItem> getFileListCacheByAttr(Context context, String cacheKey) {
        mCache = ACache.get(context);
        JSONObject response = mCache.getAsJSONObject(cacheKey);
        List<AlbumItem> mFileItemList = new ArrayList<AlbumItem>();
        if (null != response) {
            String time = "";
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                JSONArray data = response.optJSONArray("data");
                if (null != data) {
						/*
						 * data有几条就是几天的数据，date是那一天的，list是那一天存的图片。
						 * more判断是否有更多相同的图片已经请求，若有则现实更多item
						 */
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dayphoto = data.optJSONObject(i);
                        if (null != dayphoto) {
                            long date = dayphoto.optLong("date");

                            // A date of 0 gets a fixed label in place of a formatted day. Other
                            // dates are server seconds, multiplied by 1000 for milliseconds:
                            // 1400000000 becomes 1400000000000 ms.
                            if (date == 0) {
                                time = "神秘时间";
                            } else {
                                time = Tools.getStringByFormat(date * 1000, "yyyy年MM月dd日");
                            }
                            String isMore = dayphoto.optString("more");
                            try {
                                // getJSONArray throws when "list" is missing. The catch below logs
                                // it and skips only that day; the outer loop goes on to the next
                                // one.
                                JSONArray jsList = dayphoto.getJSONArray("list");
                                if (null != jsList && jsList.length() > 0) {
                                    for (int j = 0; j < jsList.length(); j++) {
                                        JSONObject mJFileItem = jsList.optJSONObject(j);
                                        if (null != mJFileItem) {
                                            FileItem mFileItem = new FileItem();
                                            mFileItem.getFileItem(mJFileItem);
                                            mFileItem.setUserID(LoginUtils.getInstance().getUID());
                                            AlbumItem item = new AlbumItem();
                                            mFileItem.setShowTime(time);
                                            mFileItem.setUpdateTime(date);
                                            item.setmFileItem(mFileItem);
                                            item.setTime(time);
                                            item.setTimeTemp(date + "");
                                            // For a day with three photos and more "1", the items
                                            // get "-1", "-1" and "1", so the "more" entry follows
                                            // that day's last photo.
                                            if (j == jsList.length() - 1) {
                                                item.setIsMore(isMore);
                                            } else {
                                                item.setIsMore("-1");
                                            }
                                            mFileItemList.add(item);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                MLog.e("error", e.getMessage(), e);
                            }
                        }
                    }

                }
            }
        }
        return mFileItemList;
    }


    /**
     * Only data[0], the first day, is read, and its photos are returned as plain FileItems without
     * the day label or user id that getFileListCacheByAttr adds.
     */
    public synchronized static List<FileItem> getDayPhoto(Context context, String cacheKey) {
        mCache = ACache.get(context);
        JSONObject response = mCache.getAsJSONObject(cacheKey);
        List<FileItem> mList = new ArrayList<FileItem>();
        if (null != response) {
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                JSONArray data = response.optJSONArray("data");
                if (null != data && data.length() > 0) {
                    try {
                        JSONArray dayList = data.getJSONObject(0).optJSONArray("list");
                        if (null != dayList && dayList.length() > 0) {
                            for (int i = 0; i < dayList.length(); i++) {
                                JSONObject dayphoto = dayList.optJSONObject(i);
                                FileItem mFileItem = new FileItem();
                                mFileItem.getFileItem(dayphoto);
                                mList.add(mFileItem);
                            }
                        }
                    } catch (JSONException e) {
                        MLog.e("error", e.getMessage(), e);
                    }
                }

            }
        }
        return mList;
    }
}
