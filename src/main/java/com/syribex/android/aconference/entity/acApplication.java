/*
 * Sets up each app process: stores default service numbers, starts the daemon and network worker
 * threads, loads contacts and registers a receiver for the "con.dxwt.broadcast" action. onCreate
 * posts init 300 ms later on a main-thread Handler, and init returns early once the receiver
 * exists. Each broadcast carries a message and a view id; the receiver shows it in a dialog on
 * ConferenceConstant.CurrentActivity, and confirming opens the screen mapped to that id.
 * clearApplication stops both threads, empties ConferenceConstant and drops the static instance,
 * and onTerminate unregisters the receiver before calling it.
 */
package com.syribex.android.aconference.entity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.syribex.android.aconference.AccountManager;
import com.syribex.android.aconference.AppointDetail;
import com.syribex.android.aconference.DeamonThread;
import com.syribex.android.aconference.NetWorkThread;
import com.syribex.android.aconference.R;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.uiApplyConferenceInfo;
import com.syribex.android.aconference.uiConferenceAbout;
import com.syribex.android.aconference.uiConferenceAccountSetting;
import com.syribex.android.aconference.uiConferenceAdvise;
import com.syribex.android.aconference.uiConferenceAppointSearch;
import com.syribex.android.aconference.uiConferenceCallHistory;
import com.syribex.android.aconference.uiConferenceDetail2;
import com.syribex.android.aconference.uiConferenceHelp;
import com.syribex.android.aconference.uiConferenceInvitation;
import com.syribex.android.aconference.uiConferenceMain3;
import com.syribex.android.aconference.uiConferenceMore;
import com.syribex.android.aconference.uiConferenceNew;
import com.syribex.android.aconference.uiConferenceNewSetting;
import com.syribex.android.aconference.uiConferenceSetting;
import com.syribex.android.aconference.uiContactBackup;
import com.syribex.android.aconference.uiMessageBox;
import com.syribex.android.aconference.uiMessageInvitation;
import com.syribex.android.aconference.uiTabMain;

import dxwt.android.Tools.GeneralFunction;
import dxwt.android.service.MessageBoxService;
import dxwt.android.service.uiMessageBoxDetail;

public class acApplication extends Application
{

	/**
	 * Set in onCreate and nulled by clearApplication, so getInstance returns null and getHandler
	 * throws NullPointerException before onCreate or after a clear.
	 */
	private static acApplication instance = null;
	/**
	 * Doubles as the "init has run" flag, and tells onTerminate whether there is a receiver to
	 * unregister.
	 */
	private MessageBoxBroadCast broadCast;
	private Handler mainHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		instance = this;
		
		// A no-argument Handler binds to the calling thread's Looper, which for
		// Application.onCreate is the main thread, so posted work and getHandler users run on the
		// UI thread.
		mainHandler = new Handler();
		mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The delayed check runs after other startup code has had 300 ms to set
				// MessageBoxService.fromService; a process started by the service skips init here
				// and runs it when one of the app's screens opens (SuperActivity.onResume).
				if(!MessageBoxService.fromService)
				{
					init();				
				}
			}
		}, 300);
	}

	public static Handler getHandler()
	{
		return instance.mainHandler;
	}

	/** Runs once per process: broadCast is null until init has run. */
	public void init()
	{
		if (broadCast != null)
			return;
		// 初始化
		System.out.println("应用程序启动");
		// Runs before the worker threads are obtained, so the default numbers are already stored
		// when they start.
		setDefaultConfig();    
		// Only the side effect of these getters is wanted; the returned threads are not kept here.
		DeamonThread.getDeamonThread();
		NetWorkThread.getNetWorkThread();
		ContactManager.refreshContactList(this);

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("con.dxwt.broadcast");
		broadCast = new MessageBoxBroadCast();
		// From API 33 a receiver can be registered with an export flag; RECEIVER_NOT_EXPORTED
		// keeps other apps from delivering this action to it.
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(broadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(broadCast, intentFilter);
		}
		
	}

	/**
	 * Static so it can run without an instance in hand, but it ends by nulling instance, after
	 * which getInstance returns null.
	 */
	public static void clearApplication()
	{
		try
		{
			// Each worker thread is told to exit and then joined, so constants are cleared only
			// once both threads have stopped; an interrupt skips the remaining joins but clearing
			// still happens. The same thread is joined: an exited thread clears its singleton, and
			// a second get would start a new thread that never exits.
			NetWorkThread netWorkThread = NetWorkThread.getNetWorkThread();
			netWorkThread.exit();
			netWorkThread.join();

			DeamonThread deamonThread = DeamonThread.getDeamonThread();
			deamonThread.exit();
			deamonThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		// 将存在的常量清空
		ConferenceConstant.clear();

		instance = null;

		System.out.println("清理Application完毕！");
	}

	@Override
	public void onTerminate()
	{
		// Null when init never ran in this process, for example one started by the service before
		// any screen opened; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if(broadCast != null)
			unregisterReceiver(broadCast);
		
		clearApplication();

		super.onTerminate();
	}

	public static acApplication getInstance()
	{
		return instance;
	}

	/**
	 * Reads the SIM only while SIM_CODE is empty, so repeated calls are cheap until
	 * ConferenceConstant.clear empties it again.
	 */
	public static void setSimInfo()
	{
		// 取得SIM卡信息
		String[] simInfo = null;
		if (TextUtils.isEmpty(ConferenceConstant.SIM_CODE))
		{
			simInfo = ContactManager.readSimCard();
			ConferenceConstant.SIM_CODE = simInfo[0];

			// The length test must come first so simInfo[1] is never indexed on a one-entry array;
			// e.g. a result with only a code, or an invalid number, makes SIM_PHONE come from
			// ConfigOperation.getOwnTel().
			if(simInfo.length < 2 || simInfo[1] == null || !GeneralFunction.CheckPhoneNo(simInfo[1]))
			{
				ConferenceConstant.SIM_PHONE = ConfigOperation.getOwnTel();
			}
			else
			{
				ConferenceConstant.SIM_PHONE = simInfo[1];
			}
			// The log shows no SIM number when the SIM gave fewer than two entries.
			System.out.println("读取到sim卡手机号码："+(simInfo.length < 2 ? null : simInfo[1])+",SIM_PHONE="+ConferenceConstant.SIM_PHONE);
		}
	}

	/**
	 * 设置默认配置
	 */
	private void setDefaultConfig()
	{
		// With nothing stored, the default resource number is saved so later starts take the else
		// branch; a stored "111,222" splits into a two-entry meetingCenterNum.
		if (TextUtils.isEmpty(ConfigOperation.getMeetingRoomNum()))
		{
			String strMeetingRoomNum = getString(R.string.strDefaultMeetingPhone);
			ConfigOperation.setMeetingRoomNum(strMeetingRoomNum);
			
			ConferenceConstant.meetingCenterNum = new String[]{ strMeetingRoomNum };
		}
		else
		{
			// 取到配置的多个号码
			ConferenceConstant.meetingCenterNum = ConfigOperation.getMeetingRoomNum().split(",");
		}

		// Like the user service number below, only an empty setting is filled, so a number the
		// user already stored is kept.
		if (TextUtils.isEmpty(ConfigOperation.getSmsServiceNum()))
		{
			String strSmsPhone = getString(R.string.strDefaultSmsPhone);
			ConfigOperation.setSmsServiceNum(strSmsPhone);
		}
		
		if (TextUtils.isEmpty(ConfigOperation.getUserServiceNum()))
		{
			String strUserServicePhone = getString(R.string.strDefaultUserServicePhone);
			ConfigOperation.setUserServiceNum(strUserServicePhone);
		}
	}
	
	// 消息箱广播接收器
	public class MessageBoxBroadCast extends BroadcastReceiver
	{
		/**
		 * A receiver registered without a Handler runs onReceive on the main thread, so building
		 * and showing the dialog here is allowed.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 得到广播中得到的数据，并显示出来
			String msgContent = intent.getStringExtra("msgContent");
			// Defaults to 0 when the extra is absent, which gives a one-button dialog whose
			// confirm does nothing.
			final int viewId = intent.getIntExtra("viewId", 0);
			intent.getBooleanExtra("isPop", false);

			// A dialog needs a live Activity window; with no current activity, or one that is
			// finishing, the broadcast is dropped and the tab's message data is not refreshed
			// either.
			if (ConferenceConstant.CurrentActivity != null
					&& !ConferenceConstant.CurrentActivity.isFinishing() )
			{
				if(uiTabMain.sharedInstance != null)
				{
					// Refreshes the main tab's message data before the dialog appears, whichever
					// screen is in front.
					uiTabMain.sharedInstance.initMessageData();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConferenceConstant.CurrentActivity);
				builder.setTitle("提示");
				builder.setMessage(msgContent);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					// The activity is started from the application context, not an Activity, so
					// FLAG_ACTIVITY_NEW_TASK is required or startActivity throws; CurrentActivity
					// only supplies the package for setClass and is read again at click time.
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						switch(viewId)
						{
							case 1:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiTabMain.class);
								acApplication.this.startActivity(intent);
								break;
							case 2:
								// Cases 2 and 3 replace whatever group is held in
								// ConferenceConstant.newConference with a new EnConferenceGroup
								// before opening the creation screens.
								ConferenceConstant.newConference = new EnConferenceGroup();
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceNew.class);
								acApplication.this.startActivity(intent);
								break;
							case 3:
								ConferenceConstant.newConference = new EnConferenceGroup();
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceNewSetting.class);
								acApplication.this.startActivity(intent);
								break;
							case 4:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiApplyConferenceInfo.class);
								acApplication.this.startActivity(intent);
								break;
							case 5:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceMain3.class);
								acApplication.this.startActivity(intent);
								break;
							case 6:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceDetail2.class);
								acApplication.this.startActivity(intent);
								break;
							case 7:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceAppointSearch.class);
								acApplication.this.startActivity(intent);
								break;
							case 8:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										AppointDetail.class);
								acApplication.this.startActivity(intent);
								break;
							case 9:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceMore.class);
								acApplication.this.startActivity(intent);
								break;
							case 10:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceAccountSetting.class);
								acApplication.this.startActivity(intent);
								break;
							case 11:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceSetting.class);
								acApplication.this.startActivity(intent);
								break;
							case 12:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiContactBackup.class);
								acApplication.this.startActivity(intent);
								break;
							case 13:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										AccountManager.class);
								acApplication.this.startActivity(intent);
								break;
							case 14:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceCallHistory.class);
								acApplication.this.startActivity(intent);
								break;
							case 15:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceInvitation.class);
								acApplication.this.startActivity(intent);
								break;
							case 16:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiMessageInvitation.class);
								acApplication.this.startActivity(intent);
								break;
							case 17:
								intent.setClass(
										ConferenceConstant.CurrentActivity,
										uiConferenceAdvise.class);
								acApplication.this.startActivity(intent);
								break;
							case 18:
								intent.setClass(ConferenceConstant.CurrentActivity, uiMessageBox.class);
								acApplication.this.startActivity(intent);
								break;
							case 19:
								intent.setClass(ConferenceConstant.CurrentActivity, uiMessageBoxDetail.class);
								acApplication.this.startActivity(intent);
								break;
							case 20:
								intent.setClass(ConferenceConstant.CurrentActivity, uiConferenceAbout.class);
								acApplication.this.startActivity(intent);
								break;
							case 21:
								intent.setClass(ConferenceConstant.CurrentActivity, uiConferenceHelp.class);
								acApplication.this.startActivity(intent);
								break;
							// Any id outside 1 to 21, including 0, just dismisses the dialog.
							default:
								break;
						}
					}
				});
				// A cancel button is added only when a target screen exists; with id 0 the single
				// confirm button is the only way to close.
				if (viewId != 0)
				{
					builder.setNegativeButton("取消", null);
				}

				AlertDialog dialog = builder.create();
				try
				{
					// show can throw if the activity's window token is no longer valid; the error
					// is logged and the message is not shown.
					dialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.out.println("显示消息箱对话框错误："+e.getMessage());
				}
			}
		}
	}
}
