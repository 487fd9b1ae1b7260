/*
 * A conference group with its members, call count, times, SMS flag, status and appointment
 * settings, mapped to and from database rows. It can be built from values, from the next row of a
 * Cursor, or empty with count and id set to 0. getContentValues gives the row without g_id or
 * appointment fields, while getContentValuesAppoint adds both. In both rows the person count comes
 * from the member list's size.
 */
package com.syribex.android.aconference.entity;

import android.content.ContentValues;
import android.database.Cursor;

import dxwt.android.Tools.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class EnConferenceGroup implements Serializable {

	/**
	 * Written to the "con_id" column by getContentValues only.
	 */
	public int con_id = 0;
	// g_count 群组拨打次数
	public static final int Group_Status_None = 0;

	/**
	 * Status codes 0 to 4; g_status is a plain Integer, so nothing limits it to these values.
	 */
	public static final int Group_Status_Commit = 1;

	public static final int Group_Status_Ready = 2;

	public static final int Group_Status_End = 3;

	public static final int Group_Status_Refuse = 4;

	private ArrayList<EnConferencePerson> personList = new ArrayList<EnConferencePerson>();

	private Integer g_count;

	private Integer g_id;

	private String g_name;

	private String g_cTime; // 最后一次外呼时间

	private String g_lTime;

	private Integer g_smsNotify;

	public Integer g_personCount;

	private Integer g_dTime; // 预约时间 为0是立即外呼

	private String g_searchString; // 查询字符串

	private Integer g_status;
	
	/** 预约的时间 标示  0：连续预约，1当天预约，2其他日期预约*/
	public int g_appointType = 0;
	public String g_appointTime;
	public String g_appintDate = null;
	public boolean g_isRecord = false;
	/** 选中标志 */
	private boolean select = false;

	/**
	 * g_dTime must be non-null, because comparing it with 0 unboxes it. The list p is stored as
	 * given, so later changes to it change this group's members.
	 */
	public EnConferenceGroup(Integer g_id, String g_name, String g_cTime,
			String g_lTime, Integer g_count, Integer g_smsNotify,
			Integer g_dTime, String g_searchString, Integer g_status,
			Integer g_personCount, ArrayList<EnConferencePerson> p) {

		this.g_id = g_id;
		this.g_name = g_name;
		this.g_cTime = g_cTime;
		this.g_lTime = g_lTime;
		this.g_count = g_count;
		this.g_smsNotify = g_smsNotify;
		this.g_dTime = g_dTime;
		this.g_searchString = g_searchString;
		this.g_status = g_status;
		this.personList = p;
		if (g_dTime == 0)
		{
			g_appointType = 0;
		}
	}

	/**
	 * Fields go in directly, not through the getters, so g_cTime is stored as null unless
	 * getG_cTime or setG_cTime ran first. A null personList gives a count of 0.
	 */
	public ContentValues getContentValues() {
		ContentValues ret = new ContentValues();

		ret.put("g_name", this.g_name);
		ret.put("g_cTime", this.g_cTime);
		ret.put("g_lTime", this.g_lTime);
		ret.put("g_count", this.g_count);
		ret.put("g_smsNotify", this.g_smsNotify);
		ret.put("g_dTime", this.g_dTime);
		ret.put("g_searchString", this.g_searchString);
		ret.put("g_status", this.g_status);
		ret.put("g_personCount", this.getG_personCount());
		ret.put("con_id", con_id);
		return ret;
	}
	
	
	/**
	 * 取得修改用的value
	 */
	public ContentValues getContentValuesAppoint()
	{
		ContentValues ret = new ContentValues();
		ret.put("g_id", this.g_id);
		ret.put("g_name", this.g_name);
		ret.put("g_cTime", this.g_cTime);
		ret.put("g_lTime", this.g_lTime);
		ret.put("g_count", this.g_count);
		ret.put("g_smsNotify", this.g_smsNotify);
		ret.put("g_dTime", this.g_dTime);
		ret.put("g_searchString", this.g_searchString);
		ret.put("g_status", this.g_status);
		ret.put("g_personCount", this.getG_personCount());
		ret.put("g_appointType", g_appointType);
		ret.put("g_appointTime", g_appointTime);
		ret.put("g_appintDate", g_appintDate);
		// The boolean is stored as 1 or 0, e.g. g_isRecord true stores 1.
		ret.put("g_isRecord", g_isRecord?1:0);
		return ret;
	}

	public EnConferenceGroup() {
		super();
		this.g_count = 0;
		this.g_id = 0;
	}
	
	
	/**
	 * Moves the cursor forward by exactly one row; if no row is left, these nine fields stay null
	 * and the member list stays empty. Columns are read by position 0 to 8, so the query must
	 * select id, name, cTime, lTime, count, smsNotify, dTime, searchString and status in that
	 * order.
	 */
	public EnConferenceGroup(Cursor cursor)
	{
		super();
		if (cursor.moveToNext()) {
			this.g_id = cursor.getInt(0);
			this.g_name = cursor.getString(1);
			this.g_cTime = cursor.getString(2);
			this.g_lTime = cursor.getString(3);
			this.g_count = cursor.getInt(4);
			this.g_smsNotify = cursor.getInt(5);
			this.g_dTime = cursor.getInt(6);
			this.g_searchString = cursor.getString(7);
			this.g_status = cursor.getInt(8);
		}
	}

	public Integer getG_id() {
		return g_id;
	}

	public void setG_id(Integer g_id) {
		this.g_id = g_id;
	}

	public String getG_name() {
		return g_name;
	}

	public void setG_name(String g_name) {
		this.g_name = g_name;
	}

	/**
	 * A null value is filled with the current time from Tools.dateToString and kept, so repeated
	 * calls return the same string.
	 */
	public String getG_cTime() {
		if (g_cTime == null) {
			g_cTime = Tools.dateToString(new Date());
		}
		return g_cTime;
	}

	public void setG_cTime(String gCTime) {
		g_cTime = gCTime;
	}

	public String getG_lTime() {
		return g_lTime;
	}

	public void setG_lTime(String gLTime) {
		g_lTime = gLTime;
	}

	public Integer getG_count() {
		return g_count;
	}

	public void setG_count(Integer gCount) {
		g_count = gCount;
	}

	public Integer getG_dTime() {
		return g_dTime;
	}

	public void setG_dTime(Integer gDTime) {
		g_dTime = gDTime;
	}

	public String getG_searchString() {
		return g_searchString;
	}

	public void setG_searchString(String gSearchString) {
		g_searchString = gSearchString;
	}

	public Integer getG_status() {
		return g_status;
	}

	public void setG_status(Integer gStatus) {
		g_status = gStatus;
	}

	/**
	 * Computed from the member list, not from g_personCount; e.g. three members give 3, and a null
	 * list gives 0.
	 */
	public Integer getG_personCount() {
		return personList == null ? 0 : personList.size();
	}

	public ArrayList<EnConferencePerson> getPersonList() {
		return this.personList;
	}

	public void setPersonList(ArrayList<EnConferencePerson> personList) {
		this.personList = personList;
	}

	public int getG_appointType() {
		return g_appointType;
	}

	public void setG_appointType(int g_appointType) {
		this.g_appointType = g_appointType;
	}

	public String getG_appointTime() {
		return g_appointTime;
	}

	public void setG_appointTime(String g_appointTime) {
		this.g_appointTime = g_appointTime;
	}

	public String getG_appintDate() {
		return g_appintDate;
	}

	public void setG_appintDate(String g_appintDate) {
		this.g_appintDate = g_appintDate;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelect() {
		return select;
	}
}
