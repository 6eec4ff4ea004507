/*
 * Stores and reads cached entries in a local-cache table through the content resolver at
 * LetvContentProvider.URI_LOCALCACHETRACE. Rows are keyed by cacheId and can also be looked up by
 * assistkey. Saving first asks hasByCacheId whether a row with that cacheId exists, then either
 * updates that row or inserts a new one. Reads turn cursor rows into LocalCacheBean objects and
 * close the cursor in a finally block. Public methods are synchronized on the handler instance, so
 * the existence check and the write that follows do not interleave with other calls on the same
 * instance.
 */
package com.letv.android.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.letv.android.sdk.play.bean.LocalCacheBean;
import com.letv.android.sdk.utils.LetvTools;

import java.util.ArrayList;
import java.util.List;

public class LocalCacheTraceHandler {
	
	/**
	 * Supplies the content resolver used for every query, insert, update and delete.
	 */
	private Context context;
	
	public LocalCacheTraceHandler(Context context) {
		this.context = context;
	}
	
	/**
	 * 已存在则更新，否则插入
	 * @return true保存成功 ，false对象为空
	 */
	public synchronized boolean saveLocalCache(LocalCacheBean mLocalCacheBean) {
		
		// Returns false only for a null bean; a non-null bean is reported as saved without
		// checking what insert or update returned.
		if(mLocalCacheBean != null) {
			// hasByCacheId is synchronized as well, and Java locks are reentrant, so calling it
			// while holding this lock does not block.
			if(hasByCacheId(mLocalCacheBean.getCacheId())) {
				updateByCacheId(mLocalCacheBean);
			}else {
				
				ContentValues cv = new ContentValues();
				cv.put("cacheId", mLocalCacheBean.getCacheId());
				cv.put("markid", mLocalCacheBean.getMarkId());
				cv.put("cachedata", mLocalCacheBean.getCacheData());
				cv.put("cachetime", mLocalCacheBean.getCacheTime());
				cv.put("assistkey", mLocalCacheBean.getAssistKey());
				context.getContentResolver().insert(LetvContentProvider.URI_LOCALCACHETRACE, cv);

			}
			return true;
		}
		return false;
	}
	
	/**
	 * Not synchronized itself; its only caller here is saveLocalCache, which already holds the
	 * lock.
	 */
	private void updateByCacheId(LocalCacheBean mLocalCacheBean) {
		
		if(mLocalCacheBean != null) {
			ContentValues cv = new ContentValues();
			cv.put("cacheId", mLocalCacheBean.getCacheId());
			cv.put("markid", mLocalCacheBean.getMarkId());
			cv.put("cachedata", mLocalCacheBean.getCacheData());
			cv.put("cachetime", mLocalCacheBean.getCacheTime());
			cv.put("assistkey", mLocalCacheBean.getAssistKey());
			context.getContentResolver().update(LetvContentProvider.URI_LOCALCACHETRACE, cv, "cacheId=?", new String[]{mLocalCacheBean.getCacheId()});
		}
	}
	
	public synchronized LocalCacheBean getLocalCacheByCacheId(String cacheId) {
		
		Cursor cursor = null;
		LocalCacheBean mLocalCacheBean = null;
		try {
			cursor	 = context.getContentResolver().query(LetvContentProvider.URI_LOCALCACHETRACE, null, "cacheId= ?", new String[]{cacheId}, null);
			// Only the first matching row is read; with no match the method returns null.
			if(cursor != null && cursor.moveToNext()) {
				mLocalCacheBean = new LocalCacheBean(cursor.getString(cursor.getColumnIndex("cacheId")), cursor.getString(cursor.getColumnIndex("markid")), cursor.getString(cursor.getColumnIndex("cachedata")), cursor.getLong(cursor.getColumnIndex("cachetime")));
			}
		}finally {
			LetvTools.closeCursor(cursor);
		}
		
		return mLocalCacheBean;
	}
	
	public synchronized List<LocalCacheBean> getLocalCacheByAssistKey(String assistKey) {
		
		Cursor cursor = null;
		List<LocalCacheBean> list = null;
		try {
			cursor	 = context.getContentResolver().query(LetvContentProvider.URI_LOCALCACHETRACE, null, "assistkey= ?", new String[]{assistKey}, null);
			// With no matching rows the result is null, not an empty list, so callers must check
			// for null.
			if(cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<LocalCacheBean>();
				while(cursor.moveToNext()) {
					LocalCacheBean mLocalCacheBean = new LocalCacheBean(cursor.getString(cursor.getColumnIndex("cacheId")), cursor.getString(cursor.getColumnIndex("markid")), cursor.getString(cursor.getColumnIndex("cachedata")), cursor.getLong(cursor.getColumnIndex("cachetime")));
					list.add(mLocalCacheBean);
				}
			}
		}finally {
			LetvTools.closeCursor(cursor);
		}
		
		return list;
	}
	
	public synchronized void clearAll() {
		
		context.getContentResolver().delete(LetvContentProvider.URI_LOCALCACHETRACE, null, null);
	}
	
	public synchronized void deleteByCacheId(String cacheId) {
		
		context.getContentResolver().delete(LetvContentProvider.URI_LOCALCACHETRACE, "cacheId= ?", new String[]{cacheId});
	}
	
	public synchronized void clearOverdueData() {
		
	}
	
	public synchronized boolean hasByCacheId(String cacheId) {
		
		Cursor cursor = null;
		try {
			// Only the cacheId column is requested, because just the row count matters.
			cursor = context.getContentResolver().query(LetvContentProvider.URI_LOCALCACHETRACE, new String[]{"cacheId"}, "cacheId= ?", new String[]{cacheId}, null);
			return cursor.getCount() > 0;
		}finally {
			LetvTools.closeCursor(cursor);
		}
		
	}

}
