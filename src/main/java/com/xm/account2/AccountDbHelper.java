/*
 * Creates the SQLite file XMAccount.db with the single Account table that AccountDao reads and
 * writes.
 */
package com.xm.account2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库表创建类
 */
public final class AccountDbHelper extends SQLiteOpenHelper {

	private static int DB_VERSION = 1;
	private static String DB_NAME = "XMAccount.db";

	/**
	 * Must match AccountDao's tableName, which is also "Account".
	 */
	private static String TABLE_NAME = "Account";
	/**
	 * SQLite fills _id. isHideFloat and isAutoLogin are created, but AccountDao never reads or
	 * writes them.
	 */
	private String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid VARCHAR(15), username VARCHAR(50), token VARCHAR(50), " +
			"isHideFloat VARCHAR(5), isAutoLogin VARCHAR(5),"
			+ "timestamp VARCHAR(15))";

	public AccountDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@SuppressWarnings("unused")
	private AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
		super(context, name, factory, version);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
