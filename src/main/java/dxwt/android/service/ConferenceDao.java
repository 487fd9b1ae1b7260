/*
 * Stores and reads message-box entries in a local SQLite database, and creates the app's full set
 * of tables when it is built. Each instance opens the database through its DxwtSQLite parent and
 * then runs createAllTable, so every table exists before any query. Callers construct one, do a
 * single read or write, then call onDestory to close the connection. Message rows become
 * EnMessageBox objects by column position, so the messageBox column order and the read order must
 * stay aligned. Only the messageBox table is read or written here; the other tables are only
 * created.
 */
package dxwt.android.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ConferenceDao extends DxwtSQLite {
	private static final String strDatabaseName="aConference.db";
	private Context context=null;
	private static final int intVersion=1;
	/**
	 * The parent constructor opens dataBase before createAllTable runs, and table creation needs
	 * that open connection.
	 */
	public ConferenceDao(Context context) {
		super(context,strDatabaseName,null,intVersion);
		this.context=context;
		createAllTable();		
	}
	//删除数据库
	public boolean deletedb()
	{
		// Removes the whole database file, not just its rows, and returns whatever
		// Context.deleteDatabase reports.
		return context.deleteDatabase(strDatabaseName);
	}
	
	/**
	 * 获取所有消息箱消息
	 */
	public ArrayList<EnMessageBox> getMessageBoxs()
	{
		ArrayList<EnMessageBox> messageBoxs=new ArrayList<EnMessageBox>();
		// Unread rows (m_isRead 0) come before read ones, and within each group the newest id
		// comes first. For example, ids 5 unread, 7 read and 9 unread come out as 9, 5, 7.
		String strSQL="select * from messageBox order by m_isRead asc,m_id desc";
		Cursor cursor=super.excuteQuery(strSQL,null);
		while(cursor.moveToNext())
		{
			// Reads by column index in createMessageBoxTable order: id, content, type, isPop,
			// viewId, isRead, time. A stored integer 1 becomes true.
			EnMessageBox msgBox=new EnMessageBox(cursor.getInt(0),cursor.getString(1),
					cursor.getInt(2),cursor.getInt(3)==1,cursor.getInt(4),cursor.getInt(5)==1,
					cursor.getString(6));
			messageBoxs.add(msgBox);
		}
		// The cursor is closed here because excuteQuery leaves ownership of it with the caller.
		cursor.close();
		return messageBoxs;
	}
	// 获取所有未读消息箱消息
		public ArrayList<EnMessageBox> getMessageBoxsUnRead()
		{
			ArrayList<EnMessageBox> messageBoxs=new ArrayList<EnMessageBox>();
			// Uses the same mapping as getMessageBoxs but has no ORDER BY, so rows come in
			// whatever order SQLite returns them.
			String strSQL="select * from messageBox where m_isRead=0";
			Cursor cursor=super.excuteQuery(strSQL,null);
			while(cursor.moveToNext())
			{
				EnMessageBox msgBox=new EnMessageBox(cursor.getInt(0),cursor.getString(1),
						cursor.getInt(2),cursor.getInt(3)==1,cursor.getInt(4),cursor.getInt(5)==1,
						cursor.getString(6));
				messageBoxs.add(msgBox);
			}
			cursor.close();
			return messageBoxs;
		}
	 /**
     * 删除所有消息箱消息
     */
    public boolean deleteMessageBoxs()
    {
    	// A null where clause deletes every row. The result is false when the table was already
    	// empty, because zero rows were removed.
    	int count=super.executeDelete("messageBox", null, null);
    	return count>0;
    }
	/**
	 * 更改消息箱单条消息
	 */
	public boolean updateMessageBox(EnMessageBox msgBox)
	{
		ContentValues values=new ContentValues();
		// Only the read flag is written. The row is found by msgBox.id, so that id must be the
		// local row id.
		values.put("m_isRead", msgBox.isRead ? 1:0);
		super.executeUpdate("messageBox", values, "m_id=?", new String[]{String.valueOf(msgBox.id)});
	
		// Returns true whatever executeUpdate reports, even when no row matched.
		return true;
	}
    /**
     * 保存单条消息箱消息
     */
    public boolean saveMessageBox(EnMessageBox msgBox)
    {
    	ContentValues values=msgBox.getContentValues();
    	// getContentValues leaves out m_id, so SQLite assigns a new autoincrement id, which
    	// replaces msgBox.id. Insert gives -1 on failure, which makes the result false.
    	msgBox.id=(int)super.executeSave("messageBox", "", values);
    	return msgBox.id>0;
    }
	private boolean createAllTable()
	{
		// All the creates share one transaction and commit together. IF NOT EXISTS lets this run
		// on every construction without touching existing tables.
		dataBase.beginTransaction();
		try {
			// conferenceGroup is created before the tables whose constraints reference it, and
			// conferencePerson before personTel.
			this.createConferenceGroupTable();
			this.createConferencePersonTable();
			this.createConferenceHistoryTable();
			this.createPersonTelTable();
			this.createCallHistoryTable();
			this.createAppointGroupTable();
			this.createMessageBoxTable();
			this.createMessageInvitationTable();			
			dataBase.setTransactionSuccessful();
		} finally{
			dataBase.endTransaction();
		}
		return true;
	}
	
	/**
	 *	创建消息表
	 */
	private boolean createMessageBoxTable()
	{
		// This column order is the index order that getMessageBoxs and getMessageBoxsUnRead read
		// from. Booleans are stored as integers 0 or 1.
		String tableSql="create table IF NOT EXISTS messageBox" +
		"(m_id integer primary key autoincrement," +
		"m_content varchar(200)," +
		"m_type integer," +
		"m_isPop integer, " +
		"m_viewId integer," +
		"m_isRead integer," +
		"m_time varchar(20))";
		return super.createTable(tableSql);
	}
	
	/**
	 *	创建会议转发短信表
	 */
	private boolean createMessageInvitationTable()
	{
		String tableSql="create table IF NOT EXISTS messageInvitation" +
		"(m_id integer primary key autoincrement," +
		"m_inviteString varchar(200)) " ;
		return super.createTable(tableSql);
	}
	/**
	 * 创建约会议表
	 */
	private boolean createAppointGroupTable()
	{
		String tableSql="create table IF NOT EXISTS appointGroup" +
		"(g_id integer primary key ," +
		"g_name varchar(20), " +
		"g_cTime varchar(20), " +
		"g_lTime varchar(20), " +
		"g_count integer, " +
		"g_smsNotify integer," +
		" g_dTime integer, " +
		"g_searchString varchar(200)," +
		"g_status integer," +
		"g_personCount integer," +
		"g_appointType integer," +
		"g_appointTime varchar(20)," +
		"g_appintDate varchar(20)," +
		"g_isRecord integer)" ;
		return super.createTable(tableSql);
	}
	
	/**
	 *	 创建通话记录表
	 */
	private boolean createCallHistoryTable()
	{
		String tableSql="create table IF NOT EXISTS callHistory" +
		"(g_id integer  primary key," +
		"g_name varchar(20), " +
		"g_startTime varchar(20), " +
		"g_time varchar(20), " +
		"g_personCount integer, " +
		"g_cost varchar(20)" +
		",ownTel varchar(20)" +
		")";
		return super.createTable(tableSql);
	}
	/**
	 * 创建群组表
	 */
	private boolean createConferenceGroupTable()
	{
		String tableSql="create table IF NOT EXISTS conferenceGroup" +
		"(g_id integer primary key autoincrement, " +
		"g_name varchar(20), " +
		"g_cTime varchar(20), " +
		"g_lTime varchar(20), " +
		"g_count integer, " +
		"g_smsNotify integer," +
		" g_dTime integer, " +
		"g_searchString varchar(200)," +
		"g_status integer," +
		"g_personCount integer," +
		"con_id integer,"+
		"g_appointType integer)" ;
		return super.createTable(tableSql);
	}
	/**
	 *	 创建个人通讯录表
	 */
	private boolean createConferencePersonTable()
	{
		
		String tableSql="create table IF NOT EXISTS conferencePerson" +
		"(p_id integer primary key autoincrement,p_name varchar(20), " +
		"p_adress varchar(50), " +
		"p_email varchar(50), " +
		"p_groupId integer " +
		"constraint fk_PG references conferenceGroup(g_id))";
		return super.createTable(tableSql);
	}
	/**
	 * 创建会议记录表
	 */
	private boolean createConferenceHistoryTable()
	{
		String tableSql="create table IF NOT EXISTS conferenceHistory" +
		"(h_id integer primary key autoincrement," +
		"h_bTime varchar(20), " +
		"h_eTime varchar(20), " +
		"h_smsNotify integer, " +
		"h_dTime integer, " +
		"h_status integer, " +
		"h_groupId integer, " +
		"h_confeId varchar(20) " +
		"constraint fk_HG references conferenceGroup(g_id))";
		return super.createTable(tableSql);
	}
	/**
	 * 创建号码表
	 */
	private boolean createPersonTelTable()
	{
		String tableSql="create table IF NOT EXISTS personTel" +
		"(t_id integer primary key autoincrement," +
		"t_type integer, " +
		"t_tel varchar(20), " +
		"p_id integer " +
		"constraint fk_PT references conferencePerson(p_id))";
		return super.createTable(tableSql);
	}
	
	/**
	 * Closes the database by calling finalize directly, which in DxwtSQLite closes dataBase. Any
	 * Throwable is only printed.
	 */
	public void onDestory(){
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
