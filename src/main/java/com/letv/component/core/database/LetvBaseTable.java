package com.letv.component.core.database;

public abstract class LetvBaseTable{

	/**
	 * eg. "create table if not exists bookmarkTable ( _id integer primary key autoincrement, title text, url text not null, folder integer)"
	 * @return A sqlString which will create a table
	 */
	public abstract String getCreateTableSQLString();
	
	/**
	 * Should name the same table the create SQL string builds.
	 */
	public abstract String getTableName();
	
}
