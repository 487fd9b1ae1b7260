/*
 * Shows the stored conference groups from ConferenceDao in a list driven by
 * ConferenceGroupAdapter, opens the new-conference and detail screens, and supports single and
 * batch deletion. Batch mode starts from the options menu and shows the delete bar in layout. It
 * is tracked by the adapter's public allRightbtnshow, selectAll and bufferGroups fields, which
 * this activity reads and resets, and backInsatance leaves the mode. The adapter is rebuilt on
 * each restart, and onResume then attaches the remove and click listeners to the current adapter.
 */
package com.syribex.android.aconference;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.acApplication;

import java.util.List;

/**
 * 
 * 首页会议记录界面
 */
public class uiConferenceMain3 extends SuperActivity {
	/**
	 * The delete bar; its visibility tells onKeyDown whether batch mode is active.
	 */
	LinearLayout layout = null;
	/**
	 * 历史会议列表容器
	 */
	ListView lvConfeGroupList;
	/**
	 * 会议记录列表的适配器
	 */
	ConferenceGroupAdapter conferenceGroupAdapter;
	/**
	 * 存储所有会议记录的list
	 */
	public List<EnConferenceGroup> confeGroupList = null;
	private Intent intent;

	// 控件
	Button btnNew = null; // 右上角的新的会议
	Button btnBack = null; // 左上角的返回
	private TextView NullGroup;
	Button chooseButton = null;// 全选删除
	Button deletebatchButton = null;
	// 主界面上所有按钮的监听器
	private final View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击返回按钮
			case R.id.btnBack:
				finish(); // 关闭该activity
				break;
			case R.id.btnNew:// 点击创建新的会议
				ConferenceConstant.newConference = new EnConferenceGroup();
				intent = new Intent();
				intent.setClass(uiConferenceMain3.this, uiConferenceNew.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.deletebatch:
				// Acts only in batch mode. Each group in bufferGroups is deleted from the
				// database, the mode is reset, and the same groups are removed from the adapter's
				// list. The empty check reads this activity's confeGroupList.
				if (conferenceGroupAdapter.allRightbtnshow) {
					ConferenceDao service = new ConferenceDao(uiConferenceMain3.this);
					for (EnConferenceGroup group : conferenceGroupAdapter.bufferGroups) {
						service.deleteConferenceGroup(group.getG_id().intValue());
					}
					service.onDestory();
					backInsatance();
					conferenceGroupAdapter.confeGroupList.removeAll(conferenceGroupAdapter.bufferGroups);
					if (confeGroupList.size() <= 0) {
						NullGroup.setVisibility(View.VISIBLE);
					}
				}
				conferenceGroupAdapter.notifyDataSetChanged();
				break;
			case R.id.deleteAll:
				// Toggles select-all from the current selectAll: delete is enabled when it was
				// false, and showRightbtn gets its inverse as the second argument. The label reads
				// selectAll again after showRightbtn, so it reflects the state the adapter leaves.
				deletebatchButton.setEnabled(!conferenceGroupAdapter.selectAll);
				conferenceGroupAdapter.showRightbtn(true, conferenceGroupAdapter.selectAll ? false
						: true);
				chooseButton.setText(conferenceGroupAdapter.selectAll ? "取消" : "全选");
				break;
			default:
				break;
			}
		}
	
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		// 删除提示键初始化布局
		layout = (LinearLayout) findViewById(R.id.deletlayout);

		// 初始化控件
		btnNew = (Button) findViewById(R.id.btnNew); // 新的会 议
		btnNew.setOnClickListener(btnListener);
		btnBack = (Button) findViewById(R.id.btnBack); // 点击返回
		btnBack.setOnClickListener(btnListener);

		deletebatchButton = (Button) findViewById(R.id.deletebatch);
		deletebatchButton.setOnClickListener(btnListener);
		chooseButton = (Button) findViewById(R.id.deleteAll);
		chooseButton.setOnClickListener(btnListener);
		// 初始化历史会议列表
		lvConfeGroupList = (ListView) findViewById(R.id.lvConferenceHistory);
		NullGroup = (TextView) findViewById(R.id.NullGroup);
		// 显示历史会议列表
		showConfeGroupList();
		// 监听ListView触摸事件，按下时隐藏右侧按钮
		lvConfeGroupList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any press first hides the adapter's right-side button; returning false lets the
				// list still handle clicks and scrolling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					conferenceGroupAdapter.hideRightButton();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		System.out.println("进入菜单栏");
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainbroser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("进入菜单选项");
		switch (item.getItemId()) {
		// The menu item shares the deletebatch id. It fills the adapter's selection through
		// addAllGroup, shows the delete bar, sets the select-all label and disables delete until
		// showDelete reports a selection.
		case R.id.deletebatch:
			conferenceGroupAdapter.addAllGroup();
			conferenceGroupAdapter.showRightbtn(true, false);
			layout.setVisibility(View.VISIBLE);
			chooseButton.setText("全选");
			deletebatchButton.setEnabled(false);
			break;
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A new adapter replaces the old one here; onResume runs after onRestart, so the listeners
		// set there are attached to the new adapter.
		this.showConfeGroupList();
		conferenceGroupAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (confeGroupList.size() <= 0) {
			NullGroup.setVisibility(View.VISIBLE);
			btnNew.setVisibility(View.VISIBLE);
		} else {
			NullGroup.setVisibility(View.GONE);
		}
		// 删除按钮事件
		conferenceGroupAdapter.setOnItemRemoveListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single removal is ignored in batch mode; otherwise the group is deleted by the
				// row id passed in, and the empty check reads confeGroupList.
				if (!conferenceGroupAdapter.allRightbtnshow) {
					ConferenceDao service = new ConferenceDao(uiConferenceMain3.this);
					service.deleteConferenceGroup((int) id);
					service.onDestory();

					if (confeGroupList.size() <= 0)
						NullGroup.setVisibility(View.VISIBLE);
				}
			}
		});
		// 点击进入会议详情
		conferenceGroupAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the chosen group through the static uiConferenceDetail2.intentConference,
				// filled with its people from the database, before starting the detail screen.
				if (!conferenceGroupAdapter.allRightbtnshow) {
					view.setBackgroundColor(Color.YELLOW);
					uiConferenceDetail2.intentConference = confeGroupList.get(position);
					ConferenceDao serviseConferenceDao = new ConferenceDao(acApplication.getInstance()
							.getApplicationContext());
			
					uiConferenceDetail2.intentConference.setPersonList(serviseConferenceDao
							.findAllPersonByGroup(uiConferenceDetail2.intentConference.getG_id()));
					
					serviseConferenceDao.onDestory();
					Intent toDetailIntent = new Intent();
					toDetailIntent.setClass(uiConferenceMain3.this, uiConferenceDetail2.class);
					startActivity(toDetailIntent);
				}
			}
		});
	}

	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		System.out.println("退出菜单键");
	}
	

	/**
	 * 显示历史会议列表
	 */
	private void showConfeGroupList() {
		ConferenceDao service = new ConferenceDao(this);
		confeGroupList = service.findAllGroup();
		service.onDestory();
		// 填充会议记录
		conferenceGroupAdapter = new ConferenceGroupAdapter(this, confeGroupList, deleteButtonListener);
		lvConfeGroupList.setAdapter(conferenceGroupAdapter);
	}
	
	ConferenceGroupAdapter.onDeleteButtonListener deleteButtonListener = new ConferenceGroupAdapter.onDeleteButtonListener() {
		@Override
		public void showDelete(List<EnConferenceGroup> groups) {
			System.out.println("选中人数：" + groups.size());
			chooseButton.setText(groups.size() == conferenceGroupAdapter.getCount() ? "取消" : "全选");
			conferenceGroupAdapter.selectAll = groups.size() == conferenceGroupAdapter.getCount();
			deletebatchButton.setEnabled(groups.size() == 0 ? false : true);
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen only outside batch mode; inside it, back just leaves the mode.
		// The method returns false for every key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (layout.getVisibility() == View.GONE) {
				finish();
			} else {
				backInsatance();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When the adapter class's static allLeftBtnShow flag is set, leaving the screen clears
		// that state and shows the new button again.
		if (ConferenceGroupAdapter.allLeftBtnShow) {
			btnNew.setVisibility(View.VISIBLE);
			conferenceGroupAdapter.updateAllLeft(false);
		}
	}
	
	/**
	 * Leaves batch mode: hides the bar, clears allRightbtnshow and selectAll, and redraws the
	 * list; bufferGroups is not changed here.
	 */
	private void backInsatance(){
		layout.setVisibility(View.GONE);
		conferenceGroupAdapter.allRightbtnshow = false;
		conferenceGroupAdapter.selectAll = false;
		conferenceGroupAdapter.notifyDataSetChanged();
	}
}
