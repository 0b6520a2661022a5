/*
 * Stores accounts that have logged in on the device in the SQLite table "Account", with encrypted
 * tokens. getInstance opens a writable database through AccountDbHelper into a static field that
 * every method reads, static ones included, so getInstance must run before any other call. save
 * encrypts the token, then inserts a new row or updates the row with the same uid. loadAll and
 * findByUsername decrypt the token on the way out, and loadAll also deletes rows ranked past
 * MAX_ENTRIES by timestamp. The public methods run inside a transaction and print exceptions
 * instead of throwing them.
 */
package com.xm.account2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xm.bean.User;
import com.xm.crypto.TokenCipher;

import java.util.ArrayList;

/**
 * 用户信息数据库处理工具类
 *
 * 加载时，按时间戳排序位置超过 MAX_ENTRIES 的历史记录会被删除
 */
public final class AccountDao {

	private static String tableName, ORDER_BY_TIMESTAMP;
	/**
	 * loadAll keeps the rows at cursor positions 0 through MAX_ENTRIES, so the value 2 keeps the
	 * three newest rows.
	 */
	private static int MAX_ENTRIES;
	private static String COLUMN_USERNAME, COLUMN_UID, COLUMN_TOKEN,
			COLUMN_TIMESTAMP;
	/**
	 * save encrypts with this key and loadAll and findByUsername decrypt with it, so all three use
	 * the same value.
	 */
	private static final String CRYPTO_KEY = "CHANGE_ME_TOKEN_KEY";
	private static SQLiteDatabase database;
	private static AccountDao instance = null;

	static {
		tableName = "Account";
		COLUMN_USERNAME = "username";
		COLUMN_UID = "uid";
		COLUMN_TOKEN = "token";
		COLUMN_TIMESTAMP = "timestamp";
		ORDER_BY_TIMESTAMP = COLUMN_TIMESTAMP + " DESC";
		MAX_ENTRIES = 2;
	}

	private AccountDao() {
	}

	/**
	 * Not synchronized. Only the first call's Context opens the database; later calls return the
	 * same instance and ignore ctx.
	 */
	public static AccountDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new AccountDao();
			AccountDbHelper dbHelper = new AccountDbHelper(ctx);
			database = dbHelper.getWritableDatabase();
		}
		return instance;
	}

	/**
	 * 保存用户登录信息，token加密后存储
	 *
	 * @param entity
	 */
	public final void save(User entity) {
		// Changes commit only if setTransactionSuccessful is reached. An exception skips it, so
		// endTransaction below rolls the insert or update back.
		database.beginTransaction();
		ContentValues values = new ContentValues();
		// findByUid runs inside this transaction and opens none of its own. Only whether it
		// returns null is used.
		boolean isHistoryUser = findByUid(entity.uid) != null;
		if (!isHistoryUser) {
			try {
				// The caller's User is changed: after save returns, entity.token holds the
				// encrypted value, not the one passed in.
				entity.token = TokenCipher.encrypt(entity.token, CRYPTO_KEY);
				values.put(COLUMN_USERNAME, entity.username);
				values.put(COLUMN_TOKEN, entity.token);
				values.put(COLUMN_TIMESTAMP, currentTimeSeconds());
				values.put(COLUMN_UID, entity.uid);

				database.insert(tableName, "", values);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
            // The update matches the row by uid, as the check above did, and changes only token and
            // timestamp. The stored username and uid keep their values.
            String whereClause = COLUMN_UID + "=?";
            String[] whereArgs = {entity.uid};
			try {
				entity.token = TokenCipher.encrypt(entity.token, CRYPTO_KEY);
				// 若已存在，仅更新token和时间戳
				values.put(COLUMN_TOKEN, entity.token);
				values.put(COLUMN_TIMESTAMP, currentTimeSeconds());

				database.update(tableName,
						values, whereClause, whereArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		database.endTransaction();
	}

	/**
	 * 返回所有历史用户的信息列表, 按时间戳降序
	 *
	 * @return
	 */
	public final ArrayList<User> loadAll() {
		database.beginTransaction();
		ArrayList<User> list = new ArrayList<User>();

		try {
			Cursor cursor = database.query(tableName, null, null,
					null, null, null, ORDER_BY_TIMESTAMP); // 按时间戳降序
			database.setTransactionSuccessful();
			while (cursor.moveToNext()) {
				// Example: with five rows, positions 0, 1 and 2 become User objects, and the rows
				// at positions 3 and 4 are deleted.
				if (cursor.getPosition() > MAX_ENTRIES) { // delete extra history users
					String username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
					try {
						String whereClause = COLUMN_USERNAME + "=?";
						String[] whereArgs = {username};
						// The delete matches by username, so it removes every row with that name,
						// not only the row under the cursor.
						database.delete(tableName, whereClause, whereArgs);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					User entity = new User();
					entity.username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
					entity.token = TokenCipher.decrypt(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN)), CRYPTO_KEY);
					cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));
					entity.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
					list.add(entity);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from the query or from a decrypt, yields null rather than a partial
			// list, so callers must check for null.
			return null;
		} finally {
			database.endTransaction();
		}
		return list;
	}

	/**
	 * 根据uid在数据库中查找user
	 *
	 * @param uid
	 */
	private static User findByUid(String uid) {
		try {
			String whereClause = COLUMN_UID + "=?";
			String[] whereArgs = {uid};
			Cursor cursor = database.query(tableName, null, whereClause,
					whereArgs, null, null, null);

			if (cursor.moveToNext()) {
				User entity = new User();
				entity.username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
				entity.token = cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN));
				cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));

				entity.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
				cursor.close();
				return entity;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据username在数据库中查找user
	 *
	 * 找到就返回
	 *
	 * @param username
	 */
	public static User findByUsername(String username) {
		// Reads the static database, so getInstance must have run first. Returns the first row
		// whose username matches, with its token decrypted, or null when nothing matches or any
		// step throws.
		User entity;
		database.beginTransaction();
		try {
			String whereClause = COLUMN_USERNAME + "=?";
            String[] whereArgs = {username};
			Cursor cursor = database.query(tableName, null, whereClause,
					whereArgs, null, null, null);
			if (cursor.moveToNext()) {
				entity = new User();
				entity.username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
				entity.token = TokenCipher.decrypt(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN)), CRYPTO_KEY);
				cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));

				entity.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
				cursor.close();
				database.setTransactionSuccessful();
				return entity;
			}
			cursor.close();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		return null;
	}

	/**
	 * 按username列删除与传入值匹配的纪录（不开启事务）
	 *
	 * @param uid
	 */
	private static void deleteByUid(String uid) {
		try {
			String whereClause = COLUMN_USERNAME + "=?";
            String[] whereArgs = {uid};
			database.delete(tableName, whereClause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据username删除数据库中的纪录
	 *
	 * @param username
	 */
	public static void deleteByUsername(String username) {
		database.beginTransaction();
		try {
			String whereClause = COLUMN_USERNAME + "=?";
            String[] whereArgs = {username};
			database.delete(tableName, whereClause,
					whereArgs);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 获取当前时间戳,长度为10位
	 *
	 * @return
	 */
	private static long currentTimeSeconds() {
		// Integer division drops the milliseconds, e.g. 12999 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 根据uid更新用户的时间戳
	 *
	 */
	private void updateTimestamp(User user) {
		// Sets the row with user.uid to the current second, which moves it to the front of
		// loadAll's newest-first order. An unmatched uid changes nothing.
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TIMESTAMP, currentTimeSeconds());

			String whereClause = COLUMN_UID + "=?";
            String[] whereArgs = {user.uid};
			database.update(tableName, values, whereClause,
					whereArgs);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

}
