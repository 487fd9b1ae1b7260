/*
 * Splash screen that reads SIM info through acApplication and, when a SIM code is present, opens
 * uiTabMain after one second. Without one it records the no-SIM state and shows a dialog whose
 * only button closes the screen. A second task, checkFee, is posted for twenty seconds later and
 * can warn about a low balance on whatever activity is current by then.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.acApplication;

public class uiConferenceLoad extends SuperActivity {
	/**
	 * 处理所有的延时任务
	 */
	private Handler handler = new Handler();
	/**
	 * 总延时任务值
	 */
	private final int allDelay = 1000;
	
	@Override
	protected void onStop() {
		// Calling finish in onStop means the splash never comes back once hidden, nor opens the
		// main screen later.
		super.onStop();
		handler.removeCallbacks(showMain);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		acApplication.setSimInfo();
		loadingAnimation();
		// An empty SIM_CODE after setSimInfo is taken to mean there is no SIM card.
		if (ConferenceConstant.SIM_CODE.length() > 0) {
			handler.postDelayed(showMain, allDelay);
			// Only showMain is removed in onStop, so this task still fires after the splash has
			// finished.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkFee();
				}

			}, 20000);
		} else {
			ConfigOperation.setSimStatus(ConfigOperation.No_SimCard);
			ConfigOperation.setSimCard("");
			new AlertDialog.Builder(this).setTitle(R.string.strNotifyMsg).setMessage("无SIM卡,无法使用本软件")
					.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		}

	}

	/**
	 * 加载动画效果
	 */
	private void loadingAnimation() {

	}

	/**
	 * Empty body, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	private Runnable showMain = new Runnable() {
		@Override
		public void run() {
				Intent intent = new Intent();
				intent.setClass(uiConferenceLoad.this, uiTabMain.class);
				intent.putExtra("updateTip", true);
				startActivity(intent);
				finish();

		}
	};
	private void checkFee() {
		// Needs an own number of at least 11 characters. Minutes left are the stored duration plus
		// the balance divided by 0.2, truncated: a duration of 30 and a balance of 1.0 give about
		// 30 + 5 = 35, which is below 50 and not 0, so the dialog appears. A result of 0 shows
		// nothing.
		if(ConfigOperation.getOwnTel().length()>=11){
			Float fee = Float.parseFloat(ConfigOperation.getusersurplus());
			int maxMins = (int) (Integer.parseInt(ConfigOperation.getDuration()) + (fee/0.2));
			if (maxMins < 50 && maxMins != 0){
				// Built on ConferenceConstant.CurrentActivity rather than this activity, which has
				// already been finished by the time this runs.
				AlertDialog builder = new AlertDialog.Builder(ConferenceConstant.CurrentActivity)
					 .setTitle("提示")
					 .setMessage("为了保障您成功召开电话会议，请尽快向账户充值，也可以通过推荐好友来获取通话时长的奖励。")
					 .setPositiveButton("取消", null)
					 .setNeutralButton("推荐", new DialogInterface.OnClickListener(){
						 @Override
						 public void onClick(DialogInterface dialog, int whichButton){
							 Intent intent = new Intent();
								ConferenceConstant.newConference = new EnConferenceGroup();
								intent.setClass(ConferenceConstant.CurrentActivity, uiMessageInvitation.class);
								startActivity(intent);
						 }
					 })
					 .setNegativeButton("充值", new DialogInterface.OnClickListener(){
						 @Override
						 public void onClick(DialogInterface dialog, int whichButton){
							 dialog.dismiss();
							 Intent intent = new Intent();
							 intent.setClass(ConferenceConstant.CurrentActivity,uiMobileCardRecharge.class);
							 startActivity(intent);
						 }
					 })
					 .create();
				builder.show();
			}
		}
	}
}
