/*
 * Stores plain objects in SQLite: each public, non-static, non-final field maps to a TEXT column
 * of the same name, next to an autoincrement _id key. initDefaultDatabasePath must run first,
 * because it fixes the directory and builds the shared instance that every static method points at
 * a file with setDatabaseName before acting, under the class lock. Each instance operation opens
 * the database lazily, runs under mLock, and closes the cursor and database in finally, so no
 * connection outlives a call. Reads turn rows into objects by reflection, matching column names to
 * field names; writes take ContentValues built by the caller.
 */
package com.quadavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.bellatro.util.Logger;
import com.bellatro.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 数据库工具
 */
public class DBUtils {

	/** 数据库文件名 **/
	public static final String RMT_DB_NAME = "bellatro.db";

	/**
	 * Passed as the nullColumnHack argument of SQLiteDatabase.insert.
	 */
	public static final String DEFAULT_NULL_COLUMN_HACK = "";

	/**
	 * Shared by every static method; null until initDefaultDatabasePath runs, and its target file
	 * changes with each setDatabaseName call.
	 */
	private static DBUtils mDBUtils;

	/** 数据库目录 **/
	private static String PATH_DATABASE;

	/**
	 * 初始化默认的数据库文件存储路径
	 * 
	 * @param context
	 * 
	 */
	public static final void initDefaultDatabasePath(final Context context) {

		// The file name only serves to locate the app's database directory, which is the parent
		// kept here.
		final File dbFile = context.getDatabasePath("temp").getParentFile();
		// Creates the directory so the first openDatabase in it has a folder to write to.
		dbFile.mkdirs();

		PATH_DATABASE = dbFile.getPath();

		mDBUtils = new DBUtils(RMT_DB_NAME);
	}

	/**
	 * 获取数据库文件路径
	 * 
	 * @param databaseName
	 * @return
	 */
	public final static String getDatabasePath(final String databaseName) {
		// Depends on PATH_DATABASE from initDefaultDatabasePath; for example the name "notes.db"
		// becomes the database directory plus "/notes.db".
		return PATH_DATABASE + "/" + databaseName;
	}

	/** 同步对象 **/
	private Object mLock = new Object();
	/**
	 * Cursor from the latest rawQuery, kept so closeDatabase can close it along with the
	 * connection.
	 */
	private Cursor mCursor;
	private SQLiteDatabase mSQLiteDatabase;
	private String mDatabasePath;

	public DBUtils() {
	}

	public DBUtils(String databaseName) {
		mDatabasePath = getDatabasePath(databaseName);
	}

	public DBUtils setDatabaseName(String databaseName) {
		// A null name falls back to RMT_DB_NAME. Returning this lets the static methods chain the
		// operation. An already open connection is not reopened, so the new path takes effect only
		// after closeDatabase.
		mDatabasePath = getDatabasePath(databaseName == null? RMT_DB_NAME: databaseName);
		return this;
	}

	/**
	 * 获取数据库操作
	 * <p/>
	 * 高级操作占用资源
	 * 
	 * @return
	 */
	public final SQLiteDatabase getSQLiteDatabase() {

		// Opened on first use and reused until closeDatabase clears it; CREATE_IF_NECESSARY
		// creates the file if it does not exist yet.
		if (mSQLiteDatabase == null) {
			mSQLiteDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		}

		return mSQLiteDatabase;
	}

	/**
	 * 关闭数据库
	 */
	public final void closeDatabase() {
		// The cursor is closed before the database that produced it.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase.close();
		}

		// Cleared so the next getSQLiteDatabase opens a fresh connection, possibly to a different
		// path.
		mSQLiteDatabase = null;
	}

	public long insert(String table, ContentValues values) {
		synchronized (mLock) {
			try {
				// Gives the new row id, which for tables built here is the _id. Both
				// SQLiteDatabase.insert on failure and the catch below yield -1.
				return getSQLiteDatabase().insert(table, DEFAULT_NULL_COLUMN_HACK, values);
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				// Runs on success and failure alike, so each write opens and closes the database
				// once.
				closeDatabase();
			}
			return -1;
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		synchronized (mLock) {
			try {
				// Returns the number of rows changed; 0 means nothing matched, while -1 comes only
				// from the catch.
				return getSQLiteDatabase().update(table, values, whereClause, whereArgs);
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				closeDatabase();
			}
			return -1;
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		synchronized (mLock) {
			try {
				// Same return rule as update: a row count, or -1 after an exception.
				return getSQLiteDatabase().delete(table, whereClause, whereArgs);
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				closeDatabase();
			}
			return -1;
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		synchronized (mLock) {
			try {
				getSQLiteDatabase().execSQL(sql, bindArgs);
			} catch (Exception e) {
				Logger.logException(e);
				// The return still passes through finally, so the database is closed either way.
				return;
			} finally {
				closeDatabase();
			}
		}
	}
	
	public void execSQL(String sql) {
		synchronized (mLock) {
			try {
				getSQLiteDatabase().execSQL(sql);
			} catch (Exception e) {
				Logger.logException(e);
				return;
			} finally {
				closeDatabase();
			}
		}
	}

	/**
	 * 查询SQL入口。
	 * <p/>
	 * 注意结束方法请调用closeDatabase()释放资源
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// The cursor stays tied to the open database, and reading it is only valid until
		// closeDatabase, which closes both.
		mCursor = getSQLiteDatabase().rawQuery(sql, selectionArgs);
		return mCursor;
	}

	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}

	/**
	 * Maps only the first row; null when there is no row or when any step throws.
	 */
	protected Object queryForObject(final Class<?> clazz, final String sql,
			final String[] selectionArgs) {

		synchronized (mLock) {
			Object result = null;
			try {
				final Cursor cursor = rawQuery(sql, selectionArgs);

				if (cursor.moveToFirst()) {
					result = cursorValueToObject(clazz, cursor);
				}
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				closeDatabase();
			}

			return result;
		}
	}

	protected List queryForList(final Class<?> clazz, final String sql,
			final String[] selectionArgs) {

		synchronized (mLock) {
			try {
				final Cursor cursor = rawQuery(sql, selectionArgs);

				// The whole list is built before finally closes the cursor.
				return cursorToListData(clazz, cursor);
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				closeDatabase();
			}

			// Unlike the static queryForList, failure yields null rather than an empty list.
			return null;
		}
	}

	/**
	 * 根据Class获取表名称
	 * 
	 * @param clazz
	 * @return
	 */
	public final static String getTableName(final Class<?> clazz) {
		return clazz.getSimpleName();
	}

	public final static String getTableName(final Class<?> clazz, final long tableId) {
		// Only a positive id adds a suffix, e.g. class Note with 3 gives "Note_3", and with 0 or
		// -1 gives "Note".
		return getTableName(clazz) + (tableId > 0 ? "_" + tableId : "");
	}

	/**
	 * 获取创建表的SQL语句
	 * 
	 * @param clazz
	 * @return
	 */
	public final static String getCreateTableIfNotExistsSQL(final Class<?> clazz, final long tableId) {
		final StringBuffer sql = new StringBuffer();

		sql.append("CREATE TABLE IF NOT EXISTS ");

		final String tableName = getTableName(clazz, tableId);

		sql.append(tableName);
		sql.append("(");

		// getDeclaredFields covers only fields declared in clazz itself, not inherited ones.
		for (final Field field : clazz.getDeclaredFields()) {
			final int modifiers = field.getModifiers();

			// Same filter as the upgrade and read paths, so the columns created, added and read
			// stay the same set.
			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
				continue;
			}

			sql.append(field.getName());

			// Every field becomes TEXT whatever its Java type, e.g. public String title and public
			// int count give "Note(title TEXT default '', count TEXT default '', _id INTEGER
			// PRIMARY KEY autoincrement )".
			sql.append(" TEXT default '', ");
		}

		// The _id column closes the list, so no comma is left dangling; a class with no mapped
		// fields gets a table with only _id.
		sql.append("_id INTEGER PRIMARY KEY autoincrement )");

		return sql.toString();
	}

	/**
	 * Compares the mapped fields with the table's current columns and returns one ALTER TABLE ADD
	 * COLUMN per missing field, each ending in ';' for splitting; empty when none is missing.
	 */
	public synchronized final static String getCreateTableUpgradeAddColumnSQL(final String databaseName, final Class<?> clazz, final long tableId) {
		final StringBuffer sql = new StringBuffer();
		final String tableName = getTableName(clazz, tableId);
		final HashSet<String> mDBColumns = new HashSet<String>();

		try {
			// WHERE 1=0 returns no rows but the cursor still reports the column names. If the
			// query throws, the set stays empty and every field gets an ALTER.
			final Cursor cursor = mDBUtils.setDatabaseName(databaseName).rawQuery("SELECT * FROM " + tableName + " WHERE 1=0");
			String[] columnNames = cursor.getColumnNames();
			for (String mDBColumn : columnNames) {
				mDBColumns.add(mDBColumn);
			}
		} catch (Exception e) {
		} finally {
			mDBUtils.closeDatabase();
		}

		for (final Field field : clazz.getDeclaredFields()) {
			final int modifiers = field.getModifiers();

			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
				continue;
			}

			final String fieldName = field.getName();

			if (mDBColumns.contains(fieldName)) {
				continue;
			} else {
				sql.append("ALTER TABLE " + tableName + " ADD COLUMN " + fieldName + " TEXT default '';  \n");
			}
		}

		return sql.toString();
	}

	public final static String getCreateTableIfNotExistsSQL(final Class<?> clazz) {
		return getCreateTableIfNotExistsSQL(clazz, -1);
	}

	/**
	 * 将cursor数据转换为对应的对象，只转换可以转换的类型。 对象完成数据转换
	 * 
	 * @param clazz
	 * @param cursor
	 * @return
	 */
	public final static Object cursorValueToObject(final Class<?> clazz, final Cursor cursor) throws InstantiationException, IllegalAccessException {
		// clazz needs an accessible no-argument constructor; otherwise newInstance throws to the
		// caller.
		return cursorValueToObject(clazz.newInstance(), cursor);
	}

	/**
	 * 将cursor数据转换为对应的对象，只转换可以转换的类型。 对象完成数据转换
	 * 
	 * @param object
	 * @param cursor
	 * @return
	 */
	public final static Object cursorValueToObject(final Object object, final Cursor cursor) throws InstantiationException, IllegalAccessException {
		for (final Field field : object.getClass().getDeclaredFields()) {
			try {

				final int modifiers = field.getModifiers();

				if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
					continue;
				}

				// Fields are matched by column name; -1 means the result lacks that column, so the
				// field keeps its current value.
				final int index = cursor.getColumnIndex(field.getName());
				if (index == -1) {
					continue;
				}

				final Class<?> type = field.getType();

				// Tables built here hold TEXT, so the numeric getters convert stored text. Any
				// throw while converting or setting lands in the empty catch, leaving that field
				// as it was while the rest continue.
				if (type == String.class) {

					field.set(object, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {

					field.set(object, cursor.getInt(index));
				} else if (type == float.class || type == Float.class) {

					field.set(object, cursor.getFloat(index));
				} else if (type == long.class || type == Long.class) {

					field.set(object, cursor.getLong(index));
				} else if (type == double.class || type == Double.class) {

					field.set(object, cursor.getDouble(index));
				} else if (type == short.class || type == Short.class) {

					field.set(object, cursor.getShort(index));
				} else if (type == new byte[0].getClass()) {

					field.set(object, cursor.getBlob(index));
				} else if (type == boolean.class || type == Boolean.class) {

					// Booleans are read as text: "true" in any case, or the 1 that ContentValues
					// stores for a Boolean, is true; anything else, null too, is false.
					field.set(object, "1".equals(cursor.getString(index)) || Boolean.valueOf(cursor.getString(index)));
				}
			} catch (Exception e) {
			}
		}

		return object;
	}

	/**
	 * cursor数据转换为对应的对象，只转换可以转换的类型。 数据集完成数据转换
	 * 
	 * @param clazz
	 * @param cursor
	 * @return
	 */
	public final static List cursorToListData(final Class<?> clazz, final Cursor cursor) throws InstantiationException, IllegalAccessException {
		final ArrayList datas = new ArrayList();

		// moveToNext starts from the cursor's current position; a fresh cursor sits before the
		// first row, so every row is read.
		while (cursor.moveToNext()) {
			datas.add(cursorValueToObject(clazz, cursor));
		}

		return datas;
	}

	/**
	 * 删除表
	 * 
	 * @param databaseName
	 * @param tableName
	 */
	public synchronized final static void dropTable(final String databaseName, final String tableName) {
		// tableName is put into the SQL as given, with no quoting.
		final String sql = "DROP TABLE IF EXISTS " + tableName;

		mDBUtils.setDatabaseName(databaseName).execSQL(sql);
	}

	public synchronized final static void createTableIfNotExists(final String databaseName, final Class<?> clazz) {
		createTableIfNotExists(databaseName, clazz, -1);
	}

	public synchronized final static void createTableIfNotExists(final String databaseName, final Class<?> clazz, final long tableId) {
		String sql = getCreateTableIfNotExistsSQL(clazz, tableId);

		mDBUtils.setDatabaseName(databaseName).execSQL(sql);

        // 统一处理版本升级的新增字段
        sql = getCreateTableUpgradeAddColumnSQL(databaseName, clazz, tableId);
        // execSQL runs one statement, so each ALTER goes on its own
        for (String alter : sql.split(";")) {
            // Splitting on ';' leaves a trailing piece of spaces and a newline, e.g. two ALTERs
            // give three pieces; the blank one is skipped.
            if (StringUtils.isNotBlank(alter)) {
                mDBUtils.setDatabaseName(databaseName).execSQL(alter);
            }
        }
	}

	/**
	 * 插入数据表数据
	 * 
	 * @param clazz
	 * @param value
	 * @return
	 */
	public synchronized final static long insert(final String databaseName, final Class<?> clazz, final ContentValues value) {

		// Uses the bare class name, so this overload never reaches a numbered table such as
		// Note_3; the tableName overload serves those.
		final String tableName = getTableName(clazz);

		return mDBUtils.setDatabaseName(databaseName).insert(tableName, value);
	}

	public synchronized final static long insert(final String databaseName, final String tableName, final ContentValues value) {
		return mDBUtils.setDatabaseName(databaseName).insert(tableName, value);
	}

	/**
	 * 删除数据表数据
	 */
	public synchronized final static int delete(final String databaseName, final Class<?> clazz, final String whereClause, final String[] whereArgs) {
		final String tableName = getTableName(clazz);

		return mDBUtils.setDatabaseName(databaseName).delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 删除数据表数据
	 */
	public synchronized final static int delete(final String databaseName, final String tableName, final String whereClause, final String[] whereArgs) {
		return mDBUtils.setDatabaseName(databaseName).delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 更新数据表数据
	 */
	public synchronized final static int update(final String databaseName, final Class<?> clazz, final ContentValues values, final String whereClause, final String[] whereArgs) {
		final String tableName = getTableName(clazz);

		return mDBUtils.setDatabaseName(databaseName).update(tableName, values, whereClause, whereArgs);
	}

	public synchronized final static int update(final String databaseName, final String tableName, final ContentValues values, final String whereClause, final String[] whereArgs) {
		return mDBUtils.setDatabaseName(databaseName).update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * 查询返回第一个数据数据
	 * 
	 * @return
	 */
	public synchronized final static Object queryForObject(final String databaseName, final Class<?> clazz, final String sql,
                                                           final String[] selectionArgs) {
		try {
			Object result = null;

			// The name is set and the query run under the class lock, so another static call
			// cannot retarget the shared instance in between.
			final Cursor cursor = mDBUtils.setDatabaseName(databaseName).rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {
				result = cursorValueToObject(clazz, cursor);
			}

			return result;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			// Closes cursor and database after the object is filled, so the result holds copied
			// values only.
			mDBUtils.closeDatabase();
		}

		return null;
	}

	public synchronized final static Object queryForObject(final String databaseName, final Class<?> clazz, final String[] columns, final String selection,
														   final String[] selectionArgs, final String groupBy,
														   final String having, final String orderBy) {

		final String tableName = getTableName(clazz);

		return queryForObject(databaseName, tableName, clazz, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public synchronized final static Object queryForObject(final String databaseName, final String tableName, final Class<?> clazz, final String[] columns, final String selection,
														   final String[] selectionArgs, final String groupBy,
														   final String having, final String orderBy) {
		final boolean distinct = false;
		// Limits the result to one row, e.g. table Note, null columns, selection "title=?" gives
		// "SELECT * FROM Note WHERE title=? LIMIT 1".
		final String limit = "1";
		final String sql = SQLiteQueryBuilder.buildQueryString(distinct, tableName, columns, selection, groupBy, having, orderBy, limit);
		return queryForObject(databaseName, clazz, sql, selectionArgs);
	}

	/**
	 * 查询返回数据集
	 * 
	 * @param clazz
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */

	public synchronized final static ArrayList queryForList(final String databaseName, final Class<?> clazz, final String sql, final String[] selectionArgs) {
		// Empty on no rows or on failure; objects added before an exception stay in the list.
		final ArrayList list = new ArrayList();
		try {
			final Cursor cursor = mDBUtils.setDatabaseName(databaseName).rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				list.add(cursorValueToObject(clazz, cursor));
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			mDBUtils.closeDatabase();
		}

		return list;
	}

	public synchronized final static ArrayList queryForList(final String databaseName, final String tableName, final Class<?> clazz, final String[] columns, final String selection,
			final String[] selectionArgs, final String groupBy,
			final String having, final String orderBy) {
		final boolean distinct = false;
		// A null limit adds no LIMIT clause, so all matching rows are returned.
		final String limit = null;
		final String sql = SQLiteQueryBuilder.buildQueryString(distinct, tableName, columns, selection, groupBy, having, orderBy, limit);
		return queryForList(databaseName, clazz, sql, selectionArgs);
	}

	public synchronized final static ArrayList queryForList(final String databaseName, final Class<?> clazz, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy,
			final String having, final String orderBy) {
		final String tableName = getTableName(clazz);
		return queryForList(databaseName, tableName, clazz, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public synchronized final static int rawCountQuery(final String databaseName, final String tableName, final String whereClause, final String[] whereArgs) {
		final StringBuilder query = new StringBuilder(120);
		// For example Note with "title=?" gives "SELECT COUNT(_id) FROM Note WHERE title=?"; a
		// blank clause counts the whole table.
		query.append("SELECT COUNT(_id) FROM ").append(tableName);
		if (StringUtils.isNotBlank(whereClause)) {
			query.append(" WHERE ").append(whereClause);
		}

		final String sql = query.toString();

		try {
			final Cursor cursor = mDBUtils.setDatabaseName(databaseName).rawQuery(sql, whereArgs);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			mDBUtils.closeDatabase();
		}

		// -1 means the query failed; a real count, including 0, comes from the first row.
		return -1;
	}

	public synchronized final static void execSQL(final String databaseName, final String sql) {
		// Errors are logged by the instance execSQL and not passed to the caller.
		mDBUtils.setDatabaseName(databaseName).execSQL(sql);
	}
}
