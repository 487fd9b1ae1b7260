/*
 * Shows and edits a booked conference kept in the shared ConferenceConstant.newConference: its
 * name, participants, start time, recording flag and an SMS-notify toggle. onCreate binds the
 * views to one click listener, then init reads the "key" extra and the stored start time, and
 * displaybtn swaps the apply button for re-book and cancel buttons when key is 1 or 2. Re-booking
 * and cancelling call the web service on a worker thread, then return to the UI thread to close
 * the progress dialog opened by openDialog, update the local ConferenceDao records and report the
 * outcome. A successful re-book shows a summary dialog that can send an SMS describing the meeting
 * time.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferencePerson;

import dxwt.android.Tools.Tools;

import java.util.Calendar;
import java.util.Date;

/**
 * 预约详情
 * 
 */
public class AppointDetail extends SuperActivity
{
	private TableRow tabconfeDateTime = null;
	private TableRow tabConfeRecord = null;
	private TableRow tabconfeSmsNotify = null;

	private ImageView imgRecordSign = null;
	private ImageView imgSMSdSign;

	private Button btnConferenceNow = null;

	private Button btnBack = null;
	private Button btnApplyConference = null;
	private Button btnAdd = null;
	private Button btnDelete = null;

	/**
	 * 重新预约按钮
	 */
	private Button btnReApplyConference = null;

	/**
	 * 取消预约按钮
	 */
	private Button btnCancleConference = null;

	private TextView txtConfeDateTime = null;

	/**
	 * 预约状态
	 */
	private TextView txtConfeStatus = null;

	private TextView txtNewTitle = null;

	private EditText edtConfeName = null;

	private SmsSend smsSend = new SmsSend(new Handler());

	private DeleteButtonList personLayout = null;

	// 会议预约的时间
	private Calendar applyTime = Calendar.getInstance();

	/**
	 * Used only by onResume, to delay rebuilding the participant buttons by 100 ms.
	 */
	private Handler handler = new Handler();

	// 根据传入的key值显示不同的UI，1、2显示重新预约和取消预约按钮
	private int key = 0;

	// 删除与会人员
	private DeleteButtonList.OnDeleteItem onDeleteItem = new DeleteButtonList.OnDeleteItem()
	{

		// The name comparison is taken before the person is removed, so it reflects the list as it
		// was; afterwards the name field is refreshed only if it had matched.
		@Override
		public void onDeleteItem(View btnItem)
		{
			// The flag is true when the conference name reads as the name built from the people.
			boolean resetConfName = ApplyConfeService.getConfeName().equals(
					ConferenceConstant.newConference.getG_name());
			// The person object rides as the tag of the delete control's image view, placed there
			// by setImgDeleteTag in showPersonLayout.
			EnConferencePerson con = (EnConferencePerson) ((DeleteButtonCtrl) btnItem)
					.getImageView().getTag();
			ConferenceConstant.newConference.getPersonList().remove(con);

			// 如果删除的人员使会议名称，则根据曾经用过的人员更新会议名称
			if (resetConfName)
				edtConfeName.setText(ApplyConfeService.getConfeName());

			// Once the last person is gone, this disables the re-book and cancel buttons.
			refreshButtons();
		}

	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnBack:
				close();
				break;
			case R.id.btnAdd:
				// Opens uiConferenceNew with parentType 2 to add people; onResume rebuilds the
				// button list on return.
				Intent intent = new Intent(AppointDetail.this,
						uiConferenceNew.class);
				intent.putExtra("parentType", 2);
				startActivity(intent);
				break;
			case R.id.btnDelete:
				// 隐藏或显示删除按钮
				personLayout.setButtonVisable(!personLayout.isAllDeleteVisible());
				if (personLayout.isAllDeleteVisible())
					btnDelete.setText("完成");
				else
					btnDelete.setText("删除");
				break;
			// The shared record flag and the check image are flipped together so the screen
			// matches what will be submitted.
			case R.id.tabConfeRecord:
				boolean isRecord = ConferenceConstant.newConference.g_isRecord;
				ConferenceConstant.newConference.g_isRecord = !isRecord;
				showConferenceRecord(!isRecord);
				break;
			case R.id.tabconfeDateTime:
				// Request code 1; the picked time comes back through onActivityResult under the
				// "DateTime" extra.
				intent = new Intent();
				intent.setClass(AppointDetail.this,
						uiApplyConferenceInfo.class);
				intent.putExtra("appoint", 2);
				startActivityForResult(intent, 1);
				break;
			case R.id.tabConfeSmsNotify:
				// The SMS choice lives only in the image's selected state, which the success
				// dialog in onCommitSuccess reads later.
				if (imgSMSdSign.isSelected())
				{
					imgSMSdSign.setSelected(false);
				} else
				{
					imgSMSdSign.setSelected(true);
				}
				break;
			// 重新预约会议
			case R.id.btnReApply:
				// The progress dialog opens on the UI thread before the worker starts; the button
				// stays disabled until threadUpdateAppoint's UI runnable re-enables it.
				openDialog(R.string.strReapply);
				v.setEnabled(false);
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						threadUpdateAppoint();
					}
				}).start();
				break;
			// 预约会议
			case R.id.btnApplyConference:

				// Seconds from now to applyTime. Example: 10 minutes ahead gives 600, so it books
				// with that delay; 3 minutes past gives -180 and goes out as an immediate meeting;
				// 10 minutes past gives -600 and asks the user first.
				long delayTime = (applyTime.getTimeInMillis() - new Date()
						.getTime()) / 1000;
				// 预约时间大于当前时间，按设置时间预约
				if (delayTime > 0)
				{
					ConferenceConstant.newConference
							.setG_dTime((int) delayTime);
					// Failures come back through listener.commitFail, which re-enables the
					// buttons.
					ApplyConfeService.applyConfe(listener);
				}
				// 预约时间早于当前时间超过5分钟，提示用户
				else if (Math.abs(delayTime) > 60 * 5)
				{
					new AlertDialog.Builder(AppointDetail.this)
							.setTitle("温馨提示")
							.setMessage("您的预约时间小于当前时间，是否召开即时会议？")
							.setPositiveButton(R.string.strSure,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											// 召开即时会议
											ConferenceConstant.newConference
													.setG_dTime(0);
											ApplyConfeService
													.applyConfe(listener);
										}
									}).setNegativeButton(R.string.strCancel,
									null).show();
				}
				// 预约时间早于当前时间5分钟以内，按立即会议处理
				else
				{
					ConferenceConstant.newConference.setG_dTime(0);
					ApplyConfeService.applyConfe(listener);
				}
				break;
			// 取消会议预约
			case R.id.btnCancleConference:

				// Same pattern as re-book: the dialog is closed and the button re-enabled in
				// threadCannelAppoint's UI runnable.
				openDialog(R.string.strCancleapply);
				v.setEnabled(false);
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						threadCannelAppoint();

					}
				}).start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only failure is acted on, by re-enabling the submit buttons on the UI thread; success and
	 * status callbacks do nothing here.
	 */
	DeamonThread.OnConferenceCommitListener listener = new DeamonThread.OnConferenceCommitListener()
	{

		@Override
		public void commitSuccess()
		{
		}

		@Override
		public void commitFail()
		{
			runOnUiThread(runnableSetBtnConferenceNow);
		}

		@Override
		public void onStatus(String msg)
		{

		}

		@Override
		public void onStatus(int status)
		{

		}
	};

	private Runnable runnableSetBtnConferenceNow = new Runnable()
	{
		@Override
		public void run()
		{
			btnConferenceNow.setEnabled(true);
			btnApplyConference.setEnabled(true);
		}
	};

	// 短信通知中描述会议时间的文字
	String smsConteString = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_conference_setting);

		tabconfeDateTime = (TableRow) findViewById(R.id.tabconfeDateTime); // 日期选择
		tabConfeRecord = (TableRow) findViewById(R.id.tabConfeRecord); // 是否录音行
		tabconfeSmsNotify = (TableRow) findViewById(R.id.tabConfeSmsNotify); // 短信通知行
		imgRecordSign = (ImageView) findViewById(R.id.imgRecordSign);
		imgSMSdSign = (ImageView) findViewById(R.id.imgSMSsend);

		btnConferenceNow = (Button) findViewById(R.id.btnConfeNow);
		// The instant-meeting button is hidden but keeps its click listener, and onResume still
		// enables it.
		btnConferenceNow.setVisibility(View.INVISIBLE); // 隐藏即时会议按钮

		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnApplyConference = (Button) findViewById(R.id.btnApplyConference);

		btnReApplyConference = (Button) findViewById(R.id.btnReApply);
		btnCancleConference = (Button) findViewById(R.id.btnCancleConference);

		txtConfeDateTime = (TextView) findViewById(R.id.txtConfeDateTime);

		edtConfeName = (EditText) findViewById(R.id.edtConfeName);
		txtNewTitle = (TextView) findViewById(R.id.txtNewTitle);
		txtConfeStatus = (TextView) findViewById(R.id.txtappoint);
		personLayout = (DeleteButtonList) findViewById(R.id.personLayout);

		tabconfeDateTime.setOnClickListener(clickListener);
		tabConfeRecord.setOnClickListener(clickListener);
		tabconfeSmsNotify.setOnClickListener(clickListener);
		btnApplyConference.setOnClickListener(clickListener);
		btnReApplyConference.setOnClickListener(clickListener);
		btnCancleConference.setOnClickListener(clickListener);
		btnBack.setOnClickListener(clickListener);
		btnConferenceNow.setOnClickListener(clickListener);
		btnAdd.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);
		// 设置删除回调
		personLayout.setDeleteItemCallBack(onDeleteItem);

		// Focus is moved to the title text so that the name field is not focused when the screen
		// opens.
		txtNewTitle.setFocusable(true);
		txtNewTitle.setFocusableInTouchMode(true);
		txtNewTitle.requestFocus();

		// init must run before showApplyDateTime and displaybtn, because it sets key and
		// applyTime, which both of them read.
		init();
		showApplyDateTime();

		displaybtn();
	}

	/**
	 * 根据KEY显示 预约会议详情的按钮情况
	 */
	public void displaybtn()
	{
		if (key == 1 || key == 2)
		{
			btnApplyConference.setVisibility(View.INVISIBLE);
			btnReApplyConference.setVisibility(View.VISIBLE);
			btnCancleConference.setVisibility(View.VISIBLE);
			txtNewTitle.setText("预约详情");
			txtNewTitle.setTextAppearance(this, R.id.txtNewTitle);
			// The countdown line shows only when the user's own phone number is configured.
			if (!TextUtils.isEmpty(ConfigOperation.getOwnTel()))
			{
				txtConfeStatus.setVisibility(View.VISIBLE);
				txtConfeStatus.setText("本次会议将会在"
						+ display_surplysTime(applyTime) + "后召开");
			}
		}
	}

	/**
	 * 
	 * 显示距离会议开始的剩余时间
	 * 
	 * @param c
	 * @return
	 */
	public static String display_surplysTime(Calendar c)
	{
		// Whole minutes until c, truncated. Example: 1565 minutes gives day 1, hour 26 % 24 = 2,
		// min 5, so "1天2小时5分钟". Zero parts are left out. Less than a minute ahead, or any past
		// time, makes every part zero or negative, so the result is "马上" (right away).
		long total = (c.getTime().getTime() - new Date().getTime()) / 1000 / 60;

		long day = total / 60 / 24;
		long hour = (total / 60) % 24;
		long min = (total) % 60;
		String surplysString = "";
		if (day > 0)
		{
			surplysString += day + "天";
		}
		if (hour > 0)
		{
			surplysString += hour + "小时";
		}
		if (min > 0)
		{
			surplysString += min + "分钟";
		}
		if (TextUtils.isEmpty(surplysString))
			surplysString = "马上";

		return surplysString;
	}

	/**
	 * 
	 * 初始化界面
	 */
	private void init()
	{
		// 获取上一个界面传递过来的key值
		key = getIntent().getIntExtra("key", 0);

		showConferenceRecord(ConferenceConstant.newConference.g_isRecord);
		edtConfeName.setText(ConferenceConstant.newConference.getG_name());
		// A missing or unparsable stored time falls back to now, so applyTime is never left unset.
		Date date = Tools
				.stringToDate(ConferenceConstant.newConference.getG_cTime());
		if (null == date)
			date = new Date();
		applyTime.setTime(date);

	}

	/**
	 * 刷新按钮的可点击状态
	 */
	private void refreshButtons()
	{
		// Re-book and cancel are allowed only while at least one participant remains.
		boolean isCanReservation = ConferenceConstant.newConference
				.getPersonList().size() > 0;
		btnReApplyConference.setEnabled(isCanReservation);
		btnCancleConference.setEnabled(isCanReservation);
	}

	/**
	 * 显示参会人员布局
	 */
	private void showPersonLayout()
	{
		// Clearing first keeps repeated onResume calls from adding duplicate buttons.
		personLayout.removeAllItem();

		// An empty stored name is replaced in the field by the name ApplyConfeService builds.
		if (TextUtils.isEmpty(ConferenceConstant.newConference.getG_name()))
		{
			edtConfeName.setText(ApplyConfeService.getConfeName());
		}
		for (EnConferencePerson per : ConferenceConstant.newConference
				.getPersonList())
		{
			DeleteButtonCtrl btn = new DeleteButtonCtrl(this);
			btn.setText(per.getP_name());
			btn.setImgDeleteTag(per);
			personLayout.addButton(btn);
		}
	}

	/**
	 * 显示是否录音
	 * 
	 * @param isRecord
	 *            是否录音。true为录音，false为不录音。
	 */
	private void showConferenceRecord(boolean isRecord)
	{
		if (isRecord)
		{
			imgRecordSign.setImageResource(R.drawable.btn_check_on_selected);
		} else
		{
			imgRecordSign.setImageResource(R.drawable.btn_check_off_disable);
		}
	}

	/**
	 * 显示预约时间
	 */
	private void showApplyDateTime()
	{
		// Calendar months count from 0, hence the +1. The text holds the year, a zero-padded month
		// and day, then the week string and a 24-hour time on a second line.
		txtConfeDateTime
				.setText(String
						.format("%d年%02d月%02d日 \n%s   %02d:%02d", applyTime.get(Calendar.YEAR),
								applyTime.get(Calendar.MONTH) + 1, applyTime
										.get(Calendar.DAY_OF_MONTH),
								Tools.getWeekString(applyTime), applyTime
										.get(Calendar.HOUR_OF_DAY), applyTime
										.get(Calendar.MINUTE)));
	}

	/**
	 * 页面返回事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null result, such as the picker closing without data, keeps the previous time;
		// resultCode is not checked.
		if (data != null)
		{
			applyTime = (Calendar) data.getSerializableExtra("DateTime");
			showApplyDateTime();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 重新预约会议
	 */
	public void threadUpdateAppoint()
	{

		// Runs on a worker thread. An empty name falls back to the service-built name and is
		// written back to the shared conference.
		String name = edtConfeName.getText().toString();
		if (name.length() < 1)
		{
			name = ApplyConfeService.getConfeName();

		}
		ConferenceConstant.newConference.setG_name(name);
		String phones = ApplyConfeService.getPhoneString();
		String appintDate = ConferenceConstant.newConference.g_appintDate;
		String time = String.format("%02d:%02d",
				applyTime.get(Calendar.HOUR_OF_DAY),
				applyTime.get(Calendar.MINUTE));
		long delay = 0;

		Date now = new Date();
		// Type 0 is a one-off booking: it sends a delay in seconds with a blank date and time.
		// Types 1 and 2 keep the stored date and an HH:mm time with a delay of 0.
		switch (ConferenceConstant.newConference.g_appointType)
		{
		case 0:
			appintDate = "";
			delay = (applyTime.getTime().getTime() - now.getTime()) / 1000;
			time = "";
			System.out.println("applyTime     " + delay);
			break;
		case 1:
			break;
		case 2:
			break;
		}
		
		// Start time and delay are stored before the call, so onCommitSuccess, the database save
		// and the countdown all see the new values.
		ConferenceConstant.newConference.setG_cTime(Tools.dateToString(applyTime
				.getTime()));
		ConferenceConstant.newConference.setG_dTime((int) delay);

		String[] retValue = WSConference.UpdateAppointConfRegular(
				ConfigOperation.getOwnTel(), name, phones, 2, 60, 0,
				ConferenceConstant.newConference.g_isRecord,
				delay,
				ConferenceConstant.newConference.g_appointType, appintDate,
				time,
				ConferenceConstant.newConference.getG_id());

		// 进入UI线程处理UI事件
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The service result is handled on the UI thread; element 0 equal to "1" means
				// success.
				onCommitSuccess(retValue);
				btnReApplyConference.setEnabled(true);
			}
		});
	}

	/**
	 * 取消预约会议
	 */
	public void threadCannelAppoint()
	{
		// 取消预约
		final String[] ret = WSConference.cancelConference(
				ConfigOperation.getOwnTel(),
				ConferenceConstant.newConference.getG_id());
		// The outcome is handled on the UI thread; element 0 equal to "1" means the cancel went
		// through.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				ApplyConfeService.closeDialog();
				if (!ret[0].equals("1"))
				{
					Toast.makeText(AppointDetail.this, "取消失败，请检查网络连接，稍后再试",
							Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(AppointDetail.this, "取消成功",
							Toast.LENGTH_SHORT).show();

					// 删除本地数据库中的预约记录
					ConferenceDao db = new ConferenceDao(AppointDetail.this);
					// The local booking is removed only on success, and the screen then closes.
					db.deleteAppointGroup(ConferenceConstant.newConference
							.getG_id());

					db.onDestory();

					close();
				}

				// Runs on both paths, so a failed cancel can be retried.
				btnCancleConference.setEnabled(true);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores the buttons each time the screen returns, for example after adding people in
		// uiConferenceNew.
		btnConferenceNow.setEnabled(true);
		refreshButtons();
		// The participant list is rebuilt after a 100 ms delay rather than directly in onResume.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showPersonLayout();
			}
		}, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// close finishes the activity, then the key event still goes on to the superclass.
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close()
	{
		// For key 2, the search screen is reopened with uiTabMain's shared instance as the context
		// before this screen finishes.
		if (key == 2 && uiTabMain.sharedInstance != null)
		{
			Intent intent = new Intent();
			intent.setClass(uiTabMain.sharedInstance,
					uiConferenceAppointSearch.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 处理重新预约的提交结果，关闭对话框并提示用户
	 */
	public void onCommitSuccess(final String[] retValue)
	{
		System.out.println("执行onCommitSuccess Runnable 提交会议成功");

		// Both paths dismiss the dialog stored by openDialog first.
		if (!retValue[0].equals("1"))
		{
			ApplyConfeService.closeDialog();
			Toast.makeText(this, "重新预约失败，请检查网络连接，稍后再试", Toast.LENGTH_SHORT)
					.show();
		} else
		{
			ApplyConfeService.closeDialog();

			txtConfeStatus.setText("本次会议将会在" + display_surplysTime(applyTime)
					+ "后召开");

			// 成功数据库操作
			ConferenceDao db = new ConferenceDao(this);
			// Delete then save replaces the stored booking with the edited one under the same id.
			db.deleteAppointGroup(ConferenceConstant.newConference.getG_id());

			db.saveAppointGroup(ConferenceConstant.newConference);

			db.onDestory();

			// Asks the background thread to reload booking data so other screens see the change.
			DeamonThread.getDeamonThread().refreshAppointData(null);

			// 判断会议类型避免立即会议执行
			if (ConferenceConstant.newConference.g_appointType != 0
					|| (ConferenceConstant.newConference.getG_dTime() != 0))
			{
				// getG_dTime holds seconds; dividing by 60 gives minutes. A delay under 60 seconds
				// is raised to 1 minute so the success message never shows an empty duration; a
				// recurring type with no delay shows the plain success text. Example: 3725 s gives
				// 62 minutes, shown as 1 hour 2 minutes.
				long total = (ConferenceConstant.newConference.getG_dTime() / 60);
				if (total == 0 && ConferenceConstant.newConference.getG_dTime() != 0)
					total = 1;
				// Same split as display_surplysTime, but from the stored delay rather than the
				// clock.
				long day = total / 60 / 24;
				long hour = (total / 60) % 24;
				long min = (total) % 60;
				String surplysString = "";
				if (day > 0)
				{
					surplysString += day + "天";
				}
				if (hour > 0)
				{
					surplysString += hour + "小时";
				}
				if (min > 0)
				{
					surplysString += min + "分钟";
				}

				// Builds both the dialog text and smsConteString, the time wording that sendSMS
				// puts into the message.
				switch (ConferenceConstant.newConference.g_appointType)
				{
				case 0:
					surplysString = "您的预约已成功，会议将在 " + surplysString
							+ "以后进行召开。";

					// A one-off booking describes its time as month, day and HH:mm.
					smsConteString = Tools.dateToString(applyTime.getTime(),
							"M月d日HH:mm");
					break;
				case 1:
					if (surplysString.length() < 1)
						surplysString = "您的预约已成功。";
					else
						surplysString = "您的预约已成功，会议将在 " + surplysString
								+ "以后进行召开。";
					// Monthly bookings add the day of the month from getG_appintDate.
					surplysString += "并且您设置的预约会议将在每月的"
							+ ConferenceConstant.newConference.getG_appintDate()
							+ "号定期召开。";

					smsConteString = "每月的"
							+ ConferenceConstant.newConference.getG_appintDate()
							+ "号" + Tools.dateToString(applyTime.getTime(), " HH:mm")
							+ "定期";
					break;
				case 2:
					if (surplysString.length() < 1)
						surplysString = "您的预约已成功.";
					else
						surplysString = "您的预约已成功，会议将在 " + surplysString
								+ "以后进行召开。";
					String str = Tools
							.getWeekString(ConferenceConstant.newConference
									.getG_appintDate());
					// A week string of exactly 13 characters selects the every-day wording; any
					// other length lists the weekdays it contains.
					if (str.length() == 13)
					{
						surplysString += "并且您设置的会议将在 每天 定期召开。";
						smsConteString = Tools.dateToString(applyTime.getTime(),
								"每天HH:mm定期");
					} else
					{
						surplysString += "并且您设置的会议将在每周的星期 "
								+ Tools.getWeekString(
										ConferenceConstant.newConference
												.getG_appintDate())
								+ " 定期召开。";
						smsConteString = "每周的星期"
								+ Tools.getWeekString(
										ConferenceConstant.newConference
												.getG_appintDate())
								+ Tools.dateToString(applyTime.getTime(),
										" HH:mm") + "定期";
					}

					break;
				default:
					break;
				}
				// 弹出提示框，并执行确定的操作
				new AlertDialog.Builder(this)
						.setTitle(R.string.strNotifyMsg)
						.setMessage(surplysString)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										// The SMS goes out only after the user confirms the dialog
										// and only if the notify toggle is selected.
										if (imgSMSdSign.isSelected())
										{
											sendSMS(smsConteString);
										}
									}
								}).show();

			}
		}
	}

	public void sendSMS(String conteString)
	{

		// When the conference name equals the name built from the participants, the message lists
		// the participants; otherwise it quotes the name as the topic.
		String name = ConferenceConstant.newConference.getG_name();
		String persons = ApplyConfeService.getConfeName();
		String content;
		if (persons.equals(name))
		{
			content = "我邀请您参加" + conteString + "召开的电话会议，参会人有："
					+ persons;
		} else
		{
			content = "我邀请您参加" + conteString + "召开的电话会议，会议主题为：" + name;
		}
		System.out.println("发送短信通知，内容：" + content);
		// The message goes to the service's SMS phone list; the runnable shows a "sent" toast.
		smsSend.startObserve(ApplyConfeService.getSmsPhoneString(), content,
				new Runnable()
				{
					@Override
					public void run()
					{
						ConferenceConstant.showToast(AppointDetail.this, "信息已发送");
					}
				}, new Date(), 1);

	}

	// ------------------- 显示对话框 ------------------------
	public void openDialog(int s)
	{
		if (this != null)
		{
			// The dialog is stored in ApplyConfeService.waitConferenceDialog so the result
			// handlers can dismiss it through closeDialog.
			ApplyConfeService.waitConferenceDialog = ProgressDialog
					.show(this, getString(R.string.strNotifyMsg),
							getString(s), true);
		}
	}
}
