/*
 * Shows the "more" menu and opens the screen chosen from it: account settings, conference call
 * settings or contact backup. One shared click listener serves the three rows and the back button.
 * Only account settings is started for a result. When it reports success, this screen passes
 * RESULT_OK back to its own caller and closes as well.
 */
package com.syribex.android.aconference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

/**
 * 更多界面
 * 根据点击触发对应操作：账号设置、会议呼叫设置、联系人备份恢复
 */
public class uiConferenceMore extends SuperActivity {
	private TableRow tabAccountSetting; //设置界面
	private TableRow tabConferenceSetting;//会议呼叫设置界面
	private TableRow tabConferenceBackup;//备份恢复界面
	private Button btnBack;
	/**
	 * A new Intent is built on every click but only used for the three rows; clicks on other
	 * views, including the back button, leave it unused.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.more_back:
				finish();
				break;
			case R.id.tabAccountSetting:  //进入账号设置界面
				intent.setClass(uiConferenceMore.this,
						uiConferenceAccountSetting.class);
				// Request code 0 is the only launch from here that reports back, so
				// onActivityResult below only ever sees results from account settings.
				startActivityForResult(intent, 0);
				break;
			case R.id.tabConferenceSetting: //进入会议呼叫设置界面
				intent.setClass(uiConferenceMore.this, uiConferenceSetting.class);
				startActivity(intent);
				break;
				
			case R.id.tabConferenceBackup: //点击进入备份界面，用于对联系人进行备份恢复相关操作
				intent.setClass(uiConferenceMore.this, uiContactBackup.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 创建更多列表，初始化更多选项点击控件监听事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		tabAccountSetting = (TableRow) findViewById(R.id.tabAccountSetting);
		tabConferenceSetting = (TableRow) findViewById(R.id.tabConferenceSetting);
		tabConferenceBackup = (TableRow) findViewById(R.id.tabConferenceBackup);
		btnBack=(Button)findViewById(R.id.more_back);
		
		tabAccountSetting.setOnClickListener(btnListener);
		tabConferenceSetting.setOnClickListener(btnListener);
		tabConferenceBackup.setOnClickListener(btnListener);
		btnBack.setOnClickListener(btnListener);
	}

	/**
	 * 账号设置界面返回成功结果时，将结果传给上一界面并关闭本界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
		// The request code is not checked, and any result other than RESULT_OK keeps this menu
		// open, so the user lands back on it.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
