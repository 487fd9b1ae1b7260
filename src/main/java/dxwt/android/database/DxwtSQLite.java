package dxwt.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description:数据库管理基类
 */
public class DxwtSQLite extends SQLiteOpenHelper
{
	public SQLiteDatabase dataBase = null;

	public DxwtSQLite(Context context, String strDatabaseName, SQLiteDatabase.CursorFactory factory, int intVersion)
	{
		super(context, strDatabaseName, factory, intVersion);
		// The writable handle is opened here, so onCreate and onUpgrade run during construction.
		// Every method below shares this one handle.
		dataBase = super.getWritableDatabase();
	}

	public DxwtSQLite(Context context, String strDatabaseName)
	{
		// When no version is given, the version is 1.
		this(context, strDatabaseName, 1);
	}

	public DxwtSQLite(Context context, String strDatabaseName, int intVersion)
	{
		this(context, strDatabaseName, null, intVersion);
	}

	public boolean createTable(String strSql)
	{
		boolean success = false;
		try
		{
			// Runs any SQL statement. Any exception is swallowed and reported only as a false
			// return.
			dataBase.execSQL(strSql);
			success = true;
		}
		catch (Exception e)
		{
		}
		return success;
	}

	/**
	 * 保存数据库对象
	 * 
	 * @param strTableName
	 * @param strNullNameValue
	 * @param contValues
	 */
	public long executeSave(String strTableName, String strNullNameValue, ContentValues contValues)
	{
		// Returns the new row id, or -1 on error. strNullNameValue names the column set to NULL
		// when contValues is empty.
		return dataBase.insert(strTableName, strNullNameValue, contValues);
	}

	/**
	 * 执行更新方法
	 * 
	 * @param strTableName
	 * @param contValues
	 * @param strWhereClause
	 * @param strWhereArgs
	 */
	public int executeUpdate(String strTableName, ContentValues contValues, String strWhereClause, String[] strWhereArgs)
	{
		// Returns the number of rows changed. A null where clause updates every row.
		return dataBase.update(strTableName, contValues, strWhereClause, strWhereArgs);
	}

	/**
	 * 执行删除方法
	 * 
	 * @param strTableName
	 * @param strWhereClause
	 * @param strWhereArgs
	 */
	public int executeDelete(String strTableName, String strWhereClause, String[] strWhereArgs)
	{
		// A null where clause deletes every row.
		return dataBase.delete(strTableName, strWhereClause, strWhereArgs);
	}

	/**
	 * 数据库查询类
	 * 
	 * @param strTableName
	 * @param strColumns
	 * @param strSelection
	 * @param strSelectionArgs
	 * @param strGroupBy
	 * @param strHaving
	 * @param strOrderBy
	 * @return Cursor
	 */
	public Cursor excuteQuery(String strTableName, String[] strColumns, String strSelection, String[] strSelectionArgs, String strGroupBy, String strHaving,
			String strOrderBy)
	{
		// The caller owns the returned Cursor and must close it.
		return dataBase.query(strTableName, strColumns, strSelection, strSelectionArgs, strGroupBy, strHaving, strOrderBy);
	}

	/**
	 * 自定义查询
	 * 
	 * @param strSelection
	 * @param strSelectionArgs
	 */
	public Cursor excuteQuery(String strSelection, String[] strSelectionArgs)
	{
		// The caller owns the returned Cursor and must close it.
		return dataBase.rawQuery(strSelection, strSelectionArgs);
	}

	/**
	 * 创表时用
	 * 
	 * @param db
	 */
	public void onCreate(SQLiteDatabase db)
	{
	}

	/**
	 * 版本升级时用
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Closes the shared handle only when the helper is garbage-collected, and that timing is not
	 * guaranteed.
	 */
	protected void finalize() throws Throwable
	{
		if (dataBase != null)
			dataBase.close();
		super.finalize();
	}

}
