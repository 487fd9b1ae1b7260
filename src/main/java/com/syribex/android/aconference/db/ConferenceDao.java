/*
 * Stores and reads the data of a conference-calling app in a local SQLite database: conference
 * groups, appointment groups, their people and those people's phone numbers, conference history,
 * call history, a message box and saved invitation texts. The constructor creates any missing
 * tables, and every other method then reads or writes through the query, save, update and delete
 * helpers inherited from DxwtSQLite. People are linked to a group by p_groupId and numbers to a
 * person by p_id, so the composite methods write parent rows before children and delete children
 * before parents. Multi-step changes run inside one transaction on the inherited dataBase handle,
 * so an exception rolls back every step.
 */
package com.syribex.android.aconference.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.entity.EnCallHistory;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.EnConferenceHistory;
import com.syribex.android.aconference.entity.EnConferencePerson;
import com.syribex.android.aconference.entity.EnPersonTel;

import dxwt.android.Tools.Tools;
import dxwt.android.database.DxwtSQLite;
import dxwt.android.service.EnMessageBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConferenceDao extends DxwtSQLite {
	private static final String databaseName = "aConference.db";
	private static final int databaseVersion = 1;

	/**
	 * Kept only so deletedb can ask the Context to delete the database file by name.
	 */
	private Context context = null;

	public ConferenceDao(Context context) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
		// Runs on every construction; each CREATE uses IF NOT EXISTS, so repeated construction
		// leaves existing tables and rows untouched.
		createAllTable();
	}

	/*
	 * 
	 * //删除数据库
	 */

	public boolean deletedb() {
		// Context.deleteDatabase returns false when no file by that name existed.
		return this.context.deleteDatabase(databaseName);
	}

	/**
	 * 将会议组信息插入到conferenceGroup表中
	 * 
	 * @param group
	 *            会议组信息
	 * @return 会议组ID
	 */

	private long conferenceGroupSave(EnConferenceGroup group) {
		ContentValues values = group.getContentValues();
		// The value returned by executeSave is used by the callers as the new group's g_id, which
		// conferencePerson rows then reference.
		return super.executeSave("conferenceGroup", "", values);
	}

	/**
	 * 将会议组更新到conferenceGroup表中
	 * 
	 * @param group
	 *            会议组信息
	 * @return 是否成功
	 */

	private boolean conferenceGroupEdit(EnConferenceGroup group) {
		String strGroupId = String.valueOf(group.getG_id());
		ContentValues values = group.getContentValues();
		// Replaces every column supplied by getContentValues on the row whose g_id matches; the
		// result is true only when at least one row changed.
		return super.executeUpdate("conferenceGroup", values, "g_id=?", new String[] { strGroupId }) > 0;
	}

	/**
	 * 更新会议组状态
	 * 
	 * @param con_id
	 *            会议ID 是否成功
	 */
	public boolean editConferenceGroupStatus(long con_id, int status) {
		ContentValues values = new ContentValues();
		values.put("g_status", status);
		// Matches on con_id, not g_id, so every group row carrying that con_id gets the new
		// status.
		return super.executeUpdate("conferenceGroup", values, "con_id=?", new String[] { String.valueOf(con_id) }) > 0;
	}

	public boolean editAppointGroup(EnConferenceGroup group) {
		ContentValues values = group.getContentValuesAppoint();
		// Uses the appointment column set, so the appointment type, time, date and record flag are
		// written here as well.
		return super.executeUpdate("appointGroup", values, "g_id=?", new String[] { String.valueOf(group.getG_id()) }) > 0;

	}

	/**
	 * 更新会议状态
	 * 
	 * @param his_id
	 *            会议ID 是否成功
	 */
	public boolean editConferenceHistoryStatus(int his_id, int status) {
		ContentValues values = new ContentValues();
		values.put("h_status", status);
		// Matches on h_confeId, not h_id; that column is declared varchar, so the number is bound
		// as its string form.
		return super.executeUpdate("conferenceHistory", values, "h_confeId=?", new String[] { String.valueOf(his_id) }) > 0;
	}

	/**
	 * 根据会议无查询h表数据，主要为菜单提供数据
	 * 
	 * @param ConfeId
	 *            会议ID
	 */
	public List<String> getConferenceMenu(int ConfeId) {
		List<String> menuInfo = null;
		// Joins a history row to its group through h_groupId, and the parameter is compared with
		// g_id.
		String sql = "select g.g_personCount,h.h_bTime,h.h_eTime from conferenceHistory as h,conferenceGroup as g where h.h_groupId = g.g_id and g.g_id = " + ConfeId;
		Cursor cur = super.excuteQuery(sql, null);
		// Only the first joined row is read; if no row matches, the method returns null rather
		// than an empty list.
		if (cur.moveToNext()) {
			menuInfo = new ArrayList<String>();
			menuInfo.add(cur.getString(0)); // 与会人
			menuInfo.add(cur.getString(1)); // 会议开始时间
			menuInfo.add(cur.getString(2)); // 会议结束时间
		}
		// Closed on both paths, because the cursor is opened before the branch.
		cur.close();
		return menuInfo;
	}

	/**
	 * 将会议组信息从conferenceGroup表中删除
	 * 
	 * @param group_id
	 *            会议组id
	 * @return 是否成功
	 */

	private boolean conferenceGroupDel(int group_id) {
		String strGroupId = String.valueOf(group_id);
		return super.executeDelete("conferenceGroup", "g_id=?", new String[] { strGroupId }) > 0;
	}

	/**
	 * 获取所有会议组信息
	 * 
	 * @return 会议组信息 List<EnConferenceGroup>
	 */
	public List<EnConferenceGroup> findAllGroup() {
		List<EnConferenceGroup> list = new ArrayList<EnConferenceGroup>();
		// Newest last-use time first. Columns are read by position, so indices 0 to 9 must follow
		// the column order in createConferenceGroupTable.
		String sql = "select * from conferenceGroup order by g_lTime desc";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			EnConferenceGroup group = new EnConferenceGroup(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), null);
			list.add(group);
		}
		cursor.close();
		return list;
	}

	public ArrayList<EnCallHistory> getCallHistory() {
		ArrayList<EnCallHistory> list = new ArrayList<EnCallHistory>();
		// Only calls made from the current own number, as given by ConfigOperation, are listed,
		// newest g_Id first.
		String sql = "select * from callHistory where ownTel='" + ConfigOperation.getOwnTel() + "' order by g_Id desc";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			EnCallHistory history = new EnCallHistory();
			// Indices follow the callHistory column order: 0 g_id, 1 g_name, 2 g_startTime, 3
			// g_time, 4 g_personCount, 5 g_cost, 6 ownTel.
			history.g_cost = cursor.getString(5);
			history.g_Id = cursor.getInt(0);
			history.g_name = cursor.getString(1);
			history.g_startTime = cursor.getString(2);
			history.g_time = cursor.getString(3);
			history.g_personCount = cursor.getInt(4);
			history.ownTel = cursor.getString(6);
			list.add(history);
		}
		cursor.close();
		return list;
	}

	public ArrayList<EnMessageBox> getMessageBoxs() {
		ArrayList<EnMessageBox> list = new ArrayList<EnMessageBox>();
		// Unread messages (m_isRead 0) sort before read ones (1), and within each group the newest
		// m_id comes first.
		String sql = "select * from messageBox order by m_isRead asc,m_id desc";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			// Integer columns 3 and 5 (m_isPop and m_isRead) become booleans by comparing with 1,
			// so any other stored value reads as false.
			EnMessageBox messageBox = new EnMessageBox(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3) == 1, cursor.getInt(4), cursor.getInt(5) == 1, cursor.getString(6));
			list.add(messageBox);
		}
		cursor.close();
		return list;
	}

	public ArrayList<EnMessageBox> getMessageBoxsUnRead() {
		ArrayList<EnMessageBox> list = new ArrayList<EnMessageBox>();
		// Same mapping as getMessageBoxs but unordered and limited to unread rows.
		String sql = "select * from messageBox where m_isRead=0";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			EnMessageBox messageBox = new EnMessageBox(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3) == 1, cursor.getInt(4), cursor.getInt(5) == 1, cursor.getString(6));
			list.add(messageBox);
		}
		cursor.close();
		return list;
	}

	public boolean deleteMessageBoxs() {
		// Empties the whole messageBox table; false means there were no rows to delete.
		return super.executeDelete("messageBox", null, null) > 0;
	}

	public ArrayList<EnCallHistory> getCallHistoryByCount(int count) {
		ArrayList<EnCallHistory> list = new ArrayList<EnCallHistory>();
		// "limit 0,N" means offset 0 and at most N rows, so a count of 5 returns the five highest
		// g_Id calls for this own number.
		String sql = "select * from callHistory where ownTel='" + ConfigOperation.getOwnTel() + "' order by g_Id desc limit 0," + count;
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			EnCallHistory history = new EnCallHistory();
			history.g_cost = cursor.getString(5);
			history.g_Id = cursor.getInt(0);
			history.g_name = cursor.getString(1);
			history.g_startTime = cursor.getString(2);
			history.g_time = cursor.getString(3);
			history.g_personCount = cursor.getInt(4);
			history.ownTel = cursor.getString(6);
			list.add(history);
		}
		cursor.close();
		return list;
	}

	public EnCallHistory getCallHistory(int id) {
		EnCallHistory ret = null;
		// Not filtered by own number, unlike the list readers.
		String sql = "select * from callHistory where g_Id=" + id;
		Cursor cursor = super.excuteQuery(sql, null);
		// g_id is the primary key, so at most one row comes back; ownTel is not copied into the
		// result.
		while (cursor.moveToNext()) {
			EnCallHistory history = new EnCallHistory();
			history.g_cost = cursor.getString(5);
			history.g_Id = cursor.getInt(0);
			history.g_name = cursor.getString(1);
			history.g_startTime = cursor.getString(2);
			history.g_time = cursor.getString(3);
			history.g_personCount = cursor.getInt(4);
			ret = history;
		}
		cursor.close();
		return ret;
	}

	public long saveCallHistory(EnCallHistory callhistory) {
		// return 0 fail else sucess
		long l = 0;
		// An existing row with this g_Id blocks the insert, and the method returns 0 without
		// writing anything.
		if (this.getCallHistory(callhistory.g_Id) != null)
			l = 0;
		else {
			ContentValues values = callhistory.getContentValues();
			// The id comes from the caller's object, because callHistory.g_id has no
			// autoincrement.
			l = super.executeSave("callHistory", "", values);
		}
		return l;
	}

	public long saveAppointGroup(EnConferenceGroup group) {
		// return 0 fail else sucess
		long l = 0;
		// Writes nothing and returns 0 when an appointGroup row with this g_id already exists.
		if (this.getAppointGroup(group.getG_id()) == null) {
			for (int i = 0; i < group.getPersonList().size(); i++) {
				EnConferencePerson person = group.getPersonList().get(i);
				// People are saved under the appointment group's own g_id; the duplicate check
				// inside compares against numbers already stored for that id.
				long person_id = this.conferencePersonSave(person, group.getG_id());
				if (person_id != 0) {
					ArrayList<EnPersonTel> telList = new ArrayList<EnPersonTel>();
					// Whatever number list the person carried is replaced by a single number of
					// type 1 built from p_phone, and that is the only number stored.
					EnPersonTel tel = new EnPersonTel(null, 1, person.getP_phone(), null);
					telList.add(tel);
					person.p_List = telList;
					for (int j = 0; j < telList.size(); j++) {
						EnPersonTel tele = telList.get(j);
						this.personTelSave(tele, (int) person_id);
					}
				}
			}
			ContentValues values = group.getContentValuesAppoint();
			// The group row is written last, after its people and numbers, and its executeSave
			// result is returned.
			return super.executeSave("appointGroup", "", values);
		} else
			return l;
	}

	public EnConferenceGroup getAppointGroup(int id) {
		EnConferenceGroup ret = null;
		// g_Id is the primary key of appointGroup, so the loop sees at most one row.
		String sql = "select * from appointGroup where g_Id=" + id;
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			EnConferenceGroup group = new EnConferenceGroup(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), null);
			// Appointment groups have no con_id column, so g_id doubles as the conference id.
			group.con_id = group.getG_id();
			ret = group;
			// Only columns 0 to 9 are read here; the appointment type, time, date and record flag
			// are left unset, unlike in the list version below.
			group.setPersonList(this.getPersonListByGroupId(group.getG_id()));
		}
		cursor.close();
		return ret;
	}

	public List<EnConferenceGroup> getAppointGroup() {
		ArrayList<EnConferenceGroup> list = new ArrayList<EnConferenceGroup>();
		// Oldest creation time first, which getMeetingGroup relies on when it takes the first
		// group inside the time window.
		String sql = "select * from appointGroup order by g_cTime asc";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			EnConferenceGroup group = new EnConferenceGroup(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), null);
			group.g_appointType = cursor.getInt(10);
			group.g_appointTime = cursor.getString(11);
			group.g_appintDate = cursor.getString(12);
			// Stored as an integer; only 1 maps to true.
			group.g_isRecord = cursor.getInt(13) == 1 ? true : false;
			group.setPersonList(this.getPersonListByGroupId(group.getG_id()));
			list.add(group);
		}
		cursor.close();
		return list;
	}

	public EnConferenceGroup getMeetingGroup(int interval) {
		// Both sources are scanned with the same window; each yields at most one group.
		EnConferenceGroup group1 = this.getMeetingGroup(this.getConferenceGroupNotConvene(), interval);
		EnConferenceGroup group2 = this.getMeetingGroup(this.getAppointGroup(), interval);
		EnConferenceGroup group = group1;
		if (group1 != null && group2 != null) {
			// When both sources have a candidate, the one created earlier wins: group1 at 10:05
			// and group2 at 10:00 give tt of 300000 ms, which is above 0, so group2 is chosen.
			// Equal times give tt of 0 and keep group1.
			long tt = Tools.stringToDate(group1.getG_cTime()).getTime() - Tools.stringToDate(group2.getG_cTime()).getTime();
			group = tt > 0 ? group2 : group1;
		} else {
			if (group1 == null)
				group = group2;
			else
				group = group1;
		}
		return group;
	}

	public EnConferenceGroup getMeetingGroupById(int conId) {
		// Ordinary groups are looked up by con_id first; appointment groups, whose con_id equals
		// g_id, are the fallback.
		EnConferenceGroup group1 = this.getConferenceGroupByConId(conId);
		if (group1 == null) {
			group1 = this.getAppointGroup(conId);
		}
		return group1;
	}

	public ArrayList<String> getMessageInvatation() {
		ArrayList<String> ret = new ArrayList<String>();
		String sql = "select * from messageInvitation";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			// Column 1 is m_inviteString; the row id is dropped.
			ret.add(cursor.getString(1));
		}
		cursor.close();
		return ret;
	}

	public boolean deleteMessageInvatation(String msg) {
		// Removes every row whose text equals msg, so duplicate saved texts all go at once.
		return super.executeDelete("messageInvitation", "m_inviteString=?", new String[] { msg }) > 0;

	}

	public boolean saveMessageInvitation(String msg) {
		ContentValues values = new ContentValues();
		values.put("m_inviteString", msg);
		// Duplicates are not checked, so saving the same text twice stores two rows.
		return super.executeSave("messageInvitation", "", values) > 0;
	}

	public EnConferenceGroup getConferenceGroupByConId(int conId) {
		EnConferenceGroup ret = null;
		String sql = "select * from conferenceGroup where con_id=" + conId;
		Cursor cursor = super.excuteQuery(sql, null);
		// If several rows share the con_id, the last one read is returned.
		while (cursor.moveToNext()) {
			EnConferenceGroup group = new EnConferenceGroup(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), null);
			// Column 10 is con_id in the conferenceGroup layout, read here because findAllGroup
			// does not read it.
			group.con_id = cursor.getInt(10);
			ret = group;
			// People come from getPersonListByGroupId, which, unlike findAllPersonByGroup, does
			// not require a matching conferenceGroup row.
			group.setPersonList(this.getPersonListByGroupId(group.getG_id()));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the first group in list order whose creation time lies within interval seconds of
	 * now, on either side, or null when none does.
	 */
	private EnConferenceGroup getMeetingGroup(List<EnConferenceGroup> groupList, int interval) {
		EnConferenceGroup group = null;
		Date now = new Date();
		Iterator<EnConferenceGroup> iterator = groupList.iterator();
		while (iterator.hasNext()) {
			group = iterator.next();
			// Divided by 1000, so interval is in seconds. With an interval of 300, a group created
			// 240 s ago gives span 240 and is chosen; one due 360 s ahead gives -360, whose
			// absolute value fails the test.
			long span = (now.getTime() - Tools.stringToDate(group.getG_cTime()).getTime()) / 1000;
			if (Math.abs(span) < interval)
				break;
			else
				group = null;
		}
		return group;
	}

	/**
	 * 获得会议组列表，状态不为3、4的会议组
	 */
	public List<EnConferenceGroup> getConferenceGroupNotConvene() {
		List<EnConferenceGroup> list = new ArrayList<EnConferenceGroup>();
		// The status values 3 and 4 are excluded as literals; ordered by last-use time, newest
		// first.
		String sql = "select * from conferenceGroup where g_status not in (3,4)  order by g_lTime desc";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			EnConferenceGroup group = new EnConferenceGroup(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8), cursor.getInt(9), null);
			list.add(group);
			// People are loaded through the join that also needs the conferenceGroup row, so
			// people without any number are left out.
			group.setPersonList(this.findAllPersonByGroup(group.getG_id()));
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据先前的会议组id,删除appoint所需数据：与会人、电话、会议组
	 * 
	 * @param group_id
	 *            会议组id
	 */

	public boolean deleteAppointGroup(int group_id) {
		// People and their numbers are removed by p_groupId alone, so any conferencePerson rows
		// carrying this id go too, whichever table the group row lives in.
		this.conferencePersonDel(group_id);
		String strGroupId = String.valueOf(group_id);
		return super.executeDelete("appointGroup", "g_Id=?", new String[] { strGroupId }) > 0;
	}

	/**
	 * 根据conference中会议组的id，删除与会人员
	 * 
	 * @param group_id
	 *            会议组id
	 */

	private boolean deletePerson(int group_id) {
		String strGroupId = String.valueOf(group_id);
		return super.executeDelete("conferencePerson", "p_groupId=?", new String[] { strGroupId }) > 0;
	}

	/**
	 * 删除所有appoint会议组及对应的与会人数据。
	 * 
	 */

	public boolean deleteAppointGroup() {
		// Deletes one group at a time so each group's people and numbers go with it; the result is
		// true even when nothing was deleted.
		List<EnConferenceGroup> groupList = getAppointGroup();
		for (EnConferenceGroup group : groupList) {
			this.deleteAppointGroup(group.getG_id());
		}
		return true;
	}

	/**
	 * 将会议历史信息插入到ConferenceHistory表中
	 * 
	 * @param history
	 *            会议历史信息
	 * @return 是否成功
	 */

	private boolean conferenceHistorySave(EnConferenceHistory history, int groupId) {
		// The history row is tied to the group through the groupId passed in, not through any id
		// held by the history object.
		ContentValues values = history.getContentValues(groupId);
		return super.executeSave("conferenceHistory", "", values) > 0;
	}

	/**
	 * 将会议历史信息更新到ConferenceHistory表中
	 * 
	 * @param history
	 *            会议历史信息
	 * @return 是否成功
	 */

	public boolean conferenceHistoryEditById(EnConferenceHistory history) {
		String strhId = String.valueOf(history.getH_id());
		ContentValues values = history.getContentValues();
		// Matches on the primary key h_id, so only one history row can change.
		return super.executeUpdate("conferenceHistory", values, "h_id=?", new String[] { strhId }) > 0;
	}

	/**
	 * 将停留UI第一场会议的h时间清零
	 */

	public void editFirstConfeBeginTime() {
		// The lookup and the update share one transaction, so no other write on this connection
		// can slip in between them.
		dataBase.beginTransaction();
		try {

			int confe_id = 0;
			// Takes the h_confeId of the newest history row (highest h_id) whose status is 2.
			Cursor cu = super.excuteQuery("select h_confeId from conferenceHistory where h_status=2 order by h_id desc", null);
			if (cu.moveToNext()) {
				confe_id = cu.getInt(0);
			}
			cu.close();
			String d = Tools.dateToString(new Date());
			// Start and end times are both set to the same current time, formatted by
			// Tools.dateToString.
			dataBase.execSQL("update conferenceHistory set h_bTime='" + d + "', h_eTime='" + d + "' where h_confeId=" + confe_id);
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
	}

	/**
	 * 根据会议组id删除h表数据
	 * 
	 * @param group_id
	 *            g会议组id
	 * @return 是否成功
	 */

	private boolean conferenceHistoryDel(int group_id) {
		String strGroupId = String.valueOf(group_id);
		// Removes every history row of the group, whatever its status.
		return super.executeDelete("conferenceHistory", "h_groupId=?", new String[] { strGroupId }) > 0;
	}

	/**
	 * 根据会议组id,状态获取信息
	 * 
	 * @param groupId
	 *            会议组id
	 * @return 结果集
	 */

	public EnConferenceHistory conferenceHistoryByGroupStatus(long groupId) {
		// Only status-0 rows, newest first; the cursor is handed unread to the EnConferenceHistory
		// constructor, which does the reading before the cursor is closed here.
		String sql = "select * from conferenceHistory where h_groupId = " + groupId + " and h_status = 0 order by h_id desc";
		Cursor cursor = super.excuteQuery(sql, null);
		EnConferenceHistory history = new EnConferenceHistory(cursor);
		cursor.close();
		return history;
	}

	/***************************************************************************
	 * 会议人员操作
	 **************************************************************************/

	/**
	 * 将与会人员信息插入到conferencePerson表中
	 * 
	 * @param person
	 *            与会人员信息
	 * @return 与会人ID，已存在相同号码时为0
	 */

	public long conferencePersonSave(EnConferencePerson person, int group) {
		// Existing people are read through the number join, so each entry carries exactly one
		// number.
		List<EnConferencePerson> personList = this.getPersonListByGroupId(group);
		for (EnConferencePerson p : personList) {
			// People on either side with no numbers skip the comparison, so such a person is
			// always inserted.
			if (p.p_List.size() != 0 && person.p_List.size() != 0) {
				// Only the first number of the new person is compared, using EnPersonTel.equals.
				if (p.p_List.get(0).equals(person.p_List.get(0))) {
					return 0;
				}
			}
		}
		ContentValues values = person.getContentValues(group);
		// Returns the executeSave result, which callers use as the new p_id when saving numbers.
		return super.executeSave("conferencePerson", "", values);
	}

	/**
	 * 更新与会人员信息到conferencePerson表中
	 * 
	 * @param person
	 *            与会人员信息
	 * @return 是否成功
	 */

	private boolean conferencePersonEdit(EnConferencePerson person) {
		int personId = person.getP_id();
		int newPersonId = 0;
		// A p_id of 0 marks a person not yet stored.
		if (personId == 0) {
			int groupId = person.getP_groupId();
			// Saving returns 0 when the number is already in the group. In that case nothing was
			// inserted, and neither are the person's numbers.
			newPersonId = (int) this.conferencePersonSave(person, groupId);
			if (newPersonId == 0)
				return true;
		} else {
			String strPersonId = String.valueOf(personId);
			ContentValues values = new ContentValues();
			values.put("p_name", person.getP_name());
			// Only p_name is updated for an existing person; the address and email columns keep
			// their old values.
			super.executeUpdate("conferencePerson", values, "p_id=?", new String[] { strPersonId });
		}
		List<EnPersonTel> personTelList = person.getP_List();
		for (int i = 0; i < personTelList.size(); i++) {
			EnPersonTel personTel = personTelList.get(i);
			if (personId == 0) {
				// New numbers of a newly inserted person must point at the p_id just created, or
				// personTelSave would store them under 0.
				personTel.setP_id(newPersonId);
			}
			this.personTelEdit(personTel);
		}
		// Returns true on every path, including the duplicate path above.
		return true;
	}

	/**
	 * 将与会人员信息从conferencePerson表删除
	 * 
	 * @param group_id
	 *            会议组id
	 * @return 是否成功
	 */

	private boolean conferencePersonDel(int group_id) {
		String strGroupId = String.valueOf(group_id);
		// Each person's numbers are deleted before the person rows, so no personTel row is left
		// pointing at a removed p_id.
		List<EnConferencePerson> personList = getPersonList(group_id);
		for (int i = 0; i < personList.size(); i++) {
			EnConferencePerson person = personList.get(i);
			int p_id = person.getP_id();
			personTelDel(p_id);
		}
		return super.executeDelete("conferencePerson", "p_groupId=?", new String[] { strGroupId }) > 0;
	}

	/**
	 * 将与会人员和对应的号码信息从表中删除
	 * 
	 * @param p_id
	 *            与会人id
	 * @return 是否成功
	 */

	public boolean conferencePersonDelById(int p_id) {
		String personId = String.valueOf(p_id);
		// When the person has no numbers, nothing is deleted from personTel, this is false, and
		// the person row is left in place.
		boolean isSuccess = this.personTelDel(p_id);
		if (isSuccess)
			if (super.executeDelete("conferencePerson", "p_id=?", new String[] { personId }) > 0)
				return true;
			else
				return false;
		else
			return false;
	}

	/**
	 * 根据会议组号获取该会议组下的所有与会人员
	 * 
	 * @param group_id
	 *            会议组ID
	 * @return 与会人员列表
	 */
	public ArrayList<EnConferencePerson> findAllPersonByGroup(int group_id) {
		ArrayList<EnConferencePerson> personList = new ArrayList<EnConferencePerson>();
		// Inner joins on personTel and conferenceGroup mean people without numbers, or in a group
		// with no conferenceGroup row, are omitted; a person with two numbers appears twice, each
		// with one number.
		String sql = "select p.p_id,p_name,t.t_tel,p_adress,p_email,t.t_id " + "from conferencePerson as p,conferenceGroup as g,personTel as t "
				+ "where p.p_groupId = g.g_id " + "and p.p_id = t.p_id " + "and p.p_groupId = " + group_id;
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			// A null name becomes an empty string so callers can compare names without null
			// checks.
			if (name == null) {
				name = "";
			} else {
				name = cursor.getString(1);
			}
			ArrayList<EnPersonTel> telList = new ArrayList<EnPersonTel>();
			// The single number has type 1, and its t_id and p_id come from the row, so a later
			// personTelEdit updates that row.
			EnPersonTel personTel = new EnPersonTel(cursor.getInt(5), 1, cursor.getString(2), cursor.getInt(0));
			telList.add(personTel);
			// The joined number is passed both as the person's phone and inside the number list.
			EnConferencePerson person = new EnConferencePerson(cursor.getInt(0), name, cursor.getString(2), cursor.getString(3), cursor.getString(4), null, telList);
			personList.add(person);
		}
		cursor.close();
		return personList;
	}

	public ArrayList<EnConferencePerson> getPersonListByGroupId(int group_id) {
		ArrayList<EnConferencePerson> personList = new ArrayList<EnConferencePerson>();
		// Same shape as findAllPersonByGroup but without the conferenceGroup join, so people of
		// appointment groups are found as well.
		String sql = "select p.p_id,p_name,t.t_tel,p_adress,p_email,t.t_id " + "from conferencePerson as p,personTel as t "
				+ "where p.p_id = t.p_id " + "and p.p_groupId = " + group_id;
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			if (name == null) {
				name = "";
			} else {
				name = cursor.getString(1);
			}
			ArrayList<EnPersonTel> telList = new ArrayList<EnPersonTel>();
			EnPersonTel personTel = new EnPersonTel(cursor.getInt(5), 1, cursor.getString(2), cursor.getInt(0));
			telList.add(personTel);
			EnConferencePerson person = new EnConferencePerson(cursor.getInt(0), name, cursor.getString(2), cursor.getString(3), cursor.getString(4), null, telList);
			personList.add(person);
		}
		cursor.close();
		return personList;
	}

	/**
	 * 根据会议组id获取该会议组下的所有与会人员
	 * 
	 * @param group_id
	 *            会议组ID
	 * @return 与会人员列表
	 */
	private List<EnConferencePerson> getPersonList(int group_id) {
		List<EnConferencePerson> personList = new ArrayList<EnConferencePerson>();
		String strGroupId = String.valueOf(group_id);
		// Plain table query with no number join, so people without numbers are included and the
		// phone and number list stay null.
		Cursor cursor = super.excuteQuery("conferencePerson", null, "p_groupId=?", new String[] { strGroupId }, null, null, null);
		while (cursor.moveToNext()) {
			// Columns are found by name here, so this mapping does not depend on the column order.
			EnConferencePerson person = new EnConferencePerson(cursor.getInt(cursor.getColumnIndex("p_id")), cursor.getString(cursor.getColumnIndex("p_name")), null, cursor.getString(cursor
					.getColumnIndex("p_adress")), cursor.getString(cursor.getColumnIndex("p_email")), cursor.getInt(cursor.getColumnIndex("p_groupId")), null);
			personList.add(person);
		}
		cursor.close();
		return personList;
	}

	/***************************************************************************
	 * 电话号码操作
	 **************************************************************************/
	/**
	 * 将电话号码信息插入到personTel表中
	 * 
	 * @param tel
	 *            电话号码信息
	 * @return 是否成功
	 */

	public boolean personTelSave(EnPersonTel tel, int person) {
		// The person id is passed separately because it is the foreign key written into the new
		// row.
		ContentValues values = tel.getContentValues(person);
		return super.executeSave("personTel", "", values) > 0;
	}

	public boolean saveMessageBox(EnMessageBox messageBox) {
		ContentValues values = messageBox.getContentValues();
		// The new id is written back into the object so a later updateMessageBox can address the
		// row.
		messageBox.id = (int) super.executeSave("messageBox", "", values);
		return messageBox.id > 0;
	}

	public boolean updateMessageBox(EnMessageBox messageBox) {
		ContentValues values = new ContentValues();
		// Only the read flag is written; the result of the update is ignored and true is returned.
		values.put("m_isRead", messageBox.isRead ? 1 : 0);
		super.executeUpdate("messageBox", values, "m_id=?", new String[] { String.valueOf(messageBox.id) });
		return true;
	}

	/**
	 * 将电话号码信息更新到personTel表中
	 * 
	 * @param tel
	 *            电话号码信息
	 * @return 是否成功
	 */

	private boolean personTelEdit(EnPersonTel tel) {

		int telId = tel.getT_id();
		// A t_id of 0 marks a new number, which is inserted. Otherwise the update matches on t_id,
		// so only that number row gets this value.
		if (telId == 0) {
			int personId = tel.getP_id();
			this.personTelSave(tel, personId);
		} else {
			String strTelId = String.valueOf(telId);
			ContentValues values = new ContentValues();
			values.put("t_tel", tel.getT_tel());
			// Only the number text is written; t_type and p_id are left as stored.
			super.executeUpdate("personTel", values, "t_id=?", new String[] { strTelId });
		}
		return true;
	}

	/**
	 * 将电话号码信息从personTel表中删除
	 * 
	 * @param p_id
	 *            字段人id
	 * @return 是否成功
	 */

	private boolean personTelDel(int p_id) {
		String strPId = String.valueOf(p_id);
		// Deletes every number of that person, and reports false when none existed.
		return super.executeDelete("personTel", "p_id=?", new String[] { strPId }) > 0;
	}

	/**
	 * 根据会议组id获取该会议组下的所有与会人员电话号码信息
	 * 
	 * @param group_id
	 *            会议组ID
	 * @return 电话号码集合
	 */
	private Set<String> findPhoneListById(int group_id) {
		// A set, so numbers repeated within the group count once.
		Set<String> phoneList = new HashSet<String>();
		String sql = "select t.t_tel " + "from conferencePerson as p,conferenceGroup as g,personTel as t "
				+ "where p.p_groupId = g.g_id " + "and p.p_id = t.p_id " + "and p.p_groupId = " + group_id;
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			phoneList.add(cursor.getString(0));
		}
		cursor.close();
		return phoneList;
	}

	/**
	 * 根据会议组id获取该会议组下的所有与会人员姓名信息
	 * 
	 * @param group_id
	 *            会议组ID
	 * @return 姓名集合
	 */
	private Set<String> findNameListById(int group_id) {
		Set<String> nameList = new HashSet<String>();
		// Joined through personTel, so people without numbers do not contribute a name.
		String sql = "select p.p_name " + "from conferencePerson as p,conferenceGroup as g,personTel as t "
				+ "where p.p_groupId = g.g_id " + "and p.p_id = t.p_id " + "and p.p_groupId = " + group_id;
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			nameList.add(cursor.getString(0));
		}
		cursor.close();
		return nameList;
	}

	/**
	 * 检查群组中是否已经存在同名且电话号码、姓名都相同的会议组
	 * 
	 * @param personList
	 *            与会人员
	 * @param groupName
	 *            会议组名称
	 * @return 群组信息
	 */
	public String[] checkGroupIsExit(List<EnConferencePerson> personList, String groupName) {
		Set<String> groupList = new HashSet<String>();
		Set<String> phoneList = new HashSet<String>();
		Set<String> groupNameList = new HashSet<String>();
		Set<String> nameList = new HashSet<String>();
		String[] groupInfo = null;
		for (EnConferencePerson person : personList) {
			// The new group's people are reduced to sets of phones and names, so order and repeats
			// do not matter when compared.
			phoneList.add(person.getP_phone());
			nameList.add(person.getP_name());
		}
		String sql = "select g_id,g_count,g_name " + "from conferenceGroup ";
		Cursor cursor = super.excuteQuery(sql, null);
		while (cursor.moveToNext()) {
			int group_id = cursor.getInt(0);
			String g_name = cursor.getString(2);
			// Only groups with exactly this name are examined in depth.
			if (g_name.equals(groupName)) {
				Set<String> groupPhones = this.findPhoneListById(group_id);
				Set<String> groupNames = this.findNameListById(group_id);
				// People A/111 and B/222 match a same-named group whose sets are {111, 222} and
				// {A, B}, even when the stored group lists B first or repeats a number.
				if (groupPhones.equals(phoneList) && groupNames.equals(nameList))
					groupInfo = new String[] { String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2) };
			}

		}
		cursor.close();
		return groupInfo;
	}

	/***************************************************************************
	 * 复合操作
	 * 
	 * 
	 * /**
	 * 事务操作：在conferenceGroup表中保存新的会议组， 在conferencePerson表中添加新的与会人员 在personTel中添加新的电话号码
	 * 
	 * @param group
	 *            会议组信息， personList与会人信息
	 * @return 是否成功
	 */

	public boolean saveConferenceGroup(EnConferenceGroup group, List<EnConferencePerson> personList) {
		dataBase.beginTransaction();
		try {

			// The new group's id feeds every person row below, so the group must be saved first.
			long group_id = this.conferenceGroupSave(group);
			for (int i = 0; i < personList.size(); i++) {
				EnConferencePerson person = personList.get(i);
				// When the person is a duplicate, person_id is 0, and the person's numbers are not
				// saved either.
				long person_id = this.conferencePersonSave(person, (int) group_id);
				// A null number list is tolerated here; people without numbers are stored with no
				// personTel rows.
				if (person_id != 0 && person.getP_List() != null) {
					List<EnPersonTel> telList = person.getP_List();
					for (int j = 0; j < telList.size(); j++) {
						EnPersonTel tel = telList.get(j);
						this.personTelSave(tel, (int) person_id);
					}
				}
			}
			dataBase.setTransactionSuccessful();
			// Reaching this point commits everything; an exception skips setTransactionSuccessful,
			// so endTransaction rolls back the group and every person.
			return true;
		} finally {
			dataBase.endTransaction();
		}
	}

	/**
	 * 事务操作：在conferenceGroup表中保存新的会议组， 在conferencePerson表中更改会议人，
	 * 在personTel中添加新的电话号码
	 * 
	 * @param group
	 *            会议组信息， group新的会议组， personList新的与会人信息 group原有的与会人信息
	 * @return 是否成功
	 */

	public boolean editConferenceGroup(EnConferenceGroup group, List<EnConferencePerson> personList, List<Integer> delPersonIdList) {

		dataBase.beginTransaction();
		try {

			// Removals come before the group update and person edits, so a removed person is gone
			// before the remaining ones are edited.
			for (int i = 0; i < delPersonIdList.size(); i++) {
				int personId = delPersonIdList.get(i);
				this.conferencePersonDelById(personId);
			}

			this.conferenceGroupEdit(group);

			for (int i = 0; i < personList.size(); i++) {
				EnConferencePerson person = personList.get(i);
				// Each person is inserted or updated depending on p_id, together with their
				// numbers.
				this.conferencePersonEdit(person);
			}
			dataBase.setTransactionSuccessful();
			return true;
		} finally {
			dataBase.endTransaction();
		}
	}

	/**
	 * 事务操作：在conferenceGroup表中保存新的会议组， 在conferencePerson表中更改会议人，
	 * 在personTel中添加新的电话号码
	 * 
	 * @param group
	 *            会议组信息， group新的会议组， personList新的与会人信息 group原有的与会人信息
	 * @return 会议组ID
	 */

	public long applyNewConferenceGroup(EnConferenceGroup group, List<EnConferencePerson> personList, EnConferenceHistory history) {

		dataBase.beginTransaction();
		try {

			long group_id = this.conferenceGroupSave(group);
			// The history row is bound to the id just created for the group.
			this.conferenceHistorySave(history, (int) group_id);

			for (int i = 0; i < personList.size(); i++) {
				EnConferencePerson person = personList.get(i);
				long person_id = this.conferencePersonSave(person, (int) group_id);
				// With a person id of 0 the numbers would otherwise be stored under a person that
				// does not exist.
				if (person_id == 0)// 号码已在会议组中，不保存其号码
					continue;
				List<EnPersonTel> telList = person.getP_List();
				for (int j = 0; j < telList.size(); j++) {
					EnPersonTel tel = telList.get(j);
					this.personTelSave(tel, (int) person_id);
				}
			}
			dataBase.setTransactionSuccessful();
			// Returned only after the commit is marked, so callers receive an id whose rows are
			// all kept.
			return group_id;
		} finally {
			dataBase.endTransaction();
		}
	}

	/**
	 * 事务操作：在conferenceGroup表中保存新的会议组， 在conferencePerson表中更改会议人，
	 * 在personTel中添加新的电话号码
	 * 
	 * @param group
	 *            会议组信息， group新的会议组， personList新的与会人信息 group原有的与会人信息
	 * @return 是否成功
	 */

	public boolean applyEdtConferenceGroup(EnConferenceGroup group, EnConferenceHistory history, List<EnConferencePerson> personList, List<Integer> delPersonIdList) {

		dataBase.beginTransaction();
		try {

			for (int i = 0; i < delPersonIdList.size(); i++) {
				int personId = delPersonIdList.get(i);
				this.conferencePersonDelById(personId);
			}

			this.conferenceGroupEdit(group);
			// A new history row is added under the existing g_id; earlier history rows of the
			// group are kept.
			this.conferenceHistorySave(history, group.getG_id());

			for (int i = 0; i < personList.size(); i++) {
				EnConferencePerson person = personList.get(i);
				this.conferencePersonEdit(person);
			}
			dataBase.setTransactionSuccessful();
			return true;
		} finally {
			dataBase.endTransaction();
		}
	}

	/**
	 * 事务操作：在conferenceGroup表中更改会议组的状态为取消，
	 * 在conferenceHistory表中会议组对应的会议历史信息状态调整为取消
	 * 
	 * @param group
	 *            会议组信息
	 * @return 是否成功
	 */

	public boolean cancelConfe(EnConferenceGroup group, int status) {
		dataBase.beginTransaction();
		try {

			// The group and its newest status-0 history row both receive status 2 inside one
			// transaction.
			group.setG_status(2);
			this.conferenceGroupEdit(group);
			EnConferenceHistory history = new EnConferenceHistory();
			// Replaces the object built on the line above with the one read from the newest
			// status-0 row.
			history = this.conferenceHistoryByGroupStatus(group.getG_id());
			history.setH_status(2);
			this.conferenceHistoryEditById(history);
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
		return true;
	}

	/**
	 * 删除会议组、会议组下所有与会人信息和会议信息
	 * 
	 * @param group_id
	 *            会议组ID
	 * @return 是否成功
	 */

	public boolean deleteConferenceGroup(int group_id) {

		dataBase.beginTransaction();
		try {

			// Order is history, then numbers and people, then the group, so no child row outlives
			// its parent.
			this.conferenceHistoryDel(group_id);
			this.conferencePersonDel(group_id);
			this.conferenceGroupDel(group_id);
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
		// Returns true even when nothing was deleted; only an exception stops the commit.
		return true;
	}

	/**
	 * 删除conferenceGroup表中的全部数据
	 */

	public boolean deleteConferenceGroup() {
		// Only group rows go; people, numbers and history rows of those groups stay in their
		// tables.
		return super.executeDelete("conferenceGroup", null, null) > 0;
	}

	/**
	 * 建立各种表
	 */
	private boolean createAllTable() {
		// All tables are created in one transaction, so if any CREATE throws, none of them remain
		// from this call.
		this.dataBase.beginTransaction();
		try {
			this.createConferenceGroupTable();
			this.createConferencePersonTable();
			this.createConferenceHistoryTable();
			this.createPersonTelTable();
			this.createCallHistoryTable();
			this.createAppointGroupTable();
			this.createMessageBoxTable();
			this.createMessageInvitationTable();
			this.dataBase.setTransactionSuccessful();
		} finally {
			this.dataBase.endTransaction();
		}
		return true;
	}

	/**
	 * 创建conferenceGroup表
	 * 
	 * @return 是否成功
	 */
	private boolean createConferenceGroupTable() {
		// Column order here is the order behind the positional reads: 0 g_id to 9 g_personCount,
		// then 10 con_id and 11 g_appointType.
		String tableSql = "create table IF NOT EXISTS conferenceGroup"
				+

				"(g_id integer primary key autoincrement, g_name varchar(20), g_cTime varchar(20), g_lTime varchar(20), g_count integer, g_smsNotify integer, g_dTime integer, g_searchString varchar(200),g_status integer,g_personCount integer,con_id integer,g_appointType integer)";
		return super.createTable(tableSql);
	}

	private boolean createCallHistoryTable() {
		String tableSql = "create table IF NOT EXISTS callHistory"
				+

				"(g_id integer  primary key, g_name varchar(20), g_startTime varchar(20), g_time varchar(20), g_personCount integer, g_cost varchar(20),ownTel varchar(20))";
		return super.createTable(tableSql);
	}

	private boolean createAppointGroupTable() {
		// g_id has no autoincrement, so appointment groups keep the id their caller supplies;
		// columns 10 to 13 hold the appointment fields read by getAppointGroup().
		String tableSql = "create table IF NOT EXISTS appointGroup"
				+ "(g_id integer primary key , g_name varchar(20), g_cTime varchar(20), g_lTime varchar(20), g_count integer, "
				+ "g_smsNotify integer, g_dTime integer, g_searchString varchar(200)," + "g_status integer,g_personCount integer,"
				+ "g_appointType integer,g_appointTime varchar(20),g_appintDate varchar(20),g_isRecord integer" + ")";
		return super.createTable(tableSql);
	}

	private boolean createConferencePersonTable() {
		String tableSql = "create table IF NOT EXISTS conferencePerson"
				+

				"(p_id integer primary key autoincrement," + "p_name varchar(20), p_adress varchar(50), p_email varchar(50), "
				+

				"p_groupId integer constraint fk_PG references conferenceGroup(g_id))";
		// People of both ordinary and appointment groups share this table, told apart only by
		// p_groupId.
		return super.createTable(tableSql);
	}

	/**
	 * 创建conferenceHistory表
	 * 
	 * @return 是否成功
	 */
	private boolean createConferenceHistoryTable() {
		String tableSql = "create table IF NOT EXISTS conferenceHistory"
				+

				"(h_id integer primary key autoincrement,"
				+ "h_bTime varchar(20), h_eTime varchar(20), h_smsNotify integer, h_dTime integer, h_status integer, h_groupId integer, "
				+

				"h_confeId varchar(20) constraint fk_HG references conferenceGroup(g_id))";
		// h_confeId is declared varchar, which is why editConferenceHistoryStatus binds the id as
		// a string.
		return super.createTable(tableSql);
	}

	/**
	 * 创建personTel表
	 * 
	 * @return 是否成功
	 */
	private boolean createPersonTelTable() {
		String tableSql = "create table IF NOT EXISTS personTel"
				+

				"(t_id integer primary key autoincrement,t_type integer, " + "t_tel varchar(20), p_id integer constraint fk_PT references conferencePerson(p_id))";
		// Each number row points at its person through p_id; t_type is 1 for every number this
		// class builds itself.
		return super.createTable(tableSql);
	}

	private boolean createMessageBoxTable() {
		String tableSql = "create table IF NOT EXISTS messageBox"
				+ "(m_id integer primary key autoincrement,m_content varchar(200),m_type integer,m_isPop integer, m_viewId integer,m_isRead integer,m_time varchar(20))";
		// Column order here matches the positional reads in getMessageBoxs: 0 m_id to 6 m_time.
		return super.createTable(tableSql);
	}

	private boolean createMessageInvitationTable() {
		String tableSql = "create table IF NOT EXISTS messageInvitation" + "(m_id integer primary key autoincrement,m_inviteString varchar(200)) ";
		return super.createTable(tableSql);
	}

	public void onDestory() {
		try {
			// finalize is declared to throw Throwable, so the call must be caught; the trace is
			// printed and the method returns normally.
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
