/*
 * Process-wide singleton that shares one SQLiteDatabase among callers through a reference count.
 * initDatebase must run before getInstance. Each get call increments the count and opens the
 * database on the first call, and close shuts the database when the count returns to zero.
 */
package com.letv.component.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class LetvDatebase {
	
	private SQLiteDatabase mDatabase;
	
	private static LetvDataBaseHelper sqLiteOpenHelper = null;
	
	private static LetvDatebase mInstance;
	
	private AtomicInteger mOpenCounter = new AtomicInteger();
	
	/**
	 * Only the first call builds the helper; later calls keep the original context and agent.
	 */
	public static synchronized void initDatebase(Context context, IDatabaseHelperAgent dbAgent) {
		if (mInstance == null) {
			mInstance = new LetvDatebase();
			sqLiteOpenHelper = new LetvDataBaseHelper(context, dbAgent);
		}
	}
	
	public static synchronized LetvDatebase getInstance() {
		if (mInstance == null) {
			throw new IllegalStateException(
					LetvDatebase.class.getSimpleName() + " is not initialized, call initDatebase(..) method first.");
		}
		return mInstance;
	}
	
	public synchronized SQLiteDatabase getReadableDatabase() throws Exception {
		// Readable and writable calls share one counter, so while the count is above zero every
		// caller gets whichever database the first call opened.
		if(mOpenCounter.incrementAndGet() == 1) {
			mDatabase = sqLiteOpenHelper .getReadableDatabase();
		}
		return mDatabase;
	}

	public synchronized SQLiteDatabase getWritableDatabase() throws Exception{
		if(mOpenCounter.incrementAndGet() == 1) {
			mDatabase = sqLiteOpenHelper.getWritableDatabase();
		}
		return mDatabase;
    }

	public synchronized void close(){
		// Each get needs exactly one matching close: two gets then two closes move the count
		// 2→1→0, and the database closes only on the second close.
		if(mOpenCounter.decrementAndGet() == 0) {  
            mDatabase.close();  
        }  
    }

}
