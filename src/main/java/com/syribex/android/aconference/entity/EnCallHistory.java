/*
 * One call record with a group id, name, time strings, cost, participant count and own number,
 * written to a database row by getContentValues.
 */
package com.syribex.android.aconference.entity;

import android.content.ContentValues;

import java.util.ArrayList;

public class EnCallHistory {
	public int g_Id;
	public String g_name = null;
	public ArrayList<EnConferencePerson> personList = new ArrayList<EnConferencePerson>();
	public String g_startTime = null;
	public String g_time = null;
	public String g_cost = null;
	public int g_personCount = 0;
	/** 本机号码*/
	public String ownTel ="";
	
	/**
	 * Only the seven scalar fields go in, each keyed by its field name; personList is not written.
	 */
	public ContentValues getContentValues()
	{
		ContentValues ret = new ContentValues();
		ret.put("g_Id", g_Id);
		ret.put("g_name", g_name);
		ret.put("g_startTime", g_startTime);
		ret.put("g_time", g_time);
		ret.put("g_cost", g_cost);
		ret.put("g_personCount", g_personCount);
		ret.put("ownTel", ownTel);
		return ret;
	}
}
