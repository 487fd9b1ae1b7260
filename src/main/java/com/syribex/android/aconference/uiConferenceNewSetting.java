/*
 * Edits the conference held in the shared ConferenceConstant.newConference and submits it. On
 * creation the screen reads that model's name, participants, recording flag and stored time,
 * writes edits straight back into it, and then calls ApplyConfeService.applyConfe with a listener.
 * A delay of 0 seconds means start now, and a positive delay books the conference that many
 * seconds ahead. The daemon thread reports progress and the result through that listener off the
 * UI thread, so each callback moves to runOnUiThread.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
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

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferencePerson;

import dxwt.android.Tools.Tools;

import java.util.Calendar;
import java.util.Date;

/**
 * 新建会议设置：会议名称、参会人、录音、短信通知、时间与重复，立即召开或预约。
 * 与AppointDetail使用同一布局new_conference_setting。
 */
public class uiConferenceNewSetting extends SuperActivity
{
	/**
	 * 界面存在时的实例，守护线程在号码验证成功后用它提交会议，挂机时用它恢复按钮
	 */
	public static uiConferenceNewSetting sharedInstance = null;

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
	 * 会议提交状态
	 */
	private TextView txtConfeStatus = null;

	private TextView txtNewTitle = null;

	private EditText edtConfeName = null;

	/**
	 * Constructed during field initialisation, so the Handler binds to the looper of the thread
	 * creating the activity, which is the main thread.
	 */
	private SmsSend smsSend = new SmsSend(new Handler());

	/**
	 * Holds one DeleteButtonCtrl per participant, rebuilt by showPersonLayout; each delete image
	 * carries its EnConferencePerson as the tag.
	 */
	private DeleteButtonList personLayout = null;

	// 会议预约的时间
	private Calendar applyTime = Calendar.getInstance();

	/**
	 * Used only to post the delayed participant refresh from onResume.
	 */
	private Handler handler = new Handler();

	// 2：从会议记录详情进入
	private int parentType = 0;

	// 删除与会人员
	private DeleteButtonList.OnDeleteItem onDeleteItem = new DeleteButtonList.OnDeleteItem()
	{

		@Override
		public void onDeleteItem(View btnItem)
		{
			// The name counts as the default when its text equals the participant names; it is
			// checked before the removal changes what getConfeName() returns.
			boolean resetConfName = edtConfeName.getText().toString()
					.equals(ApplyConfeService.getConfeName());
			// The tag set by setImgDeleteTag in showPersonLayout identifies which participant this
			// delete button belongs to.
			EnConferencePerson con = (EnConferencePerson) ((DeleteButtonCtrl) btnItem)
					.getImageView().getTag();
			// Removes the participant from the shared model list itself, so other screens reading
			// newConference see the change too.
			ConferenceConstant.newConference.getPersonList().remove(con);

			// 如果删除的人员使会议名称，则根据剩下的人员更新会议名称
			if (resetConfName)
			{
				ConferenceConstant.newConference.setG_name(ApplyConfeService
						.getConfeName());
				edtConfeName.setText(ConferenceConstant.newConference.getG_name());
			}

			// Removing the last participant disables both the start-now and book buttons.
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
				Intent intent = new Intent(uiConferenceNewSetting.this,
						uiConferenceNew.class);
				// Launches the participant picker with parentType 2; any additions come back
				// through the shared model and show in onResume.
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
			case R.id.tabConfeRecord:
				// The recording choice lives in the model's g_isRecord field; the checkmark image
				// is only redrawn from it.
				boolean isRecord = ConferenceConstant.newConference.g_isRecord;
				ConferenceConstant.newConference.g_isRecord = !isRecord;
				showConferenceRecord(!isRecord);
				break;
			case R.id.tabconfeDateTime:
				intent = new Intent();
				intent.setClass(uiConferenceNewSetting.this,
						uiApplyConferenceInfo.class);
				// The result is handled in onActivityResult, which ignores the request code and
				// only looks for a "DateTime" extra.
				startActivityForResult(intent, 1);
				break;
			case R.id.tabConfeSmsNotify:
				// The SMS choice is kept only as the image's selected state; onCommitSuccess reads
				// it when the user confirms the dialog.
				if (imgSMSdSign.isSelected())
				{
					imgSMSdSign.setSelected(false);
				} else
				{
					imgSMSdSign.setSelected(true);
				}
				break;
			// 立即召开会议
			case R.id.btnConfeNow:
				// A g_dTime of 0 asks the service for an immediate conference.
				ConferenceConstant.newConference.setG_dTime(0);
				commitConference();
				break;
			// 预约会议
			case R.id.btnApplyConference:

				// Seconds from now until the chosen time: positive in the future, zero or negative
				// in the past.
				long delayTime = (applyTime.getTimeInMillis() - new Date()
						.getTime()) / 1000;
				// 预约时间大于当前时间，按设置时间预约
				if (delayTime > 0)
				{
					// For example, a chosen time of 10:30 with the clock at 10:20 gives 600
					// seconds of delay.
					ConferenceConstant.newConference
							.setG_dTime((int) delayTime);
					commitConference();
				}
				// 预约时间早于当前时间超过5分钟，提示用户
				else if (Math.abs(delayTime) > 60 * 5)
				{
					// For example, a chosen time of 10:00 at 10:20 gives -1200, more than 300
					// seconds in the past, so the user is asked before an immediate conference is
					// started.
					new AlertDialog.Builder(uiConferenceNewSetting.this)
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
											commitConference();
										}
									}).setNegativeButton(R.string.strCancel,
									null).show();
				}
				// 预约时间早于当前时间5分钟以内，按立即会议处理
				else
				{
					// For example, 10:18 chosen at 10:20 gives -120, within five minutes, so the
					// conference starts immediately with no prompt.
					ConferenceConstant.newConference.setG_dTime(0);
					commitConference();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 会议提交结果，由守护线程回调，不在UI线程
	 */
	DeamonThread.OnConferenceCommitListener listener = new DeamonThread.OnConferenceCommitListener()
	{

		@Override
		public void commitSuccess()
		{
			// The daemon thread calls in from its own thread, and views may only be touched on the
			// UI thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onCommitSuccess();
				}
			});
		}

		@Override
		public void commitFail()
		{
			// A failed commit re-enables both submit buttons that commitConference disabled.
			runOnUiThread(runnableSetBtnConferenceNow);
		}

		@Override
		public void onStatus(final String msg)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showStatusText(msg);
				}
			});
		}

		@Override
		public void onStatus(final int status)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Here the status arrives as a string resource id and is resolved before
					// display.
					showStatusText(getString(status));
				}
			});
		}
	};

	private Runnable runnableSetBtnConferenceNow = new Runnable()
	{
		@Override
		public void run()
		{
			setButtonEnable(true);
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
		// Set before any view lookup; onDestroy clears it only if it still points here.
		sharedInstance = this;

		tabconfeDateTime = (TableRow) findViewById(R.id.tabconfeDateTime); // 日期选择
		tabConfeRecord = (TableRow) findViewById(R.id.tabConfeRecord); // 是否录音行
		tabconfeSmsNotify = (TableRow) findViewById(R.id.tabConfeSmsNotify); // 短信通知行
		imgRecordSign = (ImageView) findViewById(R.id.imgRecordSign);
		imgSMSdSign = (ImageView) findViewById(R.id.imgSMSsend);

		btnConferenceNow = (Button) findViewById(R.id.btnConfeNow);
		btnConferenceNow.setVisibility(View.VISIBLE); // 显示即时会议按钮

		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnApplyConference = (Button) findViewById(R.id.btnApplyConference);

		// 新建会议不显示重新预约和取消预约按钮
		btnReApplyConference = (Button) findViewById(R.id.btnReApply);
		btnCancleConference = (Button) findViewById(R.id.btnCancleConference);
		btnReApplyConference.setVisibility(View.GONE);
		btnCancleConference.setVisibility(View.GONE);

		txtConfeDateTime = (TextView) findViewById(R.id.txtConfeDateTime);

		edtConfeName = (EditText) findViewById(R.id.edtConfeName);
		txtNewTitle = (TextView) findViewById(R.id.txtNewTitle);
		txtConfeStatus = (TextView) findViewById(R.id.txtappoint);
		personLayout = (DeleteButtonList) findViewById(R.id.personLayout);

		tabconfeDateTime.setOnClickListener(clickListener);
		tabConfeRecord.setOnClickListener(clickListener);
		tabconfeSmsNotify.setOnClickListener(clickListener);
		btnApplyConference.setOnClickListener(clickListener);
		btnBack.setOnClickListener(clickListener);
		btnConferenceNow.setOnClickListener(clickListener);
		btnAdd.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);
		// 设置删除回调
		personLayout.setDeleteItemCallBack(onDeleteItem);

		// Moving initial focus to the title keeps the name field from holding focus when the
		// screen opens.
		txtNewTitle.setFocusable(true);
		txtNewTitle.setFocusableInTouchMode(true);
		txtNewTitle.requestFocus();

		// init must run first because it sets applyTime, which showApplyDateTime formats.
		init();
		showApplyDateTime();
	}

	/**
	 * 
	 * 初始化界面
	 */
	private void init()
	{
		// 从会议记录详情进入时带入会议主题
		parentType = getIntent().getIntExtra("parentType", 0);
		// A non-empty theme extra overwrites the model's name before it is copied into the name
		// field.
		String theme = getIntent().getStringExtra("theme");
		if (!TextUtils.isEmpty(theme))
			ConferenceConstant.newConference.setG_name(theme);

		showConferenceRecord(ConferenceConstant.newConference.g_isRecord);
		edtConfeName.setText(ConferenceConstant.newConference.getG_name());
		Date date = Tools
				.stringToDate(ConferenceConstant.newConference.getG_cTime());
		// A missing or unreadable stored time falls back to now.
		if (null == date)
			date = new Date();
		// A parseable stored g_cTime preloads the picker time; otherwise the current time is used.
		applyTime.setTime(date);
	}

	/**
	 * 设置立即召开和预约按钮是否可用
	 */
	public void setButtonEnable(boolean enable)
	{
		btnConferenceNow.setEnabled(enable);
		btnApplyConference.setEnabled(enable);
	}

	/**
	 * 清除会议提交状态
	 */
	public void clearStatusText()
	{
		txtConfeStatus.setText("");
	}

	private void showStatusText(String msg)
	{
		txtConfeStatus.setVisibility(View.VISIBLE);
		txtConfeStatus.setText(msg);
	}

	/**
	 * 刷新按钮的可点击状态
	 */
	private void refreshButtons()
	{
		// Start now and book stay disabled while the conference has no participants.
		setButtonEnable(ConferenceConstant.newConference.getPersonList()
				.size() > 0);
	}

	/**
	 * 保存输入的会议名称，未输入时用参会人姓名
	 */
	private void saveConfeName()
	{
		// An empty field stores the participant-derived name from ApplyConfeService.getConfeName
		// instead of an empty string.
		String name = edtConfeName.getText().toString();
		if (name.length() < 1)
		{
			name = ApplyConfeService.getConfeName();
		}
		ConferenceConstant.newConference.setG_name(name);
	}

	/**
	 * 提交会议，提交期间按钮不可用，失败时由listener恢复
	 */
	private void commitConference()
	{
		// The name is saved first so the service submits the edited text, and the old status is
		// cleared. The buttons are disabled only when applyConfe returns true; on false they stay
		// usable and no callback re-enables them.
		saveConfeName();
		clearStatusText();
		if (ApplyConfeService.applyConfe(listener))
			setButtonEnable(false);
	}

	/**
	 * 显示参会人员布局
	 */
	private void showPersonLayout()
	{
		// Clears and rebuilds the whole list so participants added or removed elsewhere are
		// reflected.
		personLayout.removeAllItem();

		// An empty name is replaced by the participant-derived default and shown in the field.
		if (TextUtils.isEmpty(ConferenceConstant.newConference.getG_name()))
		{
			ConferenceConstant.newConference.setG_name(ApplyConfeService
					.getConfeName());
			edtConfeName.setText(ConferenceConstant.newConference.getG_name());
		}
		for (EnConferencePerson per : ConferenceConstant.newConference
				.getPersonList())
		{
			DeleteButtonCtrl btn = new DeleteButtonCtrl(this);
			btn.setText(per.getP_name());
			btn.setImgDeleteTag(per);
			// New items follow the current delete mode so a rebuild does not hide marks the user
			// turned on.
			btn.setImageVisable(personLayout.isAllDeleteVisible());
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
		// Calendar.MONTH is zero-based, so the +1 makes March (2) print as 03; the weekday text
		// from Tools.getWeekString sits on the second line before the time.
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
		// A cancelled picker returns no data and leaves applyTime as it was.
		if (data != null && data.hasExtra("DateTime"))
		{
			// The picker's Calendar replaces the field outright rather than being copied into it.
			applyTime = (Calendar) data.getSerializableExtra("DateTime");
			showApplyDateTime();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return, since participants may have changed in uiConferenceNew.
		refreshButtons();
		// 延迟100ms刷新参会人员，等待布局测量出宽度
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The delay gives the layout a chance to be measured before the buttons are laid
				// out.
				showPersonLayout();
			}
		}, 100);
	}

	@Override
	protected void onDestroy()
	{
		// A newer instance may already have claimed sharedInstance; clearing only our own
		// reference keeps it intact.
		if (sharedInstance == this)
			sharedInstance = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back still reaches super after close, so finish and the default back handling both run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close()
	{
		finish();
	}

	/**
	 * 会议提交成功：结束新建会议流程；预约会议提示预约结果，并可短信通知参会人
	 */
	private void onCommitSuccess()
	{
		// 通知上一个界面新建会议流程已结束
		setResult(parentType == 2 ? RESULT_OK : 3);

		// 立即会议的提示与保存已由守护线程完成
		if (ConferenceConstant.newConference.g_appointType == 0
				&& ConferenceConstant.newConference.getG_dTime() == 0)
			return;

		// 刷新预约会议数据
		DeamonThread.getDeamonThread().refreshAppointData(null);
		// Reached only for booked or repeating conferences; one-off immediate ones returned above.
		// The time left until applyTime comes from AppointDetail.display_surplysTime.
		showStatusText("本次会议将会在" + AppointDetail.display_surplysTime(applyTime)
				+ "后召开");

		String surplysString = "您的预约已成功，会议将在 "
				+ AppointDetail.display_surplysTime(applyTime) + "以后进行召开。";
		// g_appointType 0 is one-off, 1 repeats monthly on the day from getG_appintDate, 2 repeats
		// on the weekdays it names. For example, monthly on day 15 at 09:30 gives the SMS text
		// "每月的15号 09:30定期".
		switch (ConferenceConstant.newConference.g_appointType)
		{
		case 0:
			smsConteString = Tools.dateToString(applyTime.getTime(),
					"M月d日HH:mm");
			break;
		case 1:
			surplysString += "并且您设置的预约会议将在每月的"
					+ ConferenceConstant.newConference.getG_appintDate()
					+ "号定期召开。";
			smsConteString = "每月的"
					+ ConferenceConstant.newConference.getG_appintDate()
					+ "号" + Tools.dateToString(applyTime.getTime(), " HH:mm")
					+ "定期";
			break;
		case 2:
			// Converts the stored weekday selection into display text for both the dialog and the
			// SMS.
			String str = Tools.getWeekString(ConferenceConstant.newConference
					.getG_appintDate());
			// Seven weekday names with their separators make 13 characters: every day.
			if (str.length() == 13)
			{
				surplysString += "并且您设置的会议将在 每天 定期召开。";
				smsConteString = Tools.dateToString(applyTime.getTime(),
						"每天HH:mm定期");
			} else
			{
				surplysString += "并且您设置的会议将在每周的星期 " + str + " 定期召开。";
				smsConteString = "每周的星期" + str
						+ Tools.dateToString(applyTime.getTime(), " HH:mm")
						+ "定期";
			}
			break;
		default:
			break;
		}
		// 弹出提示框，确定后按选择发送短信通知
		new AlertDialog.Builder(this)
				.setTitle(R.string.strNotifyMsg)
				.setMessage(surplysString)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The SMS goes out only if the toggle was selected when the user presses
						// OK; closing the dialog otherwise sends nothing.
						if (imgSMSdSign.isSelected())
						{
							sendSMS(smsConteString);
						}
					}
				}).show();
	}

	public void sendSMS(String conteString)
	{
		// The invitation text and the recipient numbers both come from the current model, so they
		// reflect the state at the moment this runs.
		String name = ConferenceConstant.newConference.getG_name();
		String persons = ApplyConfeService.getConfeName();
		String content;
		// A name that is just the participant list is sent as the list of participants,
		// otherwise as the topic.
		if (persons.equals(name))
		{
			content = "我邀请您参加" + conteString + "召开的电话会议，参会人有："
					+ persons;
		} else
		{
			content = "我邀请您参加" + conteString + "召开的电话会议，会议主题为：" + name;
		}
		System.out.println("发送短信通知，内容：" + content);
		// Recipients come from ApplyConfeService.getSmsPhoneString; the Runnable passed along
		// shows the "sent" toast.
		smsSend.startObserve(ApplyConfeService.getSmsPhoneString(), content,
				new Runnable()
				{
					@Override
					public void run()
					{
						ConferenceConstant.showToast(uiConferenceNewSetting.this, "信息已发送");
					}
				}, new Date(), 1);
	}
}
