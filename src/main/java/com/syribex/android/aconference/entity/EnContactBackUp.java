/*
 * A contact's extended fields for backup: name parts, fax numbers, QQ number, birthday, pisition,
 * company, note, mail boxes and web page, plus a list of phone numbers that each carry an int
 * type. The constants 1 to 18 label these kinds of value. addPhone appends to the list and
 * getPhoneList returns it; the plain getters and setters hold the strings.
 */
package com.syribex.android.aconference.entity;

import java.util.ArrayList;

/**
 * 
 *         1.备份使用的联系人实体
 * 
 *         2.增加个人信息
 * 
 */
public class EnContactBackUp {
	/**
	 * Type codes 1 to 18: 1 to 6 are phone kinds, 7 to 9 fax kinds and the rest other details.
	 * addPhone does not check its type, so any int can be stored.
	 */
	public static final int Phone = 1;
	public static final int Home_Tel = 2;
	public static final int Office_Tel = 3;
	public static final int Use_Phone = 4;
	public static final int Use_Home_Phone = 5;
	public static final int Use_Office_Phone = 6;
	public static final int Fax = 7;
	public static final int Home_Fax = 8;
	public static final int Office_Fax = 9;
	public static final int QQ_Num = 10;
	public static final int Birthday = 11;
	public static final int Pisition = 12;
	public static final int Company = 13;
	public static final int Note = 14;
	public static final int ElecMail_Box = 15;
	public static final int HomeMail_Box = 16;
	public static final int OfficeMail_Box = 17;
	public static final int Person_Web = 18;
	
	private String id;
	
	private String nickName;
	
	private String prefix;
	
	private String familyName;
	
	private String givenName;
	
	private String centerName;
	
	private String suffix;
	
	private String fax;
	
	private String homeFax;
	
	private String officeFax;
	
	private String QQNum;
	
	private String birthday;
	
	private String pisition;
	
	private String company;
	
	private String note;
	
	private String elecMailBox;
	
	private String homeMailBox;
	
	private String officeMailBox;
	
	private String personWeb;
	
	/**
	 * Every string starts null; only phoneList starts out as an empty list.
	 */
	public EnContactBackUp()
	{
		
	}

	/**
	 * Takes all 19 strings in field order; the parameter qQNum sets the field QQNum.
	 */
	public EnContactBackUp(String id, String nickName, String prefix, String familyName, String givenName,
			String centerName, String suffix, String fax, String homeFax, String officeFax,
			String qQNum, String birthday, String pisition, String company, String note,
			String elecMailBox, String homeMailBox, String officeMailBox, String personWeb) {
		this.id = id;
		this.nickName = nickName;
		this.prefix = prefix;
		this.familyName = familyName;
		this.givenName = givenName;
		this.centerName = centerName;
		this.suffix = suffix;
		this.fax = fax;
		this.homeFax = homeFax;
		this.officeFax = officeFax;
		QQNum = qQNum;
		this.birthday = birthday;
		this.pisition = pisition;
		this.company = company;
		this.note = note;
		this.elecMailBox = elecMailBox;
		this.homeMailBox = homeMailBox;
		this.officeMailBox = officeMailBox;
		this.personWeb = personWeb;
	}



	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getCenterName() {
		return centerName;
	}

	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getHomeFax() {
		return homeFax;
	}

	public void setHomeFax(String homeFax) {
		this.homeFax = homeFax;
	}

	public String getOfficeFax() {
		return officeFax;
	}

	public void setOfficeFax(String officeFax) {
		this.officeFax = officeFax;
	}

	public String getQQNum() {
		return QQNum;
	}

	public void setQQNum(String qQNum) {
		QQNum = qQNum;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPisition() {
		return pisition;
	}

	public void setPisition(String pisition) {
		this.pisition = pisition;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getElecMailBox() {
		return elecMailBox;
	}

	public void setElecMailBox(String elecMailBox) {
		this.elecMailBox = elecMailBox;
	}

	public String getHomeMailBox() {
		return homeMailBox;
	}

	public void setHomeMailBox(String homeMailBox) {
		this.homeMailBox = homeMailBox;
	}

	public String getOfficeMailBox() {
		return officeMailBox;
	}

	public void setOfficeMailBox(String officeMailBox) {
		this.officeMailBox = officeMailBox;
	}

	public String getPersonWeb() {
		return personWeb;
	}

	public void setPersonWeb(String personWeb) {
		this.personWeb = personWeb;
	}

	
	/**
	 * An inner, non-static class, so each EnPhone needs an enclosing EnContactBackUp; addPhone
	 * creates them with this one, while outside code would write contact.new EnPhone(...).
	 */
	public class EnPhone{
		
		
		public String phoneNo;
		public int type;
		
		public EnPhone(String phoneNo ,int type)
		{
			this.phoneNo = phoneNo;
			this.type = type;
		}
	}
	
	/**
	 * Starts empty under both constructors, and no setter replaces it, so it is non-null after
	 * construction.
	 */
	private ArrayList<EnPhone> phoneList = new ArrayList<EnContactBackUp.EnPhone>();
	
	/**
	 * Appends at the end without checking for duplicates or a known type; adding the same number
	 * twice keeps two entries in insertion order.
	 */
	public void addPhone(String phoneNo ,int type)
	{
		phoneList.add(new EnPhone(phoneNo, type));
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes affect this contact.
	 */
	public ArrayList<EnPhone> getPhoneList()
	{
		return phoneList;
	}
	
}
