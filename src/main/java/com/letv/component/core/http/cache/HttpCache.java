/*
 * Stores serializable objects as Base64 text files in one directory and reads them back while they
 * are younger than the instance's freshness window; a file's age comes from its last-modified
 * time. saveCache writes only when no fresh copy exists, and readCache returns null for a missing,
 * stale or unreadable entry. checkCacheSize removes the whole directory once it grows past the
 * size limit. saveCache joins paths with new File(dir, name), while the read and delete methods
 * concatenate strings, so mCacheDir must end with a separator for both to name the same file.
 */
package com.letv.component.core.http.cache;

import android.util.Base64;

import com.letv.component.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 缓存类 缓存文件大小限制为5M, 超过5M删除全部缓存文件 缓存时间默认为10分钟, 如果有特殊需求在子类中修改
 */
public class HttpCache {

	protected String mCacheDir;
	protected long mCacheTime;
	protected static final long DEFAULT_CACHE_AVILABLE_SPACE = 5 * 1024 * 1024;
	/**
	 * 10 * 60 * 1000 = 600000 ms, or ten minutes.
	 */
	protected static final long CACHE_TIME = 10 * 60 * 1000;
	/** 缓存1周 **/
	protected static final long MUST_LOAD_TIME = 7 * 24 * 60 * 60 * 1000;

	/**
	 * time is the freshness window in milliseconds; a file counts as fresh while its age is below
	 * it.
	 */
	public HttpCache(String cacheDir, long time) {
		mCacheDir = cacheDir;
		mCacheTime = time;
	}

	/**
	 * 保存缓存
	 */
	public synchronized void saveCache(Object obj, String fileName) {
		try {
			File dir = new File(mCacheDir);
			if (!dir.exists()) {
				// mkdir creates only the last level. If a parent is missing, FileOutputStream
				// throws FileNotFoundException, and the catch below prints it.
				dir.mkdir();
			}
			File file = new File(dir, fileName);

			long currentTime = System.currentTimeMillis();
			boolean isUpdate = false;

			// A fresh file is kept, so a newer obj is not stored until the old file has aged out;
			// with 600000 ms, a save five minutes after the last one is skipped.
			if (!isExistCache(file) || (currentTime - getCacheTime(file)) >= mCacheTime) {
				isUpdate = true;
			}
			if (isUpdate) {
				if (file.exists()) {
					file.delete();
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream os = new ObjectOutputStream(baos);
				os.writeObject(obj);
				byte[] byte_data = baos.toByteArray();
				baos.close();
				os.close();
				// Base64.DEFAULT adds line breaks, and decoding with DEFAULT in readCache accepts
				// them.
				String content = Base64.encodeToString(byte_data, Base64.DEFAULT);
				FileOutputStream outStream = new FileOutputStream(file);
				byte[] bytes = content.getBytes();
				outStream.write(bytes);
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存
	 */
	public synchronized Object readCache(String fileName) {
		File file = new File(this.mCacheDir + fileName);

		Object obj = null;
		long currentTime = System.currentTimeMillis();
		boolean hasCache = false;
		// An age of exactly mCacheTime counts as stale here, matching the >= test in saveCache.
		hasCache = isExistCache(file) && (currentTime - getCacheTime(file)) < mCacheTime;
		if (hasCache) {
			String content = FileUtils.readFile(file);
			if (content != null) {
				try {
					byte[] data = Base64.decode(content, Base64.DEFAULT);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					ObjectInputStream ois = new ObjectInputStream(bais);
					obj = ois.readObject();
					bais.close();
					ois.close();
				} catch (Exception e) {
					// Any decoding or deserialization failure leaves obj null, so the caller sees
					// a cache miss.
					System.out.println("---" + e);
				}
			}
		}
		return obj;
	}

	/**
	 * 判断缓存文件大小,超出限制，删除文件
	 */
	public void checkCacheSize() {
		File dir = new File(this.mCacheDir);
		long fileSize = 0;
		try {
			fileSize = FileUtils.getFileSize(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Past 5 * 1024 * 1024 = 5242880 bytes the whole directory is deleted, not just the oldest
		// files.
		if (fileSize > DEFAULT_CACHE_AVILABLE_SPACE) {
			FileUtils.deleteFile(dir);
		}
	}

	public void deleteFileByCacheTime(String fileName) {
		File file = new File(this.mCacheDir + fileName);
		long currentTime = System.currentTimeMillis();
		long cacheTime = getCacheTime(file);
		// A missing file reports lastModified 0, so its age exceeds the window and the delete call
		// is tried anyway.
		if (currentTime - cacheTime > mCacheTime) {
			file.delete();
		}
	}

	public synchronized void deleteCache(String fileName) {
		File file = new File(this.mCacheDir + fileName);
		FileUtils.deleteFile(file);
	}

	public synchronized void deleteAllCache() {
		File file = new File(this.mCacheDir);
		FileUtils.deleteFile(file);
	}

	public boolean isExistCache(File file) {
		boolean existCache = false;
		if (file.exists()) {
			existCache = true;
		}
		return existCache;
	}

	/**
	 * File.lastModified returns 0 for a missing file, which makes such a file always look stale.
	 */
	public synchronized long getCacheTime(File file) {
		return file.lastModified();
	}
}
