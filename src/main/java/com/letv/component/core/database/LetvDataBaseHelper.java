/*
 * SQLiteOpenHelper that takes the database name and version from an IDatabaseHelperAgent and
 * forwards create, upgrade and open events to it.
 */
package com.letv.component.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LetvDataBaseHelper extends SQLiteOpenHelper {

	private IDatabaseHelperAgent mDBAgent;

	public LetvDataBaseHelper(Context context, IDatabaseHelperAgent dbAgent) {
		// A version higher than the stored one makes SQLiteOpenHelper call onUpgrade with both
		// numbers.
		super(context, dbAgent.getDBName(),  null, dbAgent.getDBVersion());
		mDBAgent = dbAgent;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (null != mDBAgent) {
			mDBAgent.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (null != mDBAgent) {
			mDBAgent.onUpgrade(db, oldVersion, newVersion);
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		
		// super.onOpen runs first, so the framework's open handling finishes before the agent sees
		// the database.
		super.onOpen(db);
		if (null != mDBAgent) {
			mDBAgent.onOpen(db);
		}
	}

}
