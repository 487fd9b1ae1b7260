/*
 * Runs the live conference room screen: a list of participants with their call status, a contact
 * picker that slides in over the list, and buttons for calling, muting, kicking out and ending the
 * meeting. A MeetingRoom singleton carries requests to the server; its listener callbacks arrive
 * off the UI thread, merge the reported statuses into personList and post a list refresh. A
 * one-second timer redraws the list and asks for member status once after start-up. Animations
 * pause that timer refresh through meetingTimerTask.setIfRefresh and resume it when they end. User
 * actions set toastMsg and open a wait dialog, and the next server callback closes the dialog and
 * shows that message.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.MeetingRoom;
import com.syribex.android.aconference.bll.Person;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.android.aconference.entity.EnConferencePerson;
import com.syribex.android.aconference.entity.acApplication;

import dxwt.android.Tools.GeneralFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class uiConferenceMeetingRoom extends SuperActivity  {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static uiConferenceMeetingRoom sharedInstance=null;
	private LinearLayout layoutBottom;
	private LetterListView letterListView;
	private ListView lvList;
	protected MediaPlayer mediaPlayer;
	/**
	 * The rows the adapter shows, in display order; row positions and button tags index into this
	 * list.
	 */
	private List<Person> personList = new ArrayList<Person> ();
	private ListView lvPersonList = null;

	private View frameView = null;
	private LinearLayout contactLayout = null;
	private ContactList contactList = null;
	private ImageButton imgBtnAdd = null;
	private ImageButton imgBtnCall = null;
	private Button btnAllNotSpeak = null, btnLocalNotVoice = null, btnLocalHF = null, btnFinishConfe = null;
	private Button btnControlCall = null;
	private PersonListAdapter personListAdapter = null;
	private AudioManager audioManager = null;
	private Handler handler = new Handler();	
	/**
	 * Full height of the participant list, measured once on the first picker toggle and restored
	 * when the picker closes.
	 */
	private int listViewHeight = 0;

	public MeetingRoom meetingRoomManager = null;
	private Timer timer = new Timer();
	private DxwtNotMeasureLayout frameLayout =null;
	private FrameLayout frameList = null;
	/**
	 * Screen offsets worked out in imgBtnAddClick: theBottom is where the visible rows end and
	 * contactLayoutTop is one row below the list top, and their difference is how far the list
	 * slides.
	 */
	private int theBottom = 0;
	private int contactLayoutTop = 0;
	private ImageView imgNoNetwork = null;
	
	/**
	 * Shared by the timer and the server callbacks so the adapter is only told of changes on the
	 * UI thread.
	 */
	private Runnable personListRefresh = new Runnable() {
		@Override
		public void run() {
			personListAdapter.notifyDataSetChanged();
		}
	};
	meetingTimerTask timerTask = new meetingTimerTask();
	MeetingRoom.OnMeetingRoomEventListener meetingRoomDataListener =new MeetingRoom.OnMeetingRoomEventListener(){
		@Override
		public void onReciveMemberStatus(ArrayList<Person> plist) {
			if (plist!=null){
				boolean isAllBanned = true;
				for(Person p : plist)
				{
					boolean hasPerson = false;					
					for(Person per : personList)
					{
						if(per.getPhone().equals(p.getPhone())){
							hasPerson = true;
							//手机号相同时，若客户端为状态9而服务器为状态5，则将状态改为10
							if (per.getStatus() == 9 && p.getStatus() == 5) {
								per.setStatus(10);
							} else if(per.getStatus() == 10 && p.getStatus() == 2) { 
								//客户端为状态10而服务器为状态2时，保持客户端状态不变
							} else {
								per.setStatus(p.getStatus());
							}
							break;
						}
					}
					if (!hasPerson){
						personList.add(p);
					}
					
					// isAllBanned stays true only if every reported member has status 3 ("已禁言");
					// an empty list therefore counts as all banned.
					if(p.getStatus()!= 3) {
						isAllBanned = false;
					}
					//负责更新通讯录中会议状态
					if (p.getStatus() == 1){ //如果此参会人员加入会议则加入会议列表
						System.out.println("参加会议人数:");
						if (ConferenceConstant.callList != null && !ConferenceConstant.callList.contains(p))
						{
							ConferenceConstant.callList.add(p);
							System.out.println("参加会议人数(会议中):"+ConferenceConstant.callList.size());
						}
					}
					else if (p.getStatus() == 5 && ConferenceConstant.callList != null){ //如果此参会人员离开会议则从会议列表中删除
						// Removes every entry with the leaving member's phone, not only the first
						// one, by going through the iterator so the list can shrink during the
						// loop.
						Iterator<Person> callIterator = ConferenceConstant.callList.iterator();
						while (callIterator.hasNext())
						{
							Person person = callIterator.next();
							if (person.getPhone().equals(p.getPhone()))
								callIterator.remove();
							System.out.println("参加会议人数(踢出):"+ConferenceConstant.callList.size());
						}
					}
				}
				// The reply ends the pending request, so the wait dialog closes and the message
				// chosen by the user action is shown.
				ApplyConfeService.closeDialog();
				showToast();
				setAllBanned(isAllBanned);
	
				runOnUiThread(personListRefresh);
			}
		}
		@Override
		public void onCloseMeetingRoom() 
		{
			ApplyConfeService.closeDialog();
			// Arrives on the socket thread, like the callbacks above: the toast is shown on the UI thread.
			runOnUiThread(new Runnable(){
				public void run(){
					ConferenceConstant.showToast(uiConferenceMeetingRoom.this, R.string.quitMeeting);
				}
			});
			// This is the callback for both the end-meeting button and the back-key exit; those
			// actions only send the request and open the dialog, and the screen closes here.
			uiConferenceMeetingRoom.this.finish();	
		}
		@Override
		public void onReciveAllMemberStatus(ArrayList<Person> plist) 
		{
			for(Person p : plist)
			{
				for(Person per : personList)
				{
					if(per.getPhone().equals(p.getPhone())){
						//服务器为状态2而客户端不是状态10时，不更新状态
						if(per.getStatus() != 10 && p.getStatus() == 2) { 
							continue;
						}
						else{
							per.setStatus(p.getStatus());
						}
					}
				}
			}
			runOnUiThread(personListRefresh);			
		}
		@Override
		public void onBannedAll(boolean isAllBanned) 
		{
			// After the mute-all or unmute-all reply, fresh member statuses are requested, since
			// this reply carries only the overall flag.
			setAllBanned(isAllBanned);
			ApplyConfeService.closeDialog();
			showToast();
			//必须从服务器获取一遍数据
			meetingRoomManager.getMemberStatus();
		}
		@Override
		public void onReciveMeetingId(int meetingId) {
			if(null == ConferenceConstant.meeting){
				//根据ID去读取
				ConferenceDao db =new ConferenceDao(acApplication.getInstance());
				ConferenceConstant.meeting=db.getMeetingGroupById(meetingId);
				db.onDestory();
				addPersonList();			
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						imgNoNetwork.setVisibility(View.GONE);
						//延时2秒后获取成员状态
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								meetingRoomManager.getMemberStatus();	
							}
							
						},2000);
					}			
				});
			}
		}
	};

	/**
	 * Keeps personList in step with picker selections: a newly selected contact becomes a waiting
	 * row (status 8), and deselecting removes the row only while it is still waiting, so members
	 * already called stay.
	 */
	private ContactList.NewCallBack clickItemBack = new ContactList.NewCallBack() {
		@Override
		public void setButtonStatu(EnConferenceContact con) {
			if (con != null && personList != null) {
				Person person = checkRepeat(con.getPhone());
				if (person == null){
					if (con.isSelect()){
						addPersonToList(con.getName(), con.getPhone());
					}
				}
				else{
					if (!con.isSelect() && person.getStatus() == 8){
						removePersonFromList(person);
					}
				}
				btnControlCall.setEnabled(contactList.selectPerson.size() > 0);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtnAdd:
				imgBtnAddClick();
				break;
			case R.id.imgBtnCall:
				hideKeyboard();
				// The picker's search box doubles as the dial-in field for a typed number.
				String phone = contactList.getEdtSearch().getText().toString();
				if (phone.length() == 0)
					ConferenceConstant.showToast(uiConferenceMeetingRoom.this, "请输入电话号码...");
				else if (GeneralFunction.CheckPhoneNo(phone) == false)
					ConferenceConstant.showToast(uiConferenceMeetingRoom.this, "您输入的号码格式不正确,请重新输入...");
				else if (com.syribex.android.aconference.bll.GeneralFunction.checkOwnerPhoneNo(phone)) //不能添加与会议主持人相同的电话号码
					ConferenceConstant.showToast(uiConferenceMeetingRoom.this, R.string.strNotifyHostPhoneNotIn);
				else{
					// checkRepeat matches by phone suffix, so a number already listed in another
					// form is redialed through callPerson instead of being added twice.
					Person person = checkRepeat(phone);
					if (person != null)
						callPerson(person);
					else {
						EnConferenceContact contact = new EnConferenceContact();
						contact.setName(phone);
						contact.setPhone(phone);
						Person newPerson;
						// A number found among the phone's contacts takes that contact's name;
						// otherwise the number is also used as the name.
						if (ContactManager.CheckPhoneContactors(uiConferenceMeetingRoom.this, contact))
						{
							newPerson = new Person(8, contact.getName(), phone, new Date());										
						}
						else {
							newPerson = new Person(8, phone, phone, new Date());
						}
						personList.add(newPerson);
						// Unlike picker selections, which wait for the call button, a typed number
						// is sent to the server at once.
						meetingRoomManager.addMember(newPerson);
					}
					personListAdapter.notifyDataSetChanged();
					contactList.getEdtSearch().setText("");
				}
				break;
			case R.id.btnAllNotSpeak:
				
				// The button text holds the current mode: setAllBanned writes "全部发言" when everyone
				// is muted, so pressing it unmutes all, and the reverse.
				if ("全部发言".equals(btnAllNotSpeak.getText().toString()))
				{
					// toastMsg must be set before the request, because showToast in the reply
					// callback reads it.
					toastMsg="全部发言成功";
					openDialog();
					meetingRoomManager.setAllMemberStatus(true);
				}
				else
				{
					toastMsg="全部禁言成功";
					openDialog();
					meetingRoomManager.setAllMemberStatus(false);
				}
				break;
			case R.id.btnLocalNotVoice:
				// The icon is picked from the state before toggling: a muted microphone gets the
				// off icon and is then unmuted.
				boolean b = audioManager.isMicrophoneMute();
				btnLocalNotVoice.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						b? getResources().getDrawable(R.drawable.off): getResources().getDrawable(R.drawable.on));
				audioManager.setMicrophoneMute(!b);
				break;
			case R.id.btnLocalHF:
				b = audioManager.isSpeakerphoneOn();
				btnLocalHF.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						b? getResources().getDrawable(R.drawable.off): getResources().getDrawable(R.drawable.on));
				audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
				break;
			case R.id.btnFinishConfe:
				//结束会议
				meetingRoomManager.closeMeetingRoom("1");
				openDialog();
				break;
			case R.id.btnControlCall:
				hideKeyboard();
				// Waiting members (status 8) are sent to the server in one batch and marked 9
				// ("正在呼叫"); every other member goes through callPerson, which redials only those
				// not in the meeting or muted.
				ArrayList<Person> callPerson = new ArrayList<Person> ();
				for(Person per : personList)
				{
					if (per.getStatus() == 8)
					{
						callPerson.add(per);
						per.setStatus(9);
					}
					else
					{
						callPerson(per);
					}
				}
				meetingRoomManager.addMember(callPerson);				
				// Toggles the picker; as it is open here, this closes it and clears the
				// selections.
				imgBtnAddClick();
				break;
			default:
				break;
			}
		}
	};
	private String toastMsg="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetingroom);
		sharedInstance=this;
		// A fresh call list for each room; the status callbacks add members who join and drop
		// members who are kicked out.
		ConferenceConstant.callList = new ArrayList<Person>();
		//会议管理类
		meetingRoomManager=MeetingRoom.getInstance(meetingRoomDataListener);
		// The listener is set again as well, so this screen receives callbacks even when the
		// singleton already existed.
		meetingRoomManager.setOnMeetingRoomEvenlistener(meetingRoomDataListener);
		// Without a saved meeting the picker starts with no preselected members.
		contactList = new ContactList(this, ConferenceConstant.MAX_VALUE_PARTICIPANTS,ConferenceConstant.meeting ==null?new ArrayList<EnConferencePerson>():ConferenceConstant.meeting.getPersonList(),false);
		contactList.setNewCallBack(clickItemBack);
		frameLayout=(DxwtNotMeasureLayout) findViewById(R.id.frameLayout);
		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		lvPersonList = (ListView) findViewById(R.id.personList);
		frameList = (FrameLayout) findViewById(R.id.frameList);
		frameView = findViewById(R.id.frameView);
		contactLayout = (LinearLayout) findViewById(R.id.contactLayout);
		imgBtnAdd = (ImageButton) findViewById(R.id.imgBtnAdd);
		imgBtnCall = (ImageButton) findViewById(R.id.imgBtnCall);
		btnAllNotSpeak = (Button) findViewById(R.id.btnAllNotSpeak);
		btnFinishConfe = (Button) findViewById(R.id.btnFinishConfe);
		btnLocalHF = (Button) findViewById(R.id.btnLocalHF);
		btnLocalNotVoice = (Button) findViewById(R.id.btnLocalNotVoice);
		btnControlCall = (Button) findViewById(R.id.btnControlCall);
		imgNoNetwork = (ImageView) findViewById(R.id.imgNoNetwork);
		imgNoNetwork.setVisibility(ConferenceConstant.meeting ==null?View.VISIBLE:View.GONE);
		imgBtnAdd.setOnClickListener(clickListener);
		imgBtnCall.setOnClickListener(clickListener);
		btnLocalNotVoice.setOnClickListener(clickListener);
		btnLocalHF.setOnClickListener(clickListener);
		btnAllNotSpeak.setOnClickListener(clickListener);
		btnFinishConfe.setOnClickListener(clickListener);
		btnControlCall.setOnClickListener(clickListener);
		// frameLayout reports when its measured size turns small or big; a small size shows
		// frameView and hides the bottom buttons, a big size does the reverse.
		frameLayout.setOnMeasureSmall(new Runnable() {
			@Override
			public void run() {
				frameView.setVisibility(View.VISIBLE);
				layoutBottom.setVisibility(View.GONE);
			}
		});
		
		frameLayout.setOnMeasureBig(new Runnable() {
			@Override
			public void run() {
				frameView.setVisibility(View.INVISIBLE);
				layoutBottom.setVisibility(View.VISIBLE);
			}
		});		
		
		// The 1-pixel divider is the extra pixel that PersonListAdapter.getItemHeight adds to each
		// row.
		lvPersonList.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
		lvPersonList.setDividerHeight(1);
		lvList = (ListView) findViewById(R.id.lvContact);
		letterListView = (LetterListView) findViewById(R.id.lvLetter);
		letterListView.setActivity(this);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		personListAdapter = new PersonListAdapter(this);
		lvPersonList.setAdapter(personListAdapter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Starts at once and ticks every 1000 ms until onDestroy cancels it.
		timer.schedule(timerTask, 0, 1000);
		contactList.getEdtSearch().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				System.out.println("通讯录搜索框控件点击事件处理");
				if (contactLayout.getVisibility() == View.VISIBLE)
				{
					//隐藏选择好友布局
					startContactLayoutDownAnim();
				}				
			}});
		// Rows for the saved meeting's members, all waiting to be called, until the first status
		// report arrives.
		addPersonList();
	}
	
	private void addPersonList()
	{
		// Each saved member becomes a status 8 row, appended without a duplicate check, so a
		// second call adds them again.
		if(null != ConferenceConstant.meeting){
			for(int i=0;i<ConferenceConstant.meeting.getPersonList().size();i++)
			{
				EnConferencePerson c = ConferenceConstant.meeting.getPersonList().get(i);
				Person per = new Person(8, c.getP_name(), c.getP_phone(), new Date());
				personList.add(per);
			}
		}
	}
	
	/**
	 * Two phones match when either ends with the other, e.g. "13800138000" and "+8613800138000";
	 * the first match in list order is returned, or null.
	 */
	private Person checkRepeat(String phone)
	{
		for(Person per:personList)
		{
			if (per.getPhone().endsWith(phone) || phone.endsWith(per.getPhone()))
				return per;
		}
		return null;
	}
	private Person checkRepeat(String phone, String name)
	{
		for(Person per:personList)
		{
			if ( (per.getPhone().endsWith(phone) || phone.endsWith(per.getPhone())) && name.equals(per.getName()))
				return per;
		}
		return null;
	}
	
	private void setAllBanned(boolean isAllBanned){
		// Posted to the UI thread because the server callbacks call this from another thread.
		if (isAllBanned) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					btnAllNotSpeak.setText("全部发言");
				}			
			});
		}
		else {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					btnAllNotSpeak.setText("全部禁言");
				}			
			});
		}
	}
	
	@Override
	protected void onDestroy()
	{
		sharedInstance=null;
		// The timer and the room connection stop with the screen, so no callback or tick reaches
		// it after destruction.
		timer.cancel();
		meetingRoomManager.close();
		if (letterListView != null)
		{
			letterListView.releaseOverlay();
		}
		letterListView = null;
		super.onDestroy();
	}
	private void addPersonToList(String name, String phone)
	{
		// The list is made two rows tall so the old last row and the new row both show while the
		// list slides up by one row; startAnimation later shrinks it back to one row.
		setListViewHeight(personListAdapter.getItemHeight() * 2, 0);//初始高度
		if (personList.size() == 0)
			contactLayout.setPadding(0, contactLayoutTop, 0, 0);
		Person person = new Person(8, name, phone, new Date());
		personList.add(person);
		personListAdapter.notifyDataSetChanged();
		timerTask.setIfRefresh(false);
		// Each animation pauses the timer refresh first, because a redraw would restart the layout
		// animation; the listener in startAnimation turns it back on.
		if (personList.size() > 1) 	//当ListVIew只有一项时，不移动
		{
			startAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));
		}
	}
	private void removePersonFromList(Person per)
	{
		// Removes only the first exact phone match; the loop stops right after removing, so the
		// iterator is not used again.
		for(Person p:personList)
		{
			if(p.getPhone().equals(per.getPhone()))
			{
				personList.remove(p);
				personListAdapter.notifyDataSetChanged();
				btnControlCall.setEnabled(contactList.selectPerson.size() > 0);
				break;
			}
		}
		if(contactLayout.getVisibility() == View.VISIBLE)
		{
			timerTask.setIfRefresh(false);
			if (personList.size() == 0)
				contactLayout.setPadding(0, contactLayoutTop - personListAdapter.getItemHeight(), 0, 0);
			startAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0));
		}
	}
	/**
	 * Only the height is applied; the weight argument is not used.
	 */
	private void setListViewHeight(int height, int weight)
	{
		FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) lvPersonList.getLayoutParams();
		para.height = height;
		lvPersonList.setLayoutParams(para);
	}
	private void startAnimation(Animation anim)
	{
		// Every list animation passed here runs 500 ms; at its end the list shows one row,
		// scrolled to the last member, and timer refresh resumes.
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				setListViewHeight(personListAdapter.getItemHeight(), 0);
				handler.post(new Runnable()
				{
					@Override
					public void run() {
						// Posted so the selection happens after the new height has been laid out;
						// with an empty list the position is -1.
						lvPersonList.setSelection(personList.size() - 1);
						timerTask.setIfRefresh(true);
					}
				});
			}
		});
		LayoutAnimationController c = new LayoutAnimationController(anim);
		c.setDelay(0);
		lvPersonList.setLayoutAnimation(c);
		lvPersonList.startLayoutAnimation();
	}
	
	private void startContactLayoutDownAnim()
	{
		// Closing the picker: the list gets back its full height and slides down from where the
		// picker pushed it, by theBottom - contactLayoutTop, to its rest position.
		timerTask.setIfRefresh(false);
		setListViewHeight(listViewHeight, 1);//高度为全屏
		Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(theBottom - contactLayoutTop), Animation.RELATIVE_TO_SELF, 0);
		//此为布局动画，必须都相同设置
		anim.setDuration(1000);
		LayoutAnimationController controller = new LayoutAnimationController(anim);
		controller.setDelay(0);
		contactLayout.setVisibility(View.GONE);
		imgBtnAdd.setImageResource(R.drawable.meeting_plus);
		// The search box goes back to phone input while the picker is closed, so it works as a
		// dial pad.
		contactList.getEdtSearch().setInputType(InputType.TYPE_CLASS_PHONE);
		lvPersonList.setLayoutAnimation(controller);
		lvPersonList.startLayoutAnimation();
		Animation animation = AnimationUtils.loadAnimation(uiConferenceMeetingRoom.this, R.anim.bottom_out);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				timerTask.setIfRefresh(true);
			}
		});
		contactLayout.startAnimation(animation);
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window's own token: getCurrentFocus() is null when nothing holds focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void imgBtnAddClick()
	{
		hideKeyboard();
		// Measured on the first toggle only, while the list still has its full height; later
		// toggles reuse the value.
		if (listViewHeight == 0)
			listViewHeight = lvPersonList.getMeasuredHeight();
		// Example: rows of 61 px (60 plus divider) and 3 members give 183; with the list top at
		// 100 and a list 400 tall, theBottom is 283 and contactLayoutTop is 161, so the slide
		// distance is 122.
		int allItemHeight = personList.size() * personListAdapter.getItemHeight();
		
		if (listViewHeight >= allItemHeight)	
			theBottom = frameList.getTop() + allItemHeight;
		else
			theBottom = frameList.getTop() + listViewHeight;	
		contactLayoutTop = frameList.getTop();	
		if (personList.size() > 0)
			contactLayoutTop = contactLayoutTop + personListAdapter.getItemHeight();
		// Opening the picker: it rises from below to the bottom of the visible rows, then it and
		// the list slide up together by the same distance, leaving one row showing above the
		// picker.
		if (contactLayout.getVisibility() == View.GONE) 
		{
			timerTask.setIfRefresh(false);
			contactLayout.setPadding(0, contactLayoutTop, 0, 0);
			contactLayout.setVisibility(View.VISIBLE);
			imgBtnAdd.setImageResource(R.drawable.meeting_reduce);
			// While open, the search box takes text so contacts can be filtered by name.
			contactList.getEdtSearch().setInputType(InputType.TYPE_CLASS_TEXT);
			contactList.getEdtSearch().setText("");

			Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, theBottom - contactLayoutTop);
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// anim2 moves the list up by the distance while anim3 brings the picker from
					// that offset to its padded position; both run 1000 ms so they move together.
					Animation anim2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,  Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -(theBottom - contactLayoutTop));
					anim2.setDuration(1000);
					LayoutAnimationController controller = new LayoutAnimationController(anim2);
					controller.setDelay(0);
					
					Animation anim3 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,  Animation.ABSOLUTE, theBottom - contactLayoutTop, Animation.RELATIVE_TO_SELF, 0);
					anim3.setDuration(1000);
					anim3.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) 
						{
							setListViewHeight(personListAdapter.getItemHeight(), 0);
							handler.post(new Runnable()
							{
								@Override
								public void run() {
									lvPersonList.setSelection(personList.size() - 1);
								}
							});	
							timerTask.setIfRefresh(true);
						}
					});
					contactLayout.startAnimation(anim3);
					lvPersonList.setLayoutAnimation(controller);
					lvPersonList.startLayoutAnimation();
				}
			});
			contactLayout.startAnimation(anim);
		}
		else
		{
			// Closing hides the call button until the picker is opened and something is selected
			// again.
			btnControlCall.setEnabled(false);
			startContactLayoutDownAnim();
		}
		// Each toggle, open or close, clears the picker's selections.
		contactList.selectPerson.clear();
		ContactManager.setAllContactSelect(false);	
	}
	private void callPerson(Person person)
	{
		// Members in status 1 ("会议中") or 3 ("已禁言") are already connected and are not called again.
		if (person.getStatus() != 1 && person.getStatus() != 3)
		{
			meetingRoomManager.setMemberStatus(person.getPhone(),1,0);
			person.setStartTime(new Date());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// With the picker open, Back only closes it and returns false without reaching super.
			// Otherwise an exit confirmation is shown, and its 确定 closes the room.
			if (contactLayout.getVisibility() != View.GONE)
			{
				imgBtnAddClick();// 通讯录已打开，则将通讯录收起返回
				return false;
			}
			//通知菜单，返回键按下，显示alertDialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
			builder.setTitle(getString(R.string.strNotifyMsg)) ;
			builder.setMessage("确定要退出会议室？") ;
			builder.setPositiveButton(getString(R.string.changePwdDone), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//关闭会议室
					meetingRoomManager.closeMeetingRoom("1");
					dialog.dismiss();
					uiConferenceMeetingRoom.this.finish();
				}
			}) ;
			builder.setNeutralButton(getString(R.string.strCancle), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}) ;
			builder.show() ;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showToast(){
		// Runs only when a message is pending, e.g. "取消呼叫" (4 characters); the empty string left
		// after each toast is skipped, so replies to the timer's status requests show nothing.
		if(toastMsg.length()>2){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(uiConferenceMeetingRoom.this, toastMsg, Toast.LENGTH_SHORT).show();
					toastMsg="";
				}			
			});
		}
	}

	/**
	 * The progress dialog is shown on the activity held in ConferenceConstant.CurrentActivity, and
	 * is only opened when one is set.
	 */
	public void openDialog(){
		if(ConferenceConstant.CurrentActivity!=null){
			ApplyConfeService.waitConferenceDialog = ProgressDialog.show(ConferenceConstant.CurrentActivity, getString(R.string.strNotifyMsg),
					getString(R.string.request), true);
			Handler handler =new Handler();
			// A reply closes the dialog through ApplyConfeService.closeDialog; without one it is
			// closed after 4000 ms anyway.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(ApplyConfeService.waitConferenceDialog!=null)
						ApplyConfeService.closeDialog();
				}
			

			},4000);
		}
	}

	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			System.out.println("点击" + s);
			// Jumps the contact list to the section of the touched letter; the overlay shows the
			// first character of the name one item past that index, or the letter itself when
			// there is no such item.
			int index = ContactManager.getSectionIndexByChar(s.charAt(0));
			lvList.setSelection(index);
			if (index + 1 < contactList.adapter.getCount())
			{
				EnConferenceContact current = (EnConferenceContact) contactList.adapter.getItem(index + 1);
				String name = current.getName().trim();

				letterListView.showOverlay(name.substring(0, 1));
			}
			else {
				letterListView.showOverlay(s);
			}
		}
	}
	// 列表项界面
	class PersonItemView {
		private ImageButton imgBtnDel = null;
		private TextView txtName = null;
		private TextView txtPhone = null;
		private TextView txtTime = null;
		private TextView txtStatus = null;
		private Button btnControlSpeak = null;
		private Button btnControlConnect = null;
		
		public ImageButton getImgBtnDel() {
			return imgBtnDel;
		}

		public void setImgBtnDel(ImageButton imgBtnDel) {
			this.imgBtnDel = imgBtnDel;
		}

		public TextView getTxtName() {
			return txtName;
		}

		public void setTxtName(TextView txtName) {
			this.txtName = txtName;
		}

		public TextView getTxtPhone() {
			return txtPhone;
		}

		public void setTxtPhone(TextView txtPhone) {
			this.txtPhone = txtPhone;
		}

		public TextView getTxtTime() {
			return txtTime;
		}

		public void setTxtTime(TextView txtTime) {
			this.txtTime = txtTime;
		}
		
		public Button getBtnControlSpeak() {
			return btnControlSpeak;
		}

		public void setBtnControlSpeak(Button btnControlSpeak) {
			this.btnControlSpeak = btnControlSpeak;
		}	

		public Button getBtnControlConnect() {
			return btnControlConnect;
		}

		public void setBtnControlConnect(Button btnControlConnect) {
			this.btnControlConnect = btnControlConnect;
		}
		
		public TextView getTxtStatus() {
			return txtStatus;
		}

		public void setTxtStatus(TextView txtStatus) {
			this.txtStatus = txtStatus;
		}
	}

	// personList的适配器
	class PersonListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		/**
		 * 0 until a recycled row is passed to getView; until then getItemHeight returns 1.
		 */
		private int itemHeight = 0;

		public PersonListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return personList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public int getItemHeight()
		{
			// One row plus the 1-pixel divider; e.g. a 60 px row gives 61, which the animation
			// code multiplies by row counts.
			return itemHeight + 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The row height is taken from the first recycled view, whose measured height is
			// known, before a fresh row is inflated.
			if (itemHeight == 0 && convertView != null)
			{
				itemHeight = convertView.getMeasuredHeight();
			}
			PersonItemView holder=new PersonItemView();
			convertView=inflater.inflate(R.layout.meetingroom_item, null);
			holder.setTxtName((TextView) convertView.findViewById(R.id.txtName));
			holder.setTxtPhone((TextView) convertView.findViewById(R.id.txtPhone));
			holder.setTxtTime((TextView) convertView.findViewById(R.id.txtTime));
			holder.setTxtStatus((TextView) convertView.findViewById(R.id.txtStatus));
			holder.setBtnControlSpeak((Button) convertView.findViewById(R.id.btnControlSpeak));
			holder.setBtnControlConnect((Button) convertView.findViewById(R.id.btnControlConnect));
			holder.setImgBtnDel((ImageButton) convertView.findViewById(R.id.imgBtnDel));
			// A position past the end of personList gives a null view.
			if (personList.size()- 1 < position)
				convertView = null;
			else
			{
				Person p = personList.get(position);
				holder.getTxtName().setText(p.getName());
				holder.getTxtPhone().setText(p.getPhone());
				holder.getTxtTime().setText(p.getTalkTime());
				
				// Each status sets the label and the two buttons' text and enabled state; the
				// cases that leave a button untouched keep its state from the freshly inflated
				// layout, and an unlisted status leaves the layout as inflated.
				switch(p.getStatus())
				{
					case 0:
						holder.getTxtStatus().setText("添加失败");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 1:
						holder.getTxtStatus().setText("会议中");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("踢出");
						holder.getBtnControlSpeak().setEnabled(true);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 2:
						holder.getTxtStatus().setText("无人接听");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 3:
						holder.getTxtStatus().setText("已禁言");
						holder.getBtnControlSpeak().setText("发言");
						holder.getBtnControlConnect().setText("踢出");
						break;
					case 4:
						holder.getTxtStatus().setText("已离开");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 5:
						holder.getTxtStatus().setText("已踢出");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 6:
						holder.getTxtStatus().setText("已停机");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 7:
						holder.getTxtStatus().setText("已拒绝");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 8:
						holder.getTxtStatus().setText("等待呼叫");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("呼叫");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 9:
						holder.getTxtStatus().setText("正在呼叫");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("取消");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 10:
						holder.getTxtStatus().setText("取消呼叫");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;	
					case 11:
						holder.getTxtStatus().setText("号码禁拨");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;
					case 12:
						holder.getTxtStatus().setText("用户忙");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlConnect().setText("重呼");
						holder.getBtnControlSpeak().setEnabled(false);
						holder.getBtnControlConnect().setEnabled(true);
						break;	
					case 13:
						holder.getTxtStatus().setText("禁言失败");
						holder.getBtnControlSpeak().setText("禁言");
						holder.getBtnControlSpeak().setEnabled(true);
						break;							
					case 14:
						holder.getTxtStatus().setText("发言失败");
						holder.getBtnControlSpeak().setText("发言");
						holder.getBtnControlSpeak().setEnabled(true);
						break;
				}
				// Tags carry the row position so one listener type can find its member; the server
				// gets position + 1.
				holder.getBtnControlSpeak().setTag(position);
				holder.getBtnControlSpeak().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						openDialog();
						Person p = personList.get((Integer)v.getTag());
						int idx = (Integer)v.getTag() + 1;
						// "禁言" sends status 4 and any other text, "发言", sends status 3.
						if(((Button)v).getText().equals("禁言"))
						{
							meetingRoomManager.setMemberStatus(p.getPhone(), 4,idx);
							toastMsg="禁言成功";
						}
						else 
						{
							meetingRoomManager.setMemberStatus(p.getPhone(), 3,idx);
							toastMsg="发言成功";
						}
					}
				});
				holder.getBtnControlConnect().setTag(position);
				holder.getBtnControlConnect().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						openDialog();
						Button btn = (Button)v;
						Person p = personList.get((Integer)v.getTag());
						int idx = (Integer)v.getTag() + 1;
						String text = btn.getText().toString();
						// "取消" and "踢出" both send status 5; the status callback tells them apart
						// by the local status 9, which becomes 10.
						if (text.equals("取消"))
						{
							meetingRoomManager.setMemberStatus(p.getPhone(), 5,idx);
							toastMsg="取消呼叫";
						}
						else if (text.equals("重呼") || text.equals("呼叫"))
						{
							meetingRoomManager.setMemberStatus(p.getPhone(), 1,idx);
							p.setStartTime(new Date());
							// The toast reads "重呼成功" or "呼叫成功" according to the button pressed.
							toastMsg=text + "成功";
						}
						else if (text.equals("踢出"))
						{
							meetingRoomManager.setMemberStatus(p.getPhone(), 5,idx);
							toastMsg="踢出成功";
						}
					}
				});
				holder.getImgBtnDel().setTag(position);
				holder.getImgBtnDel().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						final int index = (Integer) v.getTag();
						new AlertDialog.Builder(uiConferenceMeetingRoom.this)
								.setTitle("删除参会人")
								.setMessage("删除参会人会结束该联系人通话，您确定要移除此与会者吗?")
								.setPositiveButton(R.string.strSure,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
									// The member is also removed from the saved meeting, once it
									// is loaded, so the contact list no longer shows them as
									// selected. Only the first matching entry is removed.
									for (EnConferencePerson con : ConferenceConstant.meeting ==null?new ArrayList<EnConferencePerson>():ConferenceConstant.meeting.getPersonList()) {
										if (con.getP_phone().equals(personList.get(index).getPhone()))
										{
											contactList.refresh();
											ConferenceConstant.meeting.getPersonList().remove(con);
											break;
										}
									}
									// The phone is read at index before the row is removed, since
									// the remove shifts later rows into that index.
									meetingRoomManager.setMemberStatus(personList.get(index).getPhone(), 6 , index+1);
									personList.remove(index);
									personListAdapter.notifyDataSetChanged();
									btnControlCall.setEnabled(contactList.selectPerson.size() > 0);
									if (contactLayout.getVisibility() == View.VISIBLE) {
										timerTask.setIfRefresh(false);
										startAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1,Animation.RELATIVE_TO_SELF, 0));
									}
									if (personList.size() == 0)
										contactLayout.setPadding(0,contactLayoutTop - personListAdapter.getItemHeight(), 0, 0);
									}
								}).setNegativeButton(R.string.strCancel,null).show();
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * Runs on the timer thread: it redraws the list every second unless an animation has paused
	 * it, and asks the server for member status once, on the fourth tick, about three seconds
	 * after start.
	 */
	class meetingTimerTask extends TimerTask
	{
		private boolean ifRefresh = true;
		private int count = 0;
		public void setIfRefresh(boolean bIf){ifRefresh=bIf;}
		@Override
		public void run() {
			if (ifRefresh)
			{
				runOnUiThread(personListRefresh);
			}
			if(count==3)
				meetingRoomManager.getMemberStatus();
			count++;
		}
	}

	/**
	 * Closes and restarts the singleton connection with this screen's listener, so the room's
	 * callbacks keep coming here.
	 */
	public void restartMeetingRoom(){
		MeetingRoom.getInstance(meetingRoomDataListener).close();
		MeetingRoom.getInstance(meetingRoomDataListener).start();
	}
}
