/*
 * Lets the user pick contacts and send them an SMS invitation. The send button calls
 * showSmsSureDialog, which shows a progress dialog and fetches the invitation text on a background
 * thread. It falls back to built-in text when the fetch fails, then opens showSendDialog on the UI
 * thread so the user can edit the recipients and the text. On confirmation the numbers are parsed
 * into phoneArray and personArray and SendThread sends the messages, saves a record and commits
 * the invitation, whose listener reports contacts who are already registered. Receivers registered
 * in onResume and unregistered in onPause get the send results, and a RESULT_OK broadcast closes
 * the screen unless that listener has cleared hasNoInvited.
 */
package com.syribex.android.aconference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;

import dxwt.android.Tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class uiMessageInvitation extends SuperActivity {
	ContactList contactList = null;
	private LetterListView letterListView;
	private ListView lvList;
	private ImageButton btndelete = null;
	private Button btnBack = null; //返回
	private Button btnSend; //确定
	private EditText edtAddSearch;
	private String userName;
	private ProgressDialog progressDialog;
	/**
	 * The same two action strings build the PendingIntents and the receivers' filters, so the two
	 * must stay identical.
	 */
	private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	SmsManager smsManager;
	private String phoneNumber;
	String strDestAddress = phoneNumber;
	String strMessage;
	PendingIntent mSendPI;
	PendingIntent mDeliverPI;
	/**
	 * Both receivers are the same class; one listens for the sent action and the other for the
	 * delivered action.
	 */
	private mServiceReceiver mReceiver01, mReceiver02;
	/**
	 * Holds the confirmed numbers as "138,139"; SendThread reads it, and it is cleared on a format
	 * error, at the next confirmation and on a successful send.
	 */
	private StringBuffer phoneArray = new StringBuffer();
	private StringBuffer personArray = new StringBuffer(); // 确认后的 "姓名,号码;" 列表，用于邀请记录
	
	private ContactList.NewCallBack newCallBack = new ContactList.NewCallBack() {
		
		@Override
		public void setButtonStatu(EnConferenceContact con) {
			// Sending is possible only while at least one contact is selected.
			btnSend.setEnabled(contactList.selectPerson.size() > 0);
		}
	};
	
	private View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				uiMessageInvitation.this.finish();
				break;
			case R.id.btnSend:
				showSmsSureDialog();
				break;
			case R.id.delete:
				if (edtAddSearch != null)
					edtAddSearch.setText("");
				break;
			}
		}
	};
	
	// 提交邀请后的回调，提示已是注册用户的联系人
	private DeamonThread.OnCommitMessageInvitationListener listener = new DeamonThread.OnCommitMessageInvitationListener() {
		
		@Override
		public void reciveInvateMessage(final String msg) {
			// The callback arrives off the UI thread, and the dialogs it touches must be handled
			// on the UI thread.
			runOnUiThread(new Runnable(){
				public void run() {
					System.out.println("OnCommitMessageInvitationListener执行reciveInvateMessage");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Clearing this keeps a later RESULT_OK broadcast from finishing the screen,
					// so the notice below stays visible.
					hasNoInvited = false;
					// Entries are separated by ";" and the first ","-field of each is a number,
					// which is matched against the selected contacts by phone and replaced by the
					// name when found. For example, "138,a;139,b" with Ann selected at 138 gives
					// "Ann,139". With no contacts selected, nothing is appended.
					String[] persons = msg.split(";");
					StringBuffer names = new StringBuffer("");
					for(int i = 0;i< persons.length;i++){
						for(int j = 0;j<contactList.selectPerson.size();j++){
							if(persons[i].split(",")[0].equals(contactList.selectPerson.get(j).getPhone())){
								names.append(contactList.selectPerson.get(j).getName()+",");
								break;
							}else{
								if((j+1) == contactList.selectPerson.size()){
									names.append(persons[i].split(",")[0]+",");
								}
							}
						}
					}
					if(names.length()>0){
						names=names.deleteCharAt(names.length()-1);
					}
					// A screen already closed by a successful send has no window for the notice.
					if (isFinishing())
						return;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(uiMessageInvitation.this);
					alertDialog.setTitle(R.string.strNotifyMsg)
							   .setMessage("您推荐的"+names+"已是注册用户了，不要灰心，再推荐其他人试试哟！")
							   .setPositiveButton("确定", null)
							   .setNegativeButton("稍候再说", null).create().show();
				}});
			
		}
		@Override
		public void onComplete() {
			// This only dismisses the progress dialog, on the UI thread.
			runOnUiThread(new Runnable(){
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}});
			System.out.println("OnCommitMessageInvitationListener执行onComplete");
		}
	};
	
	boolean hasNoInvited = true;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Returns early on an empty list, so getItem is never called out of range.
			if(contactList.adapter.getCount()==0)
				return;
			
			EnConferenceContact current = (EnConferenceContact) contactList.adapter.getItem(firstVisibleItem);
			// A row whose id is null is replaced by the next row, but only if that row is before
			// the last one. With 10 rows and first visible 8, 9 < 9 fails and no overlay is shown.
			if (current.getId() == null ) {
				
				if((firstVisibleItem + 1 ) < contactList.adapter.getCount() - 1){
					current = (EnConferenceContact) contactList.adapter.getItem(firstVisibleItem + 1);
				}
				else{
					return;
				}
			}
			String name = current.getName();
			name = name.trim();
			// The overlay shows the first character of the trimmed name.
			letterListView.showOverlay(name.substring(0, 1));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_invitation);
		contactList = new ContactList(this, 5, //短信群发标志位为5
				ConferenceConstant.newConference.getPersonList(),true);
		contactList.setNewCallBack(newCallBack);
		contactList.setOnScrollListener(scrollListener);
		
		btnSend = (Button) findViewById(R.id.btnSend);
		edtAddSearch = (EditText) findViewById(R.id.edtAddSearch);
		edtAddSearch.addTextChangedListener(watcher); // 加入watcher进去
		btndelete = (ImageButton) findViewById(R.id.delete);
		btndelete.setOnClickListener(btnListener);
		btndelete.setVisibility(View.INVISIBLE);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnSend.setOnClickListener(btnListener);
		btnBack.setOnClickListener(btnListener);
		userName = ConfigOperation.getUserName(this);
		smsManager = SmsManager.getDefault();
		
		letterListView = (LetterListView) findViewById(R.id.lvLetter);
		letterListView.setSearchIconVisable(true);
		letterListView.setActivity(this);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		lvList = (ListView) findViewById(R.id.lvContact);

		// This sets the starting state from the count already chosen; after that, newCallBack
		// updates it on each selection change.
		btnSend.setEnabled(ConferenceConstant.newConference.
				getG_personCount() > 0); // 已选人数为零时不能发送

	}
	
	@Override
	protected void onDestroy() {
		// Empties the shared conference person list that onCreate passed to ContactList, so it
		// does not carry selections to other users of it.
		ConferenceConstant.newConference.getPersonList().clear();
		if (letterListView != null)
			letterListView.releaseOverlay();
		letterListView = null;
		super.onDestroy();
	}
	
	private void loadInvitationText() {
		String[] webRet = WSConference.getTipInfo();
		// A first element of "1" marks success, with the text in the second element; the fetched
		// text is also saved through ConfigOperation.
		if (webRet[0].equals("1") && webRet.length > 1) {
			strMessage = webRet[1];
			ConfigOperation.setMessageInvitation(strMessage);
		}else{
			strMessage = "口袋通是一款不错的电话会议软件，挺方便的，推荐你用一下。下载地址：http://download.example 记得要填写我为推荐啊，有话费赠送 ！";
		}
		progressDialog.dismiss();
		// This method runs on the thread started by showSmsSureDialog, so the dialog is posted to
		// the UI thread.
		Runnable action = new Runnable() {
			public void run() {
				showSendDialog();
			}
		};
		runOnUiThread(action);
	}
	
	/**
	 * Shows the recipients as editable "name<phone>," text and the message for confirmation; the
	 * list and the message as confirmed are sent. Any entry without a "<" followed later by a ">"
	 * aborts the whole send and discards numbers already collected.
	 */
	private void showSendDialog() {
		StringBuffer infoStr = new StringBuffer("");
		for (EnConferenceContact c : contactList.selectPerson) {
			// Ann at 138 and Bob at 139 give "Ann<138>,Bob<139>,", the same form the confirm
			// handler parses back.
			infoStr.append(c.getName() + "<" + c.getPhone() + ">" + ","); // 格式为 "姓名<号码>,"
		}
		View lay = getLayoutInflater().inflate(R.layout.message_info_layout, null);
		final EditText edtInfoStr = (EditText) lay.findViewById(R.id.edtInfoStr);
		edtInfoStr.setText(infoStr);
		final EditText edtSendContent = (EditText) lay.findViewById(R.id.edtSendContent);
		edtSendContent.setText(strMessage);
		new AlertDialog.Builder(this).setTitle("确认发送信息").setView(lay)
				.setPositiveButton(R.string.strSure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// split drops trailing empty strings, so the final comma adds no entry. An
						// empty box gives one empty entry, which fails the format check; only text
						// made of commas alone gives length 0.
						String[] infoArry = edtInfoStr.getText().toString().split(",");
						strMessage = edtSendContent.getText().toString();
						if (strMessage.length() == 0) { // 空短信无法发送
							ConferenceConstant.showToast(uiMessageInvitation.this, "请输入短信内容");
							return;
						}
						if (infoArry.length != 0) {
							phoneArray.delete(0, phoneArray.length()); // 只发送本次确认的号码
							personArray.delete(0, personArray.length());
							for (String s : infoArry) {
								// After spaces are removed, the number is the text between the
								// first "<" and the first ">". For example, "Ann <138>" gives
								// number 138 and record "Ann,138;". A ">" before the "<" is
								// rejected.
								s = s.replaceAll(" ", "");
								int start = s.indexOf("<");
								int end = s.indexOf(">");
								if (start == -1 || end == -1 || end - start < 1) {
									ConferenceConstant.showToast(uiMessageInvitation.this, "号码列表中格式错误");
									phoneArray.delete(0, phoneArray.length()); // 清空号码列表
									return;
								}
								phoneArray.append(s.substring(start + 1, end) + ","); // 现在的phoneArray是号码列表
								personArray.append(s.substring(0, start) + "," + s.substring(start + 1, end) + ";");
							}
							Intent itSend = new Intent(SMS_SEND_ACTIOIN);
							Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
							// Both broadcasts use request code 0 with distinct actions; the
							// receivers read the result code.
							mSendPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itSend, 0);
							mDeliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itDeliver, 0);
							
							// The trailing "," and ";" are removed only when at least one number
							// was collected, so an empty buffer is never shortened.
							if (phoneArray.length() > 0) {
								progressDialog = ProgressDialog.show(uiMessageInvitation.this, "请稍等...", "正在加载中...", true);
								phoneArray.deleteCharAt(phoneArray.length() - 1);
								personArray.deleteCharAt(personArray.length() - 1);
								
								new SendThread().start();//另起线程发送短信
								
							}
							// The toast appears as soon as the thread starts, before any send
							// result arrives.
							ConferenceConstant.showToast(uiMessageInvitation.this, R.string.strHasSend);
						}else{
							ConferenceConstant.showToast(uiMessageInvitation.this, "请添加收信人");
							// Runs the whole flow again, fetching the text anew.
							showSmsSureDialog();							
						}
					}
				}).setNegativeButton(R.string.strCancel, null).show();
	}
	
	//短信群发
	private void showSmsSureDialog(){

		// loadInvitationText dismisses this once the text is ready.
		progressDialog = ProgressDialog.show(this, "请稍等...", "正在加载中...", true);
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				loadInvitationText();
			}
		});
		thread.start();
	}
	
	/**
	 * Nulling the field after dismissing makes later null checks skip this dialog.
	 */
	public void closeDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		// 发送注册
		IntentFilter mFilter01 = new IntentFilter(SMS_SEND_ACTIOIN);
		// Registering here and unregistering in onPause pairs the calls, so results that arrive
		// while the screen is paused are not received.
		mReceiver01 = new mServiceReceiver();
		this.registerReceiver(mReceiver01, mFilter01);
		// 接收注册
		IntentFilter mFilter011 = new IntentFilter(SMS_DELIVERED_ACTION);
		mReceiver02 = new mServiceReceiver();
		this.registerReceiver(mReceiver02, mFilter011);
		super.onResume();
	}
	
	/**
	 * Sends the text, in as many parts as it needs, to each confirmed number, records the confirmed
	 * people and the send time as "name,phone;...#time", then submits the invitation. Looper.prepare
	 * lets this thread run code that needs a looper; the looper quits once the work is done, so
	 * loop() returns and the thread ends.
	 */
	class SendThread extends Thread{
		public void run(){
			Looper.prepare();
			// divideMessage splits long text into parts. The intent lists must have one entry per
			// part, so each part reuses the same send and deliver PendingIntent.
			ArrayList<String> parts = smsManager.divideMessage(strMessage); // 超长短信分条发送
			ArrayList<PendingIntent> sendPIs = new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), mSendPI));
			ArrayList<PendingIntent> deliverPIs = new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), mDeliverPI));
			// Every confirmed number gets the same parts.
			for(String phone : phoneArray.toString().split(",")){
				smsManager.sendMultipartTextMessage(phone, null,
						parts, sendPIs, deliverPIs);
			}
			// 保存邀请记录，格式为 "姓名,号码;...#时间"
			ConferenceDao db = new ConferenceDao(getBaseContext());
			// With personArray "Ann,138;Bob,139" the record is that text, then "#", then the
			// formatted current time.
			db.saveMessageInvitation(personArray+"#"+Tools.dateToString(new Date()));
			db.onDestory();
			
			// Registered contacts found on commit are reported through
			// listener.reciveInvateMessage.
			DeamonThread.getDeamonThread().commitMessageInvitation(listener);
			Looper.myLooper().quit();
			Looper.loop();
		}
	};
	
	@Override
	protected void onPause() {
		edtAddSearch.clearFocus(); //放弃edit控件的焦点
		HideSoftMethodKey();
		// Unregisters the receivers registered in onResume, which keeps the two calls balanced.
		this.unregisterReceiver(mReceiver01);
		this.unregisterReceiver(mReceiver02);
		super.onPause();
	}
	
	private void HideSoftMethodKey() {
		InputMethodManager imm = (InputMethodManager) this.
				getSystemService(INPUT_METHOD_SERVICE);
		// The window's own token: getCurrentFocus is null when no view holds focus.
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS); // 关闭软键盘
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the progress dialog is up only closes the dialog; the screen stays open and
		// the background work goes on.
		if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			// The list jumps to the letter's section. The overlay then shows the first character
			// of the next row's name, or the touched letter itself when no next row exists.
			int index = ContactManager.getSectionIndexByChar(s.charAt(0));
			// 设置选中项
			lvList.setSelection(index);
			if((index+1) < contactList.adapter.getCount()){
				EnConferenceContact current = (EnConferenceContact) contactList.adapter.getItem(index+1);
				String name = current.getName().trim();
				letterListView.showOverlay(name.substring(0, 1));
			}else{
				letterListView.showOverlay(s);
			}
		}

	}
	
	// Create a edit watcher
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The clear button is visible only while the search box has text.
			if (TextUtils.isEmpty(s)) {
				btndelete.setVisibility(View.INVISIBLE);
			} else {
				btndelete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	public class mServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Either receiver's first RESULT_OK clears phoneArray and finishes the screen if
				// no registered-user notice has arrived; other result codes are ignored.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					phoneArray.delete(0, phoneArray.length());
					//成功自动退出
					if(hasNoInvited){
						//未收到已注册提示时才自动退出
						finish();
					}					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

}
