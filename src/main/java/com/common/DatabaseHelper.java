/*
 * Opens one SQLite database at schema version 1 and runs caller-written SQL strings on it. It
 * offers statements without results, typed row reads and an any-rows check. Creation and upgrade
 * do nothing, so each caller must create its own tables, for example with CREATE TABLE IF NOT
 * EXISTS.
 */
package com.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database. The screens create their own tables and send their own SQL.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		super(context, "galvovia.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public void createInsertUpdateDeleteData(String query)
	{
		// The SQL takes no bind arguments, so quotes inside text values must be doubled in the
		// string, as in 'it''s'.
		getWritableDatabase().execSQL(query);
	}

	/**
	 * One row a list, one value a column, read as the types say ("integer" or "text").
	 */
	public ArrayList<ArrayList<Object>> selectData(String query, String[] types)
	{
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		Cursor cursor = getReadableDatabase().rawQuery(query, null);
		while (cursor.moveToNext())
		{
			ArrayList<Object> row = new ArrayList<Object>();
			// Columns are read by position up to types.length, so types must follow the SELECT
			// list's order. Any type other than "integer" is read as a string.
			for (int col = 0; col < types.length; col++)
			{
				if (types[col].equals("integer"))
					row.add(cursor.getInt(col));
				else
					row.add(cursor.getString(col));
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	public boolean selectToRecordExists(String query)
	{
		Cursor cursor = getReadableDatabase().rawQuery(query, null);
		// True when the query returns at least one row.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}
}
