/*
 * Holds one conference participant's status code, phone, name and join time, and formats how long
 * they have been in the call. setStatus restarts the join clock only when a member enters the
 * calling or connected state from an unrelated state, so getTalkTime keeps counting through the
 * calling-to-connected and muted-to-connected changes. Equality and hashing go by phone number,
 * with a null phone treated as empty.
 */
package com.syribex.android.aconference.bll;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Person {
	
	public final static int Add_Fault = 0x00;//未添加状态，用于没有退出会议但保存在列表中
	
	// 已经加入预约会议判断使用 1~5
	public final static int IS_Connect_Status = 0x01;// 接通
	public final static int NoPerson_Answer_Status = 0x02;// 无人接听
	public final static int No_speak_Status = 0x03;// 禁言
	public final static int Is_Disconnect_Status = 0x04;// 挂断
	public final static int Is_KickOut_Status = 0x05;// 踢出
	public final static int Is_Close_Status = 0x06;// 关闭状态(电脑关机或网络故障)
	public final static int Is_Refuse_Status = 0x07;// 拒绝
	
	//未加入预约会议的状态  
	public final static int Wait_Call_Status = 0x08;// 等待呼叫
	public final static int IS_Call_Status = 0x09;// 呼叫中
	public final static int Canncel_Call = 0x0A;// 取消呼叫 
	public final static int CallNO_Forbid = 0x0B;// 号码未开通
	public final static int No_User_Busy = 0x0C;// 用户忙
	
	//操作的状态
	public final static int No_speak_Fault = 0x0D;// 禁言操作失败
	public final static int Set_speak_Fault = 0x0E;// 解除禁言操作失败
	
	
	int status;
	String phone;
	String name;
	Date startTime;
	
	//获取加入时间
	public Date getStartTime() {
		return startTime;
	}
	//设置加入时间
	public void setStartTime(Date data) {
		this.startTime = data;
	}
	//获取加入会议的时长
	public  String getTalkTime() {
		String message="";
		// Only calling, connected and muted members with a known start time show elapsed time;
		// every other case reads 00:00.
		if((status==IS_Call_Status ||status==IS_Connect_Status || status==No_speak_Status)&&(startTime!=null)){
			Date nowTime = new Date();
			long nowTimestamp = nowTime.getTime();
			long connectTimeTamp = startTime.getTime();
			long timeCount = (nowTimestamp - connectTimeTamp) / 1000;
			if (timeCount<0) {
				// A negative difference, where the start time is ahead of the device clock, has
				// eight hours added; for example -30 s becomes 28770 s, shown as 479:30.
				timeCount=8*60*60+timeCount;
			}
			
			// Minutes are not wrapped into hours, so 3725 s shows as 62:05.
			long minute = timeCount / 60;
			long second = timeCount % 60;
			message =String.format("%02d:%02d", minute,second);
		}else {
			message="00:00";
		}
		return message;
	}
	
	public Person(int status, String name, String phone, Date data) {
		this.status = status;
		this.phone = phone;
		this.name = name;
		this.startTime=data;
	}
	public Person(int status, String name, String phone,String starttime) {
		this.status = status;
		this.phone = phone;
		this.name = name;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// If parsing fails, startTime stays null and getTalkTime reports 00:00.
			this.startTime=formatter.parse(starttime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		if (status==IS_Call_Status) {
			if (this.status!=IS_Call_Status) {
				this.startTime=new Date();
			}
		}
		if (status==IS_Connect_Status) {
			// Moving from calling or muted to connected keeps the earlier start time, so the talk
			// time carries on.
			if (this.status!=IS_Connect_Status && this.status!=IS_Call_Status && this.status!=No_speak_Status ) {
				this.startTime=new Date();
			}
		}
		
		this.status = status;
	}

	public String getStatusString() {
		return "";
	}

	public String getPhone() {
		return phone==null? "":phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name==null? "": name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// The same person arrives as a new object with each status answer; the phone number tells them apart.
	@Override
	public boolean equals(Object o) {
		return o instanceof Person && getPhone().equals(((Person) o).getPhone());
	}

	@Override
	public int hashCode() {
		// Hashes the same null-safe phone that equals compares, so hash-based collections find the
		// replacement object.
		return getPhone().hashCode();
	}
	

}
