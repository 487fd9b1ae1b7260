package com.syribex.android.aconference.entity;

/** A record of gifted minutes: its name, the minutes and the expiry date. */
public class UserToken {

	private String name;
	private String number;
	private String expiredTime;
	private String remark;

	/**
	 * Minutes and expiry are kept as the strings given; nothing here parses or range-checks them.
	 */
	public UserToken(String name, String number, String expiredTime, String remark) {
		this.name = name;
		this.number = number;
		this.expiredTime = expiredTime;
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getExpiredTime() {
		return expiredTime;
	}
}
