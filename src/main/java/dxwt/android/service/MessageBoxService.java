/*
 * Runs a background service that keeps a socket connection to a message server for one phone
 * number. onStart resolves the number, creates the SocketHelper once and calls start, which runs
 * the socket thread and sends a command 11 registration. The listener acknowledges each command 10
 * message, drops a repeat of the previous one, stores the rest through ConferenceDao, then shows a
 * notification and, for pop-up messages, a broadcast.
 */
package dxwt.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import dxwt.android.net.JsonParser;
import dxwt.android.net.SocketHelper;

import java.util.ArrayList;

public class MessageBoxService extends Service {

	private SocketHelper socketHelper = null;
	private SharedPreferences sharedPreferences;
	private final static String OwnTel_Key = "OwnTel";
	public static boolean fromService=false;
	public void onCreate() {
		fromService=true;
		super.onCreate();
		System.out.println("MessageBoxService服务onCreate函数执行");
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MessageBoxService.this);
	}

	private void initSocket() {
		String host = this.getString(R.string.socketHost);
		// Host and port come from string resources. A non-numeric port string makes parseInt
		// throw.
		int port = Integer.parseInt(this.getString(R.string.socketPort));
		socketHelper = new dxwt.android.net.SocketHelper(host, port, listener);
		socketHelper.setName("消息箱线程");
		socketHelper.setBeatTime(60000);
		socketHelper.setPriority(Thread.MAX_PRIORITY);
		socketHelper.setHeartBeatMessage("\1");
		// The first message sent carries phoneNo, so initSocket must run only after phoneNo is
		// set.
		socketHelper.setFistSendMessage(JsonParser.getJsonString(11, phoneNo,
				"1"));
	}

	SocketHelper.OnRevieveMessageListener listener = new SocketHelper.OnRevieveMessageListener() {
// Holds the last handled command 10 text. An immediate resend of the same text is acknowledged but
// not stored or shown again, because only the previous message is compared.
private String preString="";
		@Override
		public boolean onRevieveMessage(String strMessage) {
			if (strMessage.charAt(0) != '{')
				return false;
			JsonParser jsonParser = new JsonParser(strMessage);
			ArrayList<String> retList = null;
			switch (jsonParser.getCommandNO()) {
			case 10:
				retList = jsonParser.getParameterListV();
				if (retList.size() == 0)
					return false;
				// Parameters map in order to server id, content, type, pop flag ("1" means true)
				// and viewId. The entry starts unread, with the current time.
				EnMessageBox msgBox = new EnMessageBox(Integer
						.parseInt(retList.get(0)), retList.get(1), Integer
						.parseInt(retList.get(2)), retList.get(3).equals("1"),
						Integer.parseInt(retList.get(4)), false, null);
				// The acknowledgement uses the server id and is sent before saving, because
				// saveMessageBox overwrites msgBox.id with the local row id.
				socketHelper.sendMessage(JsonParser
						.getJsonString(10, phoneNo, String
								.valueOf(msgBox.id)));
				if(preString.equals(strMessage))
					break;
				preString=strMessage;
				ConferenceDao conferenceDao = new ConferenceDao(MessageBoxService.this
						.getBaseContext());
				// Pop-up messages are stored as already read, so opening their detail page does
				// not update them.
				if (msgBox.isPop)
					msgBox.isRead = true;
				conferenceDao.saveMessageBox(msgBox);
				conferenceDao.onDestory();
				
				// Runs after the save, so the notification carries the local row id that the
				// detail page uses to mark the row read.
				MessageBoxService.this.showNotification(msgBox);
				MessageBoxService.this.checkPopupWindow(msgBox);
				break;
			}
			return false;
		}

	};

	private void showNotification(EnMessageBox msgBox) {
		// 创建一个Notification
		Notification notification = new Notification(R.drawable.icon,
				msgBox.content, System.currentTimeMillis());
		//跳转消息详细页面
		Intent mIntent = new Intent(this, uiMessageBoxDetail.class);
		mIntent.putExtra("message", msgBox);
		//设置启动主窗口标志
		mIntent.putExtra("isStartMainForm", true);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				mIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		
		notification.setLatestEventInfo(this, "口袋通消息", msgBox.content,
				contentIntent);
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// With a fixed id, each new notification replaces the previous one instead of stacking.
		mNotificationManager.notify(55881,notification);
	}

	private void checkPopupWindow(EnMessageBox msgBox) {
		if (msgBox.isPop) {
			Intent intent = new Intent("con.dxwt.broadcast");
			intent.putExtra("msgContent", msgBox.content);
			intent.putExtra("viewId", msgBox.viewId);
			intent.putExtra("isPop", msgBox.isPop);
			this.sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("MessageBoxService服务onDestroy函数执行");
		if (socketHelper != null)
			socketHelper.close();
		super.onDestroy();
	}

	private static String phoneNo = null;

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("MessageBoxService服务onStart函数执行");
		if (intent != null) {
			// phoneNo is static, and the intent extra is read only while it is null, so a number
			// set by an earlier start is kept.
			if (MessageBoxService.phoneNo == null) {
				MessageBoxService.phoneNo = intent.getStringExtra("phoneNo");
			}
			// A missing value, or one shorter than 11 characters, falls back to the OwnTel
			// preference. That preference defaults to an empty string, which then blocks the start
			// below.
			if (MessageBoxService.phoneNo == null || MessageBoxService.phoneNo.length() < 11) {
				MessageBoxService.phoneNo = getOwnTel();
			}
			System.out.println("MessageBoxService收到phoneNo="
					+ MessageBoxService.phoneNo + ",getOwnTel()=" + getOwnTel());
			if (MessageBoxService.phoneNo.length() >= 11) {
				// The socket is created once per service instance, and later starts reuse it.
				if (socketHelper == null) {
					initSocket();
				}
				start();
			}
		}
	}

	public void start() {
		// The isAlive check keeps a running thread from being started again. The registration
		// command 11 is resent on every call.
		if (!socketHelper.isAlive()) {
			socketHelper.start();
		}
		socketHelper.sendMessage(JsonParser
				.getJsonString(11, phoneNo, "1"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startService(Context context, String phoneNo) {
		Intent intent = new Intent(context, MessageBoxService.class);
		intent.putExtra("phoneNo", phoneNo);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		Intent intent = new Intent(context, MessageBoxService.class);
		context.stopService(intent);
	}

	public String getOwnTel() {
		return sharedPreferences.getString(OwnTel_Key, "");
	}

}
