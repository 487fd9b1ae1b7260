/*
 * A contact for the dial screen with id, name, phone, type, photo id and show and select flags.
 * The full constructor also derives a first pinyin character and a list of search strings; the
 * short one leaves FirstChar as the char default, searchStringList null and both flags false.
 */
package com.syribex.android.aconference.entity;

import com.syribex.android.aconference.bll.ContactManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用于拨号界面
 * 
 *
 */
public class EnConferenceContact implements Serializable{

	private String name;
	private String phone;
	private int type;
	private String id;
	public char FirstChar;
	private boolean isShow;
	private boolean isSelect;
	private long photoId;
	private List<String> searchStringList;

	public EnConferenceContact() {

	}

	/**
	 * name must be non-null, since it is trimmed and lowercased; e.g. name "Anna" and phone "555"
	 * give the list [GetFirstPinyin("Anna"), "anna", "555"].
	 */
	public EnConferenceContact(String id, String name, String phone, int type,
			String searchString, boolean isShow, boolean isSelect,
			long photoId) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.type = type;
		this.photoId = photoId;
		this.FirstChar = ContactManager.GetFirstPinyin(this.name.trim());
		List<String> sl = new ArrayList<String>();
		sl.add(String.valueOf(FirstChar));
		sl.add(this.name.toLowerCase());
		sl.add(this.phone);
		this.searchStringList = sl;
		this.isShow = isShow;
		this.isSelect = isSelect;
	}

	public EnConferenceContact(String id, String name, String phone, 
			int type, long photoId) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.type = type;
		this.photoId = photoId;
	}

	public char getFirstChar() {
		return FirstChar;
	}

	public void setFirstChar(char firstChar) {
		FirstChar = firstChar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getPhoto() {
		return photoId;
	}

	public void setPhoto(long photoId) {
		this.photoId = photoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this contact.
	 */
	public List<String> getSearchStringList() {
		return searchStringList;
	}

	public void setSearchStringList(List<String> searchStringList) {
		this.searchStringList = searchStringList;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
