/*
 * A screen for setting a new conference's start date, start time and repeat rule, which writes
 * each choice straight into the shared ConferenceConstant.newConference. init fills the labels
 * from the stored start time and repeat data. The date and time pickers edit the local calendar
 * and store it back as a string. Repeat is weekly (type 2, day numbers joined by "、"), monthly
 * (type 1, a day of month) or none (type 0). Leaving by the back button or the back key returns
 * the calendar in the result intent.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syribex.android.aconference.entity.ConferenceConstant;

import dxwt.android.Tools.Tools;

import java.util.Calendar;

public class uiApplyConferenceInfo extends SuperActivity {
	private TableRow tabChoiceDate = null, tabChoiceTime = null;
	private TextView txtChoiceDate = null, txtChoiceTime = null;
	private TableRow tabReConfeWeek = null, tabReConfeDate = null;
	private TextView txtReConfeWeek = null, txtReConfeDate = null, txtTile = null;
	private TableRow tabTerminalConfe = null; //周期会议
	private View theLine1 = null, theLine2 = null;
	private Button btnBack = null;
	private ImageView imgTerminalSign = null;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Index 0 is the every-day row and indices 1 to 7 are the weekdays, with 7 for Sunday; the
	 * week dialog reads and updates this array directly.
	 */
	boolean[] item = new boolean[8]; //重复周期中星期的选项
	AlertDialog dd = null;
	/**
	 * Zero-based row of the monthly day list; -1 leaves no row checked when the dialog opens.
	 */
	private int repeatConfeByDatePosition = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_conference_info);

		tabChoiceDate = (TableRow)findViewById(R.id.tabChoiceDate);
		tabChoiceTime = (TableRow)findViewById(R.id.tabChoiceTime);
		txtChoiceDate = (TextView)findViewById(R.id.txtChoiceDate);
		txtChoiceTime = (TextView)findViewById(R.id.txtChoiceTime);

		txtTile = (TextView)findViewById(R.id.txtNewTitle);
		btnBack = (Button)findViewById(R.id.btnBack);

		tabReConfeWeek = (TableRow)findViewById(R.id.tabReConfeWeek);
		tabReConfeDate = (TableRow)findViewById(R.id.tabReConfeDate);
		txtReConfeDate = (TextView)findViewById(R.id.txtReConfeDate);
		txtReConfeWeek = (TextView)findViewById(R.id.txtReConfeWeek);
		tabTerminalConfe = (TableRow)findViewById(R.id.tabTerminalConfe);
		theLine1 = (View) findViewById(R.id.theLine1);
		theLine2 = (View) findViewById(R.id.theLine2);
		imgTerminalSign = (ImageView) findViewById(R.id.imgTerminalSign);


		btnBack.setOnClickListener(clickListener);
		tabChoiceDate.setOnClickListener(clickListener);
		tabChoiceTime.setOnClickListener(clickListener);
		tabReConfeDate.setOnClickListener(clickListener);
		tabReConfeWeek.setOnClickListener(clickListener);
		tabTerminalConfe.setOnClickListener(clickListener);

		init();
	}

	private void init() {
		if (getIntent().getIntExtra("appoint", 0) == 2) { 	//是否查询预约
			txtTile.setText("预约查询");
			txtTile.setTextAppearance(this, R.id.txtNewTitle);
		}

		if (ConferenceConstant.newConference.g_appointType != 0) {
			setTerminalConfeLayoutStatus(View.VISIBLE);
			imgTerminalSign.setImageResource(R.drawable.apply_repeat1);
		}

		// The pickers later open at this parsed start time and edit it; Calendar.MONTH is
		// zero-based, so the date label adds one.
		calendar.setTime(Tools.stringToDate(ConferenceConstant.newConference.getG_cTime()));

		// 显示时间
		txtChoiceDate.setText(String.format("%d年%02d月%02d日     %s",
				 calendar.get(Calendar.YEAR),
				(calendar.get(Calendar.MONTH) + 1),
				 calendar.get(Calendar.DAY_OF_MONTH),
				Tools.getWeekString(calendar)));
		txtChoiceTime.setText(String.format("%02d:%02d",
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE)));

		// 显示重复周期时间
		String week = ConferenceConstant.newConference.getG_appintDate();
		if (TextUtils.isEmpty(week)) {
			return;
		}

		if (ConferenceConstant.newConference.g_appointType == 2) { //每周
			// Example: a stored "1、3、5" splits into three entries and checks item[1], item[3] and
			// item[5]; seven entries also check item[0]. Each entry must parse to an index from 0
			// to 7.
			String[] w = week.split("、");
			if (w.length == 7) {
				item[0] = true;
			}

			if (w.length > 0) {
				for (int i = 0; i < w.length; i++) {
					item[Integer.parseInt(w[i])] = true;
				}
			} else {
				txtReConfeWeek.setText("");//0 不重复
				return;
			}

			for (boolean a : item) {
				if(! a) {	//中间有FALSE
					// Each digit appears at most once, so replaceFirst is enough: "1、3、5" becomes
					// "一 三 五".
					week = week.replaceFirst("7", "日").replaceAll("、", " ")
						.replaceFirst("1", "一").replaceFirst("2", "二")
						.replaceFirst("3", "三").replaceFirst("4", "四")
						.replaceFirst("5", "五").replaceFirst("6", "六");
					// Thirteen characters is seven day names with six spaces between them.
					if (week.length() == 13) {
						txtReConfeWeek.setText("每天重复"); //每天重复
					} else {
						txtReConfeWeek.setText("每周 " + week + " 重复");
					}
					return;
				}
			}
			txtReConfeWeek.setText("每天" + "重复"); //每天重复
		} else if (ConferenceConstant.newConference.g_appointType == 1) { //每月指定日期
			// Type 1 stores a day of month as text. A value of -1 means no repeat. Type 0 (no
			// repeat) may keep an older weekly or monthly string, which is not shown.
			int date = Integer.valueOf(week);
			if (date != -1) { // -1不重复
				// A stored "15" gives position 14, which preselects that row in the monthly
				// dialog.
				repeatConfeByDatePosition = date - 1;
				txtReConfeDate.setText("每月" + date + "号");
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			DatePickerDialog datePicker;
			TimePickerDialog  timePicker;
			switch (v.getId()) {
				case R.id.btnBack:
					returnInfo();
					break;
				case R.id.tabChoiceDate:
					datePicker = new DatePickerDialog(
							uiApplyConferenceInfo.this,
							new DatePickerDialog.OnDateSetListener(){
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									// Only the year, month and day change here, so the chosen hour
									// and minute are kept; the result is written back at once.
									calendar.set(year, monthOfYear, dayOfMonth);
									txtChoiceDate.setText(String.format("%d年%02d月%02d日     %s",
										year,
										monthOfYear + 1,
										dayOfMonth,
										Tools.getWeekString(calendar)));
									ConferenceConstant.newConference.setG_cTime(Tools.dateToString(calendar.getTime()));
								}}, calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH),
									calendar.get(Calendar.DAY_OF_MONTH));
					datePicker.show();
					break;
				case R.id.tabChoiceTime:
					// Opens in 24-hour mode at the calendar's current hour and minute; setting a
					// time keeps the date part.
					timePicker = new TimePickerDialog(
							uiApplyConferenceInfo.this,
							new TimePickerDialog.OnTimeSetListener(){
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									txtChoiceTime.setText(String.format("%02d:%02d", hourOfDay, minute));
									ConferenceConstant.newConference.setG_cTime(Tools.dateToString(calendar.getTime()));
								}}, calendar.get(Calendar.HOUR_OF_DAY),
										calendar.get(Calendar.MINUTE),
										true );
					timePicker.show();
					break;
				case R.id.tabTerminalConfe:
					// The visibility of theLine1 records whether the repeat rows are open. Closing
					// them sets type 0 but keeps the stored repeat string and the item array.
					if (theLine1.getVisibility() == View.GONE) {
						setTerminalConfeLayoutStatus(View.VISIBLE);
						imgTerminalSign.setImageResource(R.drawable.apply_repeat1);
					} else {
						setTerminalConfeLayoutStatus(View.GONE);
						imgTerminalSign.setImageResource(R.drawable.apply_repeat2);

						ConferenceConstant.newConference.setG_appointType(0);
					}
					break;
				case R.id.tabReConfeWeek:
					choiceWeek();
					break;
				case R.id.tabReConfeDate:
					new AlertDialog.Builder(uiApplyConferenceInfo.this)
					.setIcon(R.drawable.apply_repeat1)
					.setTitle("选择日期")
					.setSingleChoiceItems(R.array.apply_reConfe_date,
							repeatConfeByDatePosition,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Rows are zero-based, so row 0 is day 1.
									int date = whichButton + 1;
									repeatConfeByDatePosition = whichButton;
									ConferenceConstant.newConference.setG_appintDate(String.valueOf(date));
									txtReConfeDate.setText("每月" + date + "号");
									ConferenceConstant.newConference.setG_appointType(1);
									txtReConfeWeek.setText(""); //删除每周的重复项

									// A monthly day replaces weekly repeat, so the weekday checks
									// are cleared and the week dialog next opens with nothing
									// checked.
									for (int i = 0; i < item.length; i++) { //把星期数组置FALSE
										item[i] = false;
									}

									dialog.dismiss();
								}
							}).show();
					break;
			}
		}
	};

	private void setTerminalConfeLayoutStatus(int value) {
		tabReConfeDate.setVisibility(value);
		tabReConfeWeek.setVisibility(value);

		theLine1.setVisibility(value);
		theLine2.setVisibility(value);
	}

	private void choiceWeek() {
		new AlertDialog.Builder(uiApplyConferenceInfo.this)
			.setIcon(R.drawable.apply_repeat1)
			.setTitle("选择星期")
			.setMultiChoiceItems(R.array.apply_reConfe_week,
					item, 
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
							// Row 0 checks or clears all seven days; setItemChecked keeps the
							// visible list in step with item.
							if (whichButton == 0) { // 每天
								if (isChecked) {
									for (int i = 1; i < item.length; i++) {
										item[i] = true;
										((AlertDialog)dialog).getListView().setItemChecked(i, isChecked);
									}
								} else {
									for (int i = 1; i < item.length; i++) {
										item[i] = false;
										((AlertDialog)dialog).getListView().setItemChecked(i, isChecked);		//不会调用listener
									}
								}
							} else {
								// Clearing any single day also clears every-day. Checking all
								// seven days one by one leaves item[0] false, so the label then
								// lists all seven days.
								item[whichButton] = isChecked;
								if (! isChecked) {
									item[0] = false;
									((AlertDialog)dialog).getListView().setItemChecked(0, isChecked);		//不会调用listener
								}
							}
						}
					})
			.setPositiveButton(R.string.strSure, 
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichButton) {
							// Confirming switches to weekly repeat and clears the monthly label,
							// unless no day turns out to be checked.
							ConferenceConstant.newConference.setG_appointType(2);

							txtReConfeDate.setText(""); // 删除每月日期重复
							StringBuffer date = new StringBuffer();
							for (int i = 1; i < item.length; i++) {
								if (item[i]) {
									// Checked days 1, 3 and 5 build "1、3、5、"; the trailing
									// separator is dropped below.
									date.append(i + "、");
								}
							}

							if (date.length() > 0) {
								date.deleteCharAt(date.length() - 1);
								ConferenceConstant.newConference.setG_appintDate(date.toString());
							} else {
								// With no day checked, the rule falls back to type 0 and the
								// previously stored repeat string stays as it was.
								txtReConfeWeek.setText("不重复");
								ConferenceConstant.newConference.setG_appointType(0);
								return;
							}

							// item[0] is true only when every-day was checked, which also checks
							// all seven days, so any false entry leads to a weekly label.
							for (boolean a : item) {
								if(! a) {	//中间有FALSE
									String week = date.toString().replaceFirst("7", "日").replaceAll("、", " ")
															.replaceFirst("1", "一").replaceFirst("2", "二")
															.replaceFirst("3", "三").replaceFirst("4", "四")
															.replaceFirst("5", "五").replaceFirst("6", "六");
									txtReConfeWeek.setText("每周 " + week + " 重复");
									return;
								}
							}
							txtReConfeWeek.setText("每天" + "重复"); //每天重复
						}
					})
			.show();
	}

	//返回切换时间数据
	private void returnInfo(){
		Intent intent = getIntent();
		// Calendar is Serializable, so the whole object travels as the "DateTime" extra with
		// result code 1.
		intent.putExtra("DateTime", calendar);		
		setResult(1, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also returns the chosen time before the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			returnInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
 
}
