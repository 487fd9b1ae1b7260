/*
 * Runs a conference room session over a socket that stays open. Outgoing requests are JSON
 * messages built by JsonParser, and incoming messages are parsed and passed to one
 * OnMeetingRoomEventListener. Construction starts the socket thread and requests the meeting id.
 * That request is sent again every 5 seconds through a Handler until a reply with command 0
 * arrives. getInstance reuses sharedInstance and swaps in the new listener.
 */
package com.syribex.android.aconference.bll;

import android.os.Handler;

import com.syribex.android.aconference.R;
import com.syribex.android.aconference.entity.acApplication;

import dxwt.android.net.SocketHelper;

import java.util.ArrayList;
import java.util.Date;

public class MeetingRoom {
	
	public static MeetingRoom sharedInstance=null;
	private SocketHelper socketHelper=null;
	private boolean isReciveMeetingId=false;
	
	public final static int statusCode_call=1;		//呼叫
	public final static int statusCode_recall=2;	//来电呼入后，点击恢复呼叫
	public final static int statusCode_forbide_call=3;	//禁止，
	public final static int statusCode_permit_call=4;	//准许呼叫
	
	private final static int DTMF_PREFIX=1;
	
	public static interface OnMeetingRoomEventListener{
		abstract void onReciveAllMemberStatus(ArrayList<Person> persons);
		abstract void onReciveMemberStatus(ArrayList<Person> persons);
		abstract void onCloseMeetingRoom();
		abstract void onBannedAll(boolean flag); //true:被禁言，false:被解禁
		abstract void onReciveMeetingId(int meetingid);
		
	}

	private OnMeetingRoomEventListener onMeetingRoomEvenlistener;
	
	/**
	 * The listener and handler fields are set up before this body runs, so start can use them. The
	 * Handler is created without an explicit Looper, so construction must happen on a thread that
	 * has one.
	 */
	public MeetingRoom(OnMeetingRoomEventListener listener) {
		System.out.println("创建会议室管理MeetingRoom对象");
		// A room created directly also replaces the one getInstance returns.
		sharedInstance=this;
		this.onMeetingRoomEvenlistener=listener;
		start();
	}
	
	public void setOnMeetingRoomEvenlistener(
			OnMeetingRoomEventListener onMeetingRoomEvenlistener) {
		this.onMeetingRoomEvenlistener = onMeetingRoomEvenlistener;
	}

	public static MeetingRoom getInstance(OnMeetingRoomEventListener listener){
		if(sharedInstance==null){
			sharedInstance=new MeetingRoom(listener);
			
		}
		sharedInstance.setOnMeetingRoomEvenlistener(listener);
		return sharedInstance;
		
	}
	
	/**
	 * 初始化成员变量
	 */
	private void initSocket(){
		String host= acApplication.getInstance().getString(R.string.socketHost);
		int port= Integer.parseInt(acApplication.getInstance().getString(R.string.socketPort));

		socketHelper=new SocketHelper(host, port,listener);	
		socketHelper.setName("会议室线程");
		// The helper is given the meeting-id request, command 0, as its first message.
		socketHelper.setFistSendMessage(
				JsonParser.getJsonString(0,"1"));
	}

	public void start(){
		initSocket();
		socketHelper.start();
		getMeetingId();
	}
	
	/**
	 * 设置成员状态
	 * @param phone 电话号码
	 * @param status 状态码
	 */
    public boolean  setMemberStatus(String phone,int status,int dtmfID)
    {
    	Person person=new Person(status,"", phone, new Date());
		// Command 1 sends the status and then the phone; the name and date are not sent.
		socketHelper.sendMessage(JsonParser.getJsonString(person, 1));

		return true;
    	
    }
    
	/**
	 * 请求所有与会成员状态
	 */
	public void getMemberStatus(){
		socketHelper.sendMessage(
				JsonParser.getJsonString(2,"1"));
	}
	
	/**
	 * 一键式设置所有与会联系人成员状态
	 * @param bln		true发送"1"，false发送"2"
	 */
	public void setAllMemberStatus(boolean bln){
		// Command 7 carries "1" or "2". A reply value of 1 reaches onBannedAll as true.
		socketHelper.sendMessage(
				JsonParser.getJsonString(7,(bln?"1":"2")));
		
	}

	
	/**
	 * 关闭会议
	 * @param meetingNo		会议编号
	 */
	public void closeMeetingRoom(String meetingNo){
		socketHelper.sendMessage(
				JsonParser.getJsonString(4,meetingNo));		

	}
	
	/**
	 * 添加成员到准备列表
	 * @param list
	 */
	public void addMember(ArrayList<Person> list) {
		// A null or empty list sends nothing.
		if(list == null || list.size() == 0){
			return ;
		}
		socketHelper.sendMessage(
					JsonParser.getJsonString(list,3));
	}
	/**
	 * 添加成员
	 * @param person
	 */
	public void addMember(Person person) {
		ArrayList<Person> plist = new ArrayList<Person>();
		plist.add(person);
		this.addMember(plist);
	}
	
	SocketHelper.OnRevieveMessageListener listener=new SocketHelper.OnRevieveMessageListener() {	
		@Override
		public boolean onRevieveMessage(String message) {
			boolean isclose=false;
			// Only text that starts with '{' is parsed; anything else is ignored and returns
			// false.
			if(message.charAt(0)=='{'){
				JsonParser parser=new JsonParser(message);
				// Read once into a local, so the null check and the calls in cases 2, 3, 1 and 5
				// use the same listener.
				OnMeetingRoomEventListener listener=onMeetingRoomEvenlistener;
				if(listener!=null){
					// Commands 1, 3 and 5 all pass a person list to onReciveMemberStatus. Unknown
					// codes do nothing, including -1 for text that could not be parsed.
					switch(parser.getCommandNO()){
					case 0://会议ID
						// Setting the flag makes the pending retry skip its resend.
						isReciveMeetingId=true;
						onMeetingRoomEvenlistener.onReciveMeetingId(parser.getParameterV());
						break;
					case 2://全部成员状态
						listener.onReciveAllMemberStatus(parser.getPersonList());
						break;
					case 3://添加成员
						listener.onReciveMemberStatus(parser.getPersonList());
						break;
					case 1://设置成员状态
						listener.onReciveMemberStatus(parser.getPersonList());
						break;
					case 5:
						listener.onReciveMemberStatus(parser.getPersonList());
					    break;
					case 7://全体禁言
						onMeetingRoomEvenlistener.onBannedAll(parser.getParameterV()==1);
					    break;						
					case 4://关闭会议室
						onMeetingRoomEvenlistener.onCloseMeetingRoom();
						isclose=true;
						break;
					case 6:
						onMeetingRoomEvenlistener.onCloseMeetingRoom();
						isclose=true;
						break;
					
					}
				}						
			}
			// True only for commands 4 and 6; the value is the result returned to SocketHelper.
			return isclose;
		}
	};
	Handler handler=new Handler();
	Runnable getMeetingIdRunnable=new Runnable(){

		@Override
		public void run() {
			// Runs 5 s after each request. getMeetingId posts this runnable again each time, so
			// requests repeat every 5 s until the flag is set.
			if(!isReciveMeetingId) getMeetingId();
		}
		
	};
	
	/**
	 * 获取会议ID，5秒内未收到则重新请求
	 */
	public void getMeetingId(){
		isReciveMeetingId=false;
		socketHelper.sendMessage(
				JsonParser.getJsonString(0,"1"));	
		// Removing the pending runnable first keeps only one retry queued when getMeetingId is
		// called again.
		handler.removeCallbacks(getMeetingIdRunnable);
		handler.postDelayed(getMeetingIdRunnable, 5000);
	}
	
	public void close(){
		socketHelper.close();
		socketHelper.interrupt();
	}
}
