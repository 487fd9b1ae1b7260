/*
 * Wraps SQLiteOpenHelper around a connection that is opened at construction and held in the public
 * dataBase field. Thin helpers pass table creation, inserts, updates, deletes and queries straight
 * to that connection. onCreate and onUpgrade do nothing, so subclasses create their own tables
 * after construction, as ConferenceDao does.
 */
package dxwt.android.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DxwtSQLite extends SQLiteOpenHelper {

	public SQLiteDatabase dataBase=null;
	
	public DxwtSQLite(Context context, String strDatabaseName,
			SQLiteDatabase.CursorFactory factory, int intVersion) {
		super(context, strDatabaseName, factory, intVersion);
		// The database is opened eagerly so subclass constructors can use dataBase as soon as
		// super returns.
		dataBase=super.getWritableDatabase();
	}
	
	public DxwtSQLite(Context context,String strDatabaseName)
	{
		this(context,strDatabaseName,1);
	}
	
	public DxwtSQLite(Context context,String strDatabaseName,int intVersion)
	{
		this(context,strDatabaseName,null,intVersion);
	}

	public boolean createTable(String strSql)
	{
		// Any exception from execSQL is swallowed and reported only as false.
		boolean bret=false;
		try{
			dataBase.execSQL(strSql);
			bret=true;
		}catch(Exception e)
		{
			
		}
		return bret;
	}
	
	public long executeSave(String strTableName,String strNullNameValue,ContentValues contValues)
	{
		return dataBase.insert(strTableName, strNullNameValue, contValues);
	}
	
	public int executeUpdate(String strTableName,ContentValues contValues,String strWhereClause,String[] strWhereArgs)
	{
		return dataBase.update(strTableName, contValues, strWhereClause, strWhereArgs);
	}
	public int executeDelete(String strTableName,String strWhereClause,String[] strWhereArgs)
	{
		return dataBase.delete(strTableName, strWhereClause, strWhereArgs);
	}
	
	public Cursor excuteQuery(String strTableName,String[] strColumns,String strSelection,
							  String[] strSelectionArgs,String strGroupBy,String strHaving,
							  String strOrderBy)
	{
		return dataBase.query(strTableName, strColumns, strSelection, strSelectionArgs, strGroupBy, strHaving, strOrderBy);
	}
	/**
	 * Runs raw SQL. The caller owns the returned cursor and must close it.
	 */
	public Cursor excuteQuery(String strSelection,String[] strSelectionArgs)
	{
		return dataBase.rawQuery(strSelection,strSelectionArgs);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	protected void finalize() throws Throwable {
		// Closing here is how ConferenceDao.onDestory releases the connection.
		if(dataBase!=null)
		dataBase.close();
		super.finalize();
	}

}
