/*
 * One phone number of a contact, with its id, type code, number and owner p_id, plus its database
 * row.
 */
package com.syribex.android.aconference.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class EnPersonTel implements Serializable {

	private Integer t_id;

	private Integer t_type;

	private String t_tel;

	private Integer p_id; // 联系人ID

	public EnPersonTel() {
		
	}
	
	public EnPersonTel(Integer t_id, Integer t_type, String t_tel,
			Integer p_id) {

		this.t_id = t_id;
		this.t_type = t_type;
		this.t_tel = t_tel;
		this.p_id = p_id;
	}

	/**
	 * Uses the argument as owner id instead of the field and leaves out t_id, e.g.
	 * getContentValues(12) stores p_id 12.
	 */
	public ContentValues getContentValues(int p_id) {
		ContentValues ret = new ContentValues();

		ret.put("t_type", this.t_type);
		ret.put("t_tel", this.t_tel);
		ret.put("p_id", p_id);
		return ret;
	}

	public Integer getT_id() {
		return t_id;
	}

	public String getT_tel() {
		return t_tel;
	}

	public Integer getP_id() {
		return p_id;
	}

	public void setP_id(Integer pId) {
		p_id = pId;
	}

}
