/*
 * Declares the two-way mapping a table helper needs: one method builds a typed object from a
 * cursor row, the other turns an object into content values.
 */
package com.letv.android.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class	DatabaseBuilder<T>
{
	public abstract T build(Cursor cursor);
	
	public abstract ContentValues deconstruct(T t);
}
