/*
 * Supplies a database's name, version, path and cursor factory, and receives the lifecycle calls
 * that LetvDataBaseHelper forwards to it.
 */
package com.letv.component.core.database;

import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseHelperAgent {

	public void onCreate(SQLiteDatabase db);

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db);

	public String getDBName();

	public String getDBPath();

	public int getDBVersion();

	public SQLiteDatabase.CursorFactory getCurorFactory();

}
