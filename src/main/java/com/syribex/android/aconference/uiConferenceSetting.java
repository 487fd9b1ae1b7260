/*
 * Edits the stored conference call settings: whether the conference number is shown, the interval
 * between call rounds and the number of recalls. Each change is written to ConfigOperation
 * straight away, so there is no separate save step. Every option pairs a label array with a value
 * array of the same length, and the two are matched by index both for the current label and for
 * the value saved from a dialog choice. A row is disabled while its choice dialog is open and is
 * enabled again when the window gets focus back.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;

public class uiConferenceSetting extends SuperActivity {
	private ImageView checkBoxIfShow; // 这个图像按钮相当于一个勾选框
	private TableRow tabInterval; // 会议时间间隔
	private TableRow tabTimes; // 呼叫次数
	private TextView txtInterval;
	private TextView txtTimes;
	private Button btnRecover; // 恢复默认值的按钮;
	private Button btnBack; // 返回上一层菜单
	private TableRow tabline1;
	private TableRow tabline2;
	private TableRow trIfShow; // 是否显示会议号这一行

	/**
	 * IntervalStr and IntervalStr_value are parallel: entry i of one labels or stores entry i of
	 * the other. TimeStr and TimeStr_value follow the same rule.
	 */
	String[] IntervalStr = null; // 用于选择对话框显示
	String[] IntervalStr_value = null;

	String[] TimeStr = null; // 用于选择对话框显示
	String[] TimeStr_value = null;

	TableRow txtButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		checkBoxIfShow = (ImageView) this.findViewById(R.id.checkBoxIfShow);
		tabInterval = (TableRow) this.findViewById(R.id.tabInterval);
		tabTimes = (TableRow) this.findViewById(R.id.tabTimes);
		txtInterval = (TextView) this.findViewById(R.id.txtInterval);
		txtTimes = (TextView) this.findViewById(R.id.txtTimes);
		btnRecover = (Button) this.findViewById(R.id.btnRecover);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		tabline1 = (TableRow) this.findViewById(R.id.tabline1);
		tabline2 = (TableRow) this.findViewById(R.id.tabline2);
		trIfShow = (TableRow) this.findViewById(R.id.trIfShow);

		checkBoxIfShow.setOnClickListener(btnListener);
		trIfShow.setOnClickListener(btnListener);
		tabInterval.setOnClickListener(btnListener);
		tabTimes.setOnClickListener(btnListener);
		btnRecover.setOnClickListener(btnListener);
		btnBack.setOnClickListener(btnListener);

		checkIfShowButton(ConfigOperation.getDisplayConferenceNum());

		// xml文件已实现轮循叫会时间间隔的具体内容
		int Interval = ConfigOperation.getConferenceInterval(); // 获取轮循叫会时间间隔
		IntervalStr = this.getResources().getStringArray(R.array.strSelectMinutes);
		IntervalStr_value = this.getResources().getStringArray(R.array.strSelectMinutes_value);

		// Finds the label whose value string equals the stored number. If none matches,
		// txtInterval keeps the text from the layout.
		for (int i = 0; i < IntervalStr_value.length; i++) {
			if (IntervalStr_value[i].equals(String.valueOf(Interval))) {
				txtInterval.setText(IntervalStr[i]);
				break;
			}
		}

		// xml文件已实现最大呼叫次数的具体内容
		int Time = ConfigOperation.getConferenceReCallTime();
		TimeStr = this.getResources().getStringArray(R.array.strSelectTimes);
		TimeStr_value = this.getResources().getStringArray(R.array.strSelectTimes_value);
		for (int i = 0; i < TimeStr_value.length; i++) {
			if (TimeStr_value[i].equals(String.valueOf(Time))) {
				txtTimes.setText(TimeStr[i]);
				break;
			}
		}

	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = null;
			switch (v.getId()) {
			case R.id.checkBoxIfShow:
			case R.id.trIfShow:
				// Flips the stored flag and saves it again through checkIfShowButton, which also
				// updates the image.
				checkIfShowButton(!ConfigOperation.getDisplayConferenceNum());
				break;
			case R.id.tabInterval: /* 选择轮询间隔的具体数值 */
				txtButton = (TableRow) v;
				// Disabling the tapped row stops a second tap from opening another dialog until
				// onWindowFocusChanged enables it again.
				txtButton.setEnabled(false);
				builder = new AlertDialog.Builder(uiConferenceSetting.this);
				// No item is preselected (-1). Picking an item shows its label and stores its
				// parallel value parsed as an int.
				builder.setSingleChoiceItems(IntervalStr, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								txtInterval.setText(IntervalStr[which].substring(0,
										IntervalStr[which].length()));
								ConfigOperation.setConferenceInterval(Integer
										.parseInt(IntervalStr_value[which]));
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
				break;
			case R.id.tabTimes: /* 选择轮询次数*/
				txtButton = (TableRow) v;
				txtButton.setEnabled(false);
				builder = new AlertDialog.Builder(uiConferenceSetting.this);
				builder.setSingleChoiceItems(TimeStr, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								txtTimes.setText(TimeStr[which].substring(0,
										TimeStr[which].length()));
								ConfigOperation.setConferenceReCallTime(Integer
										.parseInt(TimeStr_value[which]));
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
				break;

			case R.id.btnRecover: /* 恢复出厂默认设置 */
				// The labels come by position, so entry 2 of each label array must match the
				// values stored here for the screen to agree with what was saved.
				txtInterval.setText(IntervalStr[2]);
				ConfigOperation.setConferenceInterval(60);

				txtTimes.setText(TimeStr[2]);
				ConfigOperation.setConferenceReCallTime(0);

				checkIfShowButton(false);
				break;
			/* 返回， 关闭当前界面 */
			case R.id.btnBack:
				finish();
				break;
			}
		}
	};

	/**
	 * 窗口重新获得焦点（选择对话框关闭）时，将被禁用的设置行恢复为可单击
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && txtButton != null) {
			txtButton.setEnabled(true);
		}
	}

	/**
	 * Both the image and the stored setting follow the given flag, so every caller changes both at
	 * once.
	 */
	private void checkIfShowButton(boolean bl) {
		checkBoxIfShow.setImageResource(bl ? R.drawable.btn_check_on_selected
				: R.drawable.btn_check_off_disable);
		ConfigOperation.setDisplayConferenceNum(bl);
	}

}
