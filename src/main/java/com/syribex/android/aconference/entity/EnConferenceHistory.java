/*
 * One conference history record with begin and end times, SMS flag, dTime, status, group id and a
 * conference id, mapped to and from database rows. The Cursor constructor reads the next row by
 * column position. One getContentValues overload includes h_id, and the other ties the row to a
 * given group id.
 */
package com.syribex.android.aconference.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class EnConferenceHistory implements Serializable {

	private Integer h_id;

	private String h_name;
	
	private String h_bTime;

	private String h_eTime;

	private Integer h_smsNotify;

	private int h_dTime;

	private int h_status;
	
	/** 群组id  群组表中的g_id*/
	private Integer h_groupId;
	
	private int h_confeId;

	/**
	 * h_dTime and h_status are unboxed to int, so passing null for either throws
	 * NullPointerException.
	 */
	public EnConferenceHistory(Integer h_id,String h_name,String h_bTime,
			String h_eTime,Integer h_smsNotify,Integer h_dTime,
			Integer h_status,Integer h_groupId ,int h_confeId) {
		this.h_id = h_id;
		this.h_name = h_name;
		this.h_bTime = h_bTime;
		this.h_eTime = h_eTime;
		this.h_smsNotify = h_smsNotify;
		this.h_dTime = h_dTime;
		this.h_status = h_status;
		this.h_groupId = h_groupId;
		this.h_confeId = h_confeId;
	}
	
	/**
	 * 从cursor中获得对象
	 */
	public EnConferenceHistory(Cursor cursor)
	{
		super();
		// Moves the cursor forward one row; with no row left, the Integer fields stay null and the
		// int fields 0. h_name is not read, so column 1 must be the begin time.
		if (cursor.moveToNext()) 
		{
			this.h_id = cursor.getInt(0);
			this.h_bTime = cursor.getString(1);
			this.h_eTime = cursor.getString(2);
			this.h_smsNotify = cursor.getInt(3);
			this.h_dTime = cursor.getInt(4);
			this.h_status = cursor.getInt(5);
			this.h_groupId = cursor.getInt(6);
			this.h_confeId = cursor.getInt(7);
		}
	}

	public EnConferenceHistory() {
		super();
	}

	/**
	 * Includes h_id, but leaves out h_name and h_groupId.
	 */
	public ContentValues getContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("h_id", h_id);
		ret.put("h_bTime", this.h_bTime);
		ret.put("h_eTime", this.h_eTime);
		ret.put("h_smsNotify", this.h_smsNotify);
		ret.put("h_dTime", this.h_dTime);
		ret.put("h_status", this.h_status);
		ret.put("h_confeId", h_confeId);
		return ret;
	}
	
	/**
	 * Leaves out h_id and uses the argument instead of h_groupId, e.g. getContentValues(7) stores
	 * h_groupId 7.
	 */
	public ContentValues getContentValues(int group_id) {
		ContentValues ret = new ContentValues();
		ret.put("h_bTime", this.h_bTime);
		ret.put("h_eTime", this.h_eTime);
		ret.put("h_smsNotify", this.h_smsNotify);
		ret.put("h_dTime", this.h_dTime);
		ret.put("h_status", this.h_status);
		ret.put("h_groupId", group_id);
		ret.put("h_confeId", h_confeId);
		return ret;
	}

	public Integer getH_id() {
		return h_id;
	}

	public void setH_bTime(String hBTime) {
		h_bTime = hBTime;
	}

	public void setH_eTime(String hETime) {
		h_eTime = hETime;
	}

	public void setH_status(int hStatus)
	{
		h_status = hStatus;
	}

	public int getH_confeId() {
		return h_confeId;
	}

	public void setH_confeId(int h_confeId) {
		this.h_confeId = h_confeId;
	}

}
