/*
 * Shared constants and mutable static state used across screens: selected contacts, the call list,
 * the conference being built, SIM values, the current activity and one reused Toast. Any code can
 * read or replace these fields directly, and clear() nulls only some of them.
 */
package com.syribex.android.aconference.entity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.Person;

import java.util.ArrayList;
import java.util.List;

public class ConferenceConstant {

	public static final String Num_String_Reg = "[0-9]+";

	/**
	 * Only the digits 2 to 9, which are exactly the keys that have a row in T9_Search_Array.
	 */
	public static final String T9Num_String_Reg = "[2-9]+";

	public static final int MAX_VALUE_PARTICIPANTS = 5;
	
	public static final int NEW_TO_MAIN_STATUE = 1;
	
	//会议邀请类型
	public static final int ConferenceApplyType = 2;
	
	
	//短信类型-验证
	public static final int smsVerifyType = 1 ;
	
	//短信类型-邀请
	public static final int smsConferenceType = 2 ;
	
	public static int leveleFlag = 0;

	public static List<Person> callList = new ArrayList<Person>();

	public static List<EnConferenceContact> hasSelectPerson = new ArrayList<EnConferenceContact>();
	
	public static List<String> newSelectPerson = new ArrayList<String>();

	public static String[] meetingCenterNum = new String[] {};
	
	public static String SIM_CODE = "";
	
	public static String SIM_PHONE = "";

	public static EnConferenceGroup newConference = null;

	public static EnConferenceGroup meeting = null;

	public static Toast dxwtToast = null;	
	
	// 联系人读完了
	public static boolean contactReadEnd = false;
	
	//制定群组白屏结果
	public static String WEB_ACCESS_SUCCESS = "1";
	
    public static Activity CurrentActivity = null;
	
	/**
	 * The key of row 0 in T9_Search_Array; subtracting it from a key char gives its row, e.g. '7'
	 * - '2' = 5, the p q r s row.
	 */
	public static final char initChar = '2';

	/**
	 * One shared Toast is built with the first context passed; later contexts are ignored until
	 * clear() nulls it. cancel hides it if it is showing, so show then displays the new text.
	 */
	public static void showToast(Context context, int res) {
		if (ConferenceConstant.dxwtToast == null) {
			ConferenceConstant.dxwtToast = Toast.makeText(context, res,
					Toast.LENGTH_LONG);
		}
		ConferenceConstant.dxwtToast.setText(res);
		ConferenceConstant.dxwtToast.cancel();
		ConferenceConstant.dxwtToast.show();
	}

	public static void showToast(Context context, String res) {
		if (ConferenceConstant.dxwtToast == null) {
			ConferenceConstant.dxwtToast = Toast.makeText(context, res,
					Toast.LENGTH_LONG);
		}
		ConferenceConstant.dxwtToast.setText(res);
		ConferenceConstant.dxwtToast.cancel();
		ConferenceConstant.dxwtToast.show();
	}
	/**
	 * 
	 * 程序退出时调用
	 */
	public static void clear(){
		// After this, SIM_CODE and WEB_ACCESS_SUCCESS are null rather than their starting values,
		// and the lists keep their contents.
		SIM_CODE = null;
		dxwtToast = null;
		WEB_ACCESS_SUCCESS = null;
		CurrentActivity = null;
	}
	
	public static boolean isRegister()
	{
		// getOwnTel must return non-null, as its length is read; the result is true below 11
		// characters, so a 13-character number gives false.
		String regPhone = ConfigOperation.getOwnTel();
		if (regPhone.length() < 11)	return true;
		return false;
	}
	
	 /**
	 *********************************************************
	 * T9搜索的模板
	 *********************************************************
	 */
	public static final char[][] T9_Search_Array=new char[][]{
		{'a','b','c'} , 
		{'d','e','f'} , 
		{'g','h','i'} , 
		{'j','k','l'} ,
		{'m','n','o'} , 
		{'p','q','r','s'} , 
		{'t','u','v'} , 
		{'w','x','y','z'}
		};

	
}
