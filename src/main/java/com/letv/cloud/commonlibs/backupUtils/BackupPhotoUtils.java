/*
 * Keeps photo backup bookkeeping: it reads DCIM images from the MediaStore, stores the last
 * successfully backed-up image and per-user failures through greenDAO DAOs, and reports counts as
 * PhotoInfo events posted on an Otto Bus. Callers share one instance from getInstance, and the
 * current backup mode sits in a static field that all callers share. The unbackup count joins
 * these parts: getLastSuccessBackupPhotoId gives the MediaStore id to start after,
 * getPhotoFilesInfo lists newer images, getFailureUpload adds earlier failures, and the merged
 * total is posted. Cloud counts come from an asynchronous HTTP GET whose callback posts the
 * result.
 */
package com.letv.cloud.commonlibs.backupUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoFailureStatus;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoFailureStatusDao;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoStatus;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoStatusDao;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BackupPhotoUtils {

    /**
     * Backup mode values accepted by setBackupType; the mode lives in a static field, so every
     * caller sees the same value, and it starts as BACKUP_TYPE_NO_BACKUP.
     */
    public static final String BACKUP_TYPE_NO_BACKUP = "BACKUP_TYPE_NO_BACKUP";
    public static final String BACKUP_TYPE_AUTO_BACKUP = "BACKUP_TYPE_AUTO_BACKUP";
    public static final String BACKUP_TYPE_USER_BACKUP = "BACKUP_TYPE_USER_BACKUP";
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static BackupPhotoUtils mInstance = null;
    /**
     * 相册路径
     */
    public static final String PHOTO_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    /**
     * 宏定义 图片信息内容字段
     */
    public static final String IMAGE_ID = "image_id";
    /**
     * Keys of the per-image maps built by getPhotoFilesInfo and of PhotoInfo.extInfo filled by
     * getLocalPhotoNum; DB_ID holds the MediaStore _ID as a String and IMAGE_DATE_MOD the
     * MediaStore modified time.
     */
    public static final String IMAGE_NAME = "image_name";
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_SIZE = "image_size";
    public static final String IMAGE_DATE_MOD = "image_date_mod";
    // 数据库id
    public static final String DB_ID = "db_id";
    // 文件id
    public static final String FILE_ID = "file_id";
    // 用户id
    public static final String USER_ID = "user_id";
    /**
     * 当前备份状态
     */
    private static String backupTypePhoto = BACKUP_TYPE_NO_BACKUP;
    /**
     * 宏定义 Map内容字段key
     */
    public static final String SSO_TK = "ssoTK";
    /**
     * Along with SSO_TK, a Bundle key that getCloudPhotoNum requires; the request URL is this
     * value followed by ?sso_tk= and the token.
     */
    public static final String URL = "url";
    public static final String DEVICE_ID = "deviceId";
    public static final String IMEI = "imei";
    public static final String LINK_NUM = "link_num";
    public static final String UID = "uid";
    public static final String FNAME = "fname";
    public static final String MODEL = "model";

    /**
     * Synchronized so that two threads calling it for the first time cannot each create an
     * instance.
     */
    public static synchronized BackupPhotoUtils getInstance() {
        if (mInstance == null)
            mInstance = new BackupPhotoUtils();
        return mInstance;
    }

    private BackupPhotoUtils() {
    }

    /**
     * 是否正在备份照片信息
     */
    public boolean isBackuping() {
        // True for both automatic and manual backup, because setBackupType only ever stores those
        // two values or the no-backup value.
        return !"BACKUP_TYPE_NO_BACKUP".equals(backupTypePhoto);
    }

    /**
     * 设置备份状态
     */
    public void setBackupType(String backupType) {
        // Any other input, null included, resets the mode to no backup, so backupTypePhoto never
        // holds an unknown value.
        if ("BACKUP_TYPE_AUTO_BACKUP".equals(backupType) || "BACKUP_TYPE_USER_BACKUP".equals(backupType)) {
            backupTypePhoto = backupType;
        } else {
            backupTypePhoto = "BACKUP_TYPE_NO_BACKUP";
        }
    }

    /**
     * 返回当前备份状态
     */
    public String getCurrentBackupType() {
        return backupTypePhoto;
    }

    /**
     * 备份类型是否为手动备份
     */
    public boolean isBackupTypeUser() {
        if ("BACKUP_TYPE_USER_BACKUP".equals(getCurrentBackupType())) {
            return true;
        }
        return false;
    }

    /**
     * 清空备份列表中失败项
     */
    public void clearFailureUpload(String user_id, BackupPhotoFailureStatusDao dao) {
        // Removes every failure row for this user in one SQL delete; entities already loaded stay
        // in the DAO's identity scope because they are not detached.
        DeleteQuery<BackupPhotoFailureStatus> bd = dao.queryBuilder()
                .where(BackupPhotoFailureStatusDao.Properties.UserId.eq(user_id)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取备份列表中失败项list
     */
    public List getFailureUpload(String user_id, BackupPhotoFailureStatusDao dao) {
        // Returns a raw List of BackupPhotoFailureStatus elements, which insertFailureStatus and
        // getLocalPhotoUnBackupAndFailureNum cast back one by one.
        Query<BackupPhotoFailureStatus> queryFailureBuild = dao.queryBuilder()
                .where(BackupPhotoFailureStatusDao.Properties.UserId.eq(user_id)).build();
        if (queryFailureBuild == null) {
            return null;
        } else {
            return queryFailureBuild.list();
        }
    }

    /**
     * 获取备份列表中失败项数量
     *
     * @return long
     */
    public long getFailureUploadNum(String user_id, BackupPhotoFailureStatusDao dao) {
        // Counts rows in the database instead of loading them as getFailureUpload does.
        long num = dao.queryBuilder().where(BackupPhotoFailureStatusDao.Properties.UserId.eq(user_id)).count();
        return num;
    }

    /**
     * 获取最后备份成功的图片id
     *
     * @return String 图片id
     */
    public String getLastSuccessBackupPhotoId(BackupPhotoStatusDao dao, String user_id) {
        String lastSuccessId = null;
        // Sorting by Id descending with limit 1 picks the user's row with the largest Id; its
        // last_success_id is a MediaStore _ID string, and null is returned when the user has no
        // row.
        Query<BackupPhotoStatus> lastQueryBuilder = dao.queryBuilder()
                .where(BackupPhotoStatusDao.Properties.UserId.eq(user_id))
                .orderDesc(BackupPhotoStatusDao.Properties.Id).limit(1).build();
        List<BackupPhotoStatus> resultList = lastQueryBuilder.list();
        if (resultList != null && resultList.size() > 0) {
            BackupPhotoStatus backupPhotoStatus1 = resultList.get(0);
            lastSuccessId = backupPhotoStatus1.getLast_success_id();
        }
        return lastSuccessId;
    }

    /**
     * 获取最后备份成功记录的时间
     *
     * @return long 毫秒
     */
    public long getLastSuccessBackupPhotoDate(BackupPhotoStatusDao dao, String user_id) {
        // -1 means the user has no success record; otherwise the returned value is the record's
        // Date in epoch milliseconds, and insertLastSuccessStatus sets that Date to the insert
        // time.
        long lastDate = -1;
        Query<BackupPhotoStatus> lastQueryBuilder = dao.queryBuilder()
                .where(BackupPhotoStatusDao.Properties.UserId.eq(user_id))
                .orderDesc(BackupPhotoStatusDao.Properties.Id).limit(1).build();
        if (lastQueryBuilder != null) {
            List<BackupPhotoStatus> resultList = lastQueryBuilder.list();
            if (resultList != null && resultList.size() > 0) {
                BackupPhotoStatus backupPhotoStatus1 = resultList.get(0);
                lastDate = backupPhotoStatus1.getDate().getTime();
            }
        }
        return lastDate;
    }

    /**
     * 获取手机未备份以及失败的照片数量
     *
     * @param context 上下文
     * @param bus     注册的订阅者
     * @param dao     数据库对象
     */
    public void getLocalPhotoUnBackupAndFailureNum(Context context, Bus bus, BackupPhotoStatusDao dao, String user_id, BackupPhotoFailureStatusDao backupPhotoFailureStatusDao) {
        // If a required argument is missing, an empty PhotoInfo with null total and storeType is
        // still posted when a bus exists, so subscribers get a reply.
        if (context == null || bus == null || dao == null || backupPhotoFailureStatusDao == null) {
            PhotoInfo mPhotoInfo = new PhotoInfo();
            if (bus != null) {
                bus.post(mPhotoInfo);
            }
            return;
        }
        Cursor mCursor = null;
        // Null when nothing has succeeded yet, and then getPhotoFilesInfo lists every DCIM image
        // instead of only those after this id.
        String dbId = getLastSuccessBackupPhotoId(dao, user_id);
        // 手机上的数据
        ArrayList<HashMap<String, Object>> mArrayList = getPhotoFilesInfo(dbId, context);
        // 备份失败的数据
        List mList = getFailureUpload(user_id, backupPhotoFailureStatusDao);
        // 出去重复数据后剩余项数
        List<String> mListDbId = new ArrayList<String>();
        // Failure ids are added first, and each new image is added only when its DB_ID is not
        // already present, which gives the union without duplicates; for example, failures 5 and 7
        // plus new images 7, 9 and 10 give 5, 7, 9, 10, a count of 4.
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                BackupPhotoFailureStatus failureStatus = (BackupPhotoFailureStatus) mList.get(i);
                mListDbId.add(failureStatus.getImageDbId());
            }
        }
        if (mArrayList != null) {
            for (HashMap<String, Object> photoFileInfo : mArrayList) {
                if (!mListDbId.contains((String) photoFileInfo.get(DB_ID))) {
                    mListDbId.add((String) photoFileInfo.get(DB_ID));
                }
            }
        }
        int count = (mListDbId != null && (mListDbId.size() > 0)) ? mListDbId.size() : 0;
        // The cursor is read only for its row count, the number of images whose path contains
        // PHOTO_DIR, and is closed right away.
        mCursor = getLocalPhotoInfoCursor(PHOTO_DIR, context);
        int localCount = 0;
        if (mCursor != null) {
            localCount = mCursor.getCount();
            mCursor.close();
        }
        count = (count > 0) ? count : 0;
        // Caps the result at the local total; in the example above, with 3 local images the posted
        // total is 3, not 4.
        count = (count <= localCount) ? count : localCount;
        PhotoInfo mPhotoInfo = new PhotoInfo();
        mPhotoInfo.total = String.valueOf(count);
        mPhotoInfo.storeType = PhotoInfo.PHOTO_UNBACKUP;
        bus.post(mPhotoInfo);
    }

    /**
     * 获取手机上的照片数量
     *
     * @param postfix 相册路径
     * @param context 上下文
     * @param bus     注册的订阅者
     * @return boolean 成功 true
     */
    public boolean getLocalPhotoNum(String postfix, Context context, Bus bus) {
        // Like getLocalPhotoUnBackupAndFailureNum, bad input still posts an empty PhotoInfo, and
        // false tells the caller that nothing was counted.
        if (TextUtils.isEmpty(postfix) || context == null || bus == null) {
            PhotoInfo mPhotoInfo = new PhotoInfo();
            if (bus != null) {
                bus.post(mPhotoInfo);
            }
            return false;
        }
        Cursor mCursor = null;
        int count = 0;
        mCursor = getLocalPhotoInfoCursor(postfix, context);
        PhotoInfo mPhotoInfo = new PhotoInfo();
        mPhotoInfo.extInfo = new HashMap<String, Object>();
        if (mCursor != null) {
            count = mCursor.getCount();
            // The cursor is sorted by modified time descending, so the last row is the image
            // modified longest ago; the column indexes follow the projection order in
            // getLocalPhotoInfoCursor, and extInfo stays empty when there are no rows.
            if (mCursor.moveToLast()) {
                String _id = mCursor.getString(0);
                String _name = mCursor.getString(1);
                String _path = mCursor.getString(2);
                int _size = mCursor.getInt(3);
                long _modify = mCursor.getLong(4);
                mPhotoInfo.extInfo.put(IMAGE_ID, _id);
                mPhotoInfo.extInfo.put(IMAGE_NAME, _name);
                mPhotoInfo.extInfo.put(IMAGE_PATH, _path);
                mPhotoInfo.extInfo.put(IMAGE_DATE_MOD, _modify);
                mPhotoInfo.extInfo.put(IMAGE_SIZE, _size);
            }
            mCursor.close();
        }
        mPhotoInfo.total = String.valueOf(count);
        mPhotoInfo.storeType = PhotoInfo.PHOTO_STORE_LOCAL;
        bus.post(mPhotoInfo);
        return true;
    }

    /**
     * 获取手机上照片信息的Cursor子项
     *
     * @param postfix 相册路径
     * @param context 上下文
     * @return 手机上照片信息的Cursor子项
     */
    private Cursor getLocalPhotoInfoCursor(String postfix, Context context) {
        Cursor mCursor = null;
        ContentResolver mContentResolver = context.getContentResolver();
        String[] projects = new String[]{MediaStore.Images.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
        // LIKE with %postfix% matches any image whose path contains postfix anywhere, not only at
        // the start; the result can be null, and the caller owns the cursor and must close it.
        mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projects, Media.DATA
                + " like ?", new String[]{"%" + postfix + "%"}, Media.DATE_MODIFIED + " desc");
        return mCursor;
    }

    /**
     * 获取云存储上的照片数量
     *
     * @param map     请求参数
     * @param context 上下文
     * @param bus     注册的订阅者
     * @return boolean 成功 true
     */
    public boolean getCloudPhotoNum(Bundle map, Context context, final Bus bus) {
        // Both SSO_TK and URL must be in the Bundle, and the token is appended to the URL exactly
        // as stored.
        if (map == null || !map.containsKey(SSO_TK) || !map.containsKey(URL)
                || context == null || bus == null) {
            return false;
        }
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        String ssoTK = map.getString(SSO_TK);
        String urlPrex = map.getString(URL);
        String url = urlPrex + "?sso_tk=" + ssoTK;
        // The request runs asynchronously, so the true returned below only means the request was
        // started; the count reaches subscribers later through the bus.
        mHttpClient.get(context, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int mErrorCode = response.optInt("errorCode");
                // optInt yields 0 when errorCode is absent, so a reply without it counts as
                // success, while a nonzero errorCode posts nothing at all.
                if (mErrorCode == 0) {
                    String data = response.optString("data");
                    // A missing or empty data field is reported as a total of "0".
                    data = (TextUtils.isEmpty(data)) ? "0" : data;
                    PhotoInfo mPhotoInfo = new PhotoInfo();
                    mPhotoInfo.total = data;
                    mPhotoInfo.storeType = PhotoInfo.PHOTO_STORE_CLOUD;
                    bus.post(mPhotoInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request posts an empty PhotoInfo with null total and storeType.
                PhotoInfo mPhotoInfo = new PhotoInfo();
                bus.post(mPhotoInfo);
            }
        });
        return true;
    }

    /**
     * 插入上次备份成功项
     */
    public void insertLastSuccessStatus(BackupPhotoStatusDao dao, HashMap<String, Object> last_success_info) {
        if (last_success_info == null || dao == null) {
            return;
        }
        // All five keys must be present or nothing is written; IMAGE_DATE_MOD must hold a Date and
        // the other values Strings for the casts below.
        if (!last_success_info.containsKey(USER_ID) || !last_success_info.containsKey(IMAGE_DATE_MOD)
                || !last_success_info.containsKey(DB_ID) || !last_success_info.containsKey(IMAGE_NAME)
                || !last_success_info.containsKey(IMAGE_PATH)) {
            return;
        }
        BackupPhotoStatus backupPhotoStatus = new BackupPhotoStatus();
        // The stored date is the time of insertion, not the image's date, and
        // getLastSuccessBackupPhotoDate returns it.
        backupPhotoStatus.setDate(new Date());
        backupPhotoStatus.setLast_success_id((String) last_success_info.get(BackupPhotoUtils.DB_ID));
        backupPhotoStatus
                .setLast_success_filename((String) last_success_info.get(BackupPhotoUtils.IMAGE_NAME));
        backupPhotoStatus
                .setLast_success_modify_date((Date) last_success_info.get(BackupPhotoUtils.IMAGE_DATE_MOD));
        backupPhotoStatus.setLast_success_path((String) last_success_info.get(BackupPhotoUtils.IMAGE_PATH));
        backupPhotoStatus.setUserId((String) last_success_info.get(BackupPhotoUtils.USER_ID));
        dao.insert(backupPhotoStatus);
    }

    /**
     * 插入备份失败项
     */
    public void insertFailureStatus(BackupPhotoFailureStatusDao dao, HashMap<String, Object> failureMap) {
        if (failureMap == null || dao == null) {
            return;
        }
        // Seven keys are required or the call returns silently; IMAGE_DATE_MOD must hold a Date
        // and IMAGE_SIZE a Long for the casts below.
        if (!failureMap.containsKey(USER_ID) || !failureMap.containsKey(FILE_ID) || !failureMap.containsKey(IMAGE_DATE_MOD) || !failureMap.containsKey(DB_ID) || !failureMap.containsKey(IMAGE_NAME) || !failureMap.containsKey(IMAGE_PATH) || !failureMap.containsKey(IMAGE_SIZE)) {
            return;
        }
        // Each FILE_ID is recorded at most once per user: the method scans the user's existing
        // failures and skips the insert on a match, and TextUtils.equals treats two nulls as
        // equal.
        boolean isExistInFailureUpload = false;
        List failureUploadList = getFailureUpload((String) failureMap.get(USER_ID), dao);
        for (int i = 0; i < failureUploadList.size(); i++) {
            BackupPhotoFailureStatus uploadFailureStatus = (BackupPhotoFailureStatus) failureUploadList.get(i);
            if (TextUtils.equals((String) failureMap.get(FILE_ID),
                    uploadFailureStatus.getFileId())) {
                isExistInFailureUpload = true;
                break;
            }
        }
        if (!isExistInFailureUpload) {
            BackupPhotoFailureStatus backupPhotoFailureStatus = new BackupPhotoFailureStatus();
            backupPhotoFailureStatus.setUserId((String) failureMap.get(BackupPhotoUtils.USER_ID));
            backupPhotoFailureStatus.setFileId((String) failureMap.get(BackupPhotoUtils.FILE_ID));
            backupPhotoFailureStatus.setImageDateMod((Date) failureMap.get(BackupPhotoUtils.IMAGE_DATE_MOD));
            backupPhotoFailureStatus.setImageDbId((String) failureMap.get(BackupPhotoUtils.DB_ID));
            backupPhotoFailureStatus.setImageName((String) failureMap.get(BackupPhotoUtils.IMAGE_NAME));
            backupPhotoFailureStatus.setImagePath((String) failureMap.get(BackupPhotoUtils.IMAGE_PATH));
            backupPhotoFailureStatus.setImageSize((Long) failureMap.get(BackupPhotoUtils.IMAGE_SIZE));
            dao.insert(backupPhotoFailureStatus);
        }
    }

    /**
     * 获取SDCard上照片信息list
     *
     * @param _date_modify 最后备份成功item的db_id
     */
    public ArrayList<HashMap<String, Object>> getPhotoFilesInfo(String _date_modify, Context context) {
        ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
        Cursor mCursor = null;
        HashMap<String, Object> mHashMap = null;
        ContentResolver mContentResolver = context.getContentResolver();
        String[] projects = new String[]{MediaStore.Images.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
        String where = "";
        String[] whereStr = null;
        // When _date_modify is non-empty, it is bound as the value that _id must exceed, so only
        // images after that id are listed; otherwise every image whose path contains PHOTO_DIR is
        // listed.
        if (!TextUtils.isEmpty(_date_modify)) {
            where = Media.DATA + " like ? and _id>" + " ?";
            whereStr = new String[]{"%" + BackupPhotoUtils.PHOTO_DIR + "%", _date_modify};
        } else {
            where = Media.DATA + " like ?";
            whereStr = new String[]{"%" + BackupPhotoUtils.PHOTO_DIR + "%"};
        }
        // No sort order is passed, so rows arrive in the provider's default order.
        mCursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, projects, where, whereStr, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String _id = mCursor.getString(0);
                String _name = mCursor.getString(1);
                String _path = mCursor.getString(2);
                int _size = mCursor.getInt(3);
                long _modify = mCursor.getLong(4);
                File mFile = new File(_path);
                // Rows whose file no longer exists on disk are skipped, so the list can be shorter
                // than the cursor; DB_ID keeps the _id as a String for the contains checks in
                // getLocalPhotoUnBackupAndFailureNum.
                if (mFile != null && mFile.exists()) {
                    mHashMap = new HashMap<String, Object>();
                    mHashMap.put(BackupPhotoUtils.IMAGE_NAME, _name);
                    mHashMap.put(BackupPhotoUtils.IMAGE_PATH, _path);
                    mHashMap.put(BackupPhotoUtils.IMAGE_DATE_MOD, _modify);
                    mHashMap.put(BackupPhotoUtils.IMAGE_SIZE, _size);
                    mHashMap.put(BackupPhotoUtils.DB_ID, _id);
                    mArrayList.add(mHashMap);
                }
            }
            mCursor.close();
        }
        return mArrayList;
    }

}
