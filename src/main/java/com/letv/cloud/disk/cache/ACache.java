/*
 * Stores JSON values as files, one per key, in an ACache folder under the app's cache directory.
 * get returns one shared instance per folder path, and every file access runs inside that
 * instance's lock, so reads and writes of the same folder do not overlap. Writing null deletes the
 * key, and an entry that no longer parses as JSON is deleted when read.
 */
package com.letv.cloud.disk.cache;

import android.content.Context;

import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地键值缓存: 每个键一个文件, 存在应用缓存目录的 ACache 下
 */
public class ACache {

    private static final String TAG = "ACache";
    private static final String CACHE_DIR = "ACache";

    /**
     * Keyed by absolute path so every caller of get shares one instance, and with it one lock, per
     * folder.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), CACHE_DIR));
    }

    /**
     * Synchronized on the class so two threads cannot create separate instances for the same
     * folder.
     */
    private static synchronized ACache get(File cacheDir) {
        ACache cache = mInstanceMap.get(cacheDir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(cacheDir);
            mInstanceMap.put(cacheDir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, JSONObject value) {
        put(key, value == null ? null : value.toString());
    }

    public void put(String key, JSONArray value) {
        put(key, value == null ? null : value.toString());
    }

    /**
     * Returns null for a missing key, a failed read or a bad entry; the bad entry is removed so
     * later reads skip the parse.
     */
    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            MLog.e(TAG, "bad cached object for " + key);
            remove(key);
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            MLog.e(TAG, "bad cached array for " + key);
            remove(key);
            return null;
        }
    }

    /**
     * True when the file is gone afterwards, counting an absent file as success.
     */
    public synchronized boolean remove(String key) {
        File file = newFile(key);
        return !file.exists() || file.delete();
    }

    /**
     * 清空全部缓存
     */
    public synchronized void clear() {
        // listFiles gives null when the folder does not exist yet, which is treated as already
        // clear.
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                MLog.e(TAG, "can't delete " + file);
            }
        }
    }

    private synchronized void put(String key, String value) {
        // Putting a null value deletes the key instead of writing it.
        if (value == null) {
            remove(key);
            return;
        }
        // Creates the folder lazily on the first write; if that fails, the value is dropped after
        // logging.
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            MLog.e(TAG, "can't make cache dir " + mCacheDir);
            return;
        }
        OutputStream out = null;
        try {
            // Opening the stream truncates any earlier value for the key; if the write fails
            // midway the file may hold partial text, which a later JSON read rejects and removes.
            out = new FileOutputStream(newFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            MLog.e(TAG, e.getMessage(), e);
        } finally {
            close(out);
        }
    }

    private synchronized String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sizes the buffer from the file length and loops because read may return fewer bytes
            // than asked; if the file ends early, only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            MLog.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            close(in);
        }
    }

    private File newFile(String key) {
        // The file name is Tools.md5 of the key, so any key, including one with slashes, maps to a
        // single file directly in the folder.
        return new File(mCacheDir, Tools.md5(key));
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                MLog.e(TAG, e.getMessage(), e);
            }
        }
    }
}
