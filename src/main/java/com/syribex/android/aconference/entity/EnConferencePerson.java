/*
 * A conference member with an id, name, display phone, address, email, group id and a list of
 * EnPersonTel numbers, plus the database row built from it.
 */
package com.syribex.android.aconference.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnConferencePerson implements Serializable {

	private Integer p_id;

	private String p_name;

	private String p_phone; // 主要用来显示电话号码，最后拨号时拨用电话列表中的号码拨打

	private String p_adress;

	private String p_email;

	private Integer p_groupId;

	public List<EnPersonTel> p_List = new ArrayList<EnPersonTel>(); // 电话列表

	public EnConferencePerson() {

	}

	/**
	 * Keeps the passed list itself in place of the empty default, so a null list leaves p_List
	 * null.
	 */
	public EnConferencePerson(Integer p_id, String p_name, String p_phone,
			String p_address, String p_email, Integer p_groupId,
			List<EnPersonTel> list) {
		this.p_id = p_id;
		this.p_name = p_name;
		this.p_phone = p_phone;
		this.p_adress = p_address;
		this.p_email = p_email;
		this.p_groupId = p_groupId;
		this.p_List = list;
	}

	/**
	 * Writes name, address, email and the given group id; p_id, p_phone and p_List are not in this
	 * row, so the numbers are stored apart from it.
	 */
	public ContentValues getContentValues(int group_id) {
		ContentValues ret = new ContentValues();

		ret.put("p_name", this.p_name);
		ret.put("p_adress", this.p_adress);
		ret.put("p_email", this.p_email);
		ret.put("p_groupId", group_id);

		return ret;
	}

	public Integer getP_id() {
		return p_id;
	}

	public void setP_id(Integer pId) {
		p_id = pId;
	}

	public String getP_name() {
		return p_name;
	}

	public void setP_name(String pName) {
		p_name = pName;
	}

	public String getP_phone() {
		return p_phone;
	}

	public void setP_phone(String pPhone) {
		p_phone = pPhone;
	}

	public Integer getP_groupId() {
		return p_groupId;
	}

	public List<EnPersonTel> getP_List() {
		return p_List;
	}
}
