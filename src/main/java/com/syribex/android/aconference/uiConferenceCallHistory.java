/*
 * Shows the user's call billing history from the local database, dataStep rows at a time. onCreate
 * loads the first 10 rows. Pull-to-refresh asks DeamonThread to refresh with flag true, and
 * callHistorylistener then reloads list.size() + dataStep rows on the UI thread. "More" runs the
 * refresh with flag false on a new thread, waits one second and then reloads a larger page on the
 * UI thread whether or not the refresh worked. Each row shows the group name, the start time, the
 * billed duration parsed from g_time as hours:minutes, and the cost.
 */
package com.syribex.android.aconference;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.EnCallHistory;
import com.syribex.android.aconference.userControl.DXWTRefreshListView;

import dxwt.android.Tools.GeneralFunction;

import java.util.ArrayList;

/**
 * 用户账单界面<br>
 * 加载格式可以在callhistory_item.xml里设置
 * 
 */
public class uiConferenceCallHistory extends SuperActivity {
	private DXWTRefreshListView lvCallHistory;

	private TextView NullGroup;

	private Button btnBack = null;

	private Button btnEdit = null;
	/**
	 * Replaced as a whole by each database load; the adapter always reads this field, so
	 * notifyDataSetChanged after the assignment redraws the new rows.
	 */
	private ArrayList<EnCallHistory> list = new ArrayList<EnCallHistory>();
	/**
	 * 数据加载线程
	 */
	Thread threadGetData = null;

	/**
	 * 每次加载的数据量
	 */
	private int dataStep = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置显示XML界面
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callhistory);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		// Hidden here, and the click listener has no case for it.
		btnEdit.setVisibility(View.GONE);
		btnBack.setOnClickListener(onButtonClickListener);
		btnEdit.setOnClickListener(onButtonClickListener);

		NullGroup = (TextView) findViewById(R.id.NullGroup);
		lvCallHistory = (DXWTRefreshListView) findViewById(R.id.usalist);
		lvCallHistory.setOnRefreshListener(onRefreshListener);
		// Turns on the "more" footer that triggers onMoreRefresh.
		lvCallHistory.showMoreView(true);
		// 取加载数据，并刷新界面
		list = getDataByCount(dataStep);
		NullGroup.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		lvCallHistory.setAdapter(adapter);

	}

	/**
	 * 刷新列表界面
	 */
	Runnable runnableRefreshListView = new Runnable() {

		@Override
		public void run() {
			// 刷新界面
			adapter.notifyDataSetChanged();
			lvCallHistory.refreshComplete();

			NullGroup.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		}
	};
	/**
	 * ListView 刷新监听器
	 */
	DXWTRefreshListView.OnRefreshListener onRefreshListener = new DXWTRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// 主动加载最新账单
			System.out.println("账单界面onRefresh函数执行");
			DeamonThread.getDeamonThread().refreshCallHistoryData(
					callHistorylistener, true);

		}

		@Override
		public void onMoreRefresh() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 主动加载最新账单
					DeamonThread.getDeamonThread().refreshCallHistoryData(
							callHistorylistener, false);

					// 稍等后再刷新界面，无论加载是否成功都结束加载状态
					GeneralFunction.threadSleep(1000L);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list = getDataByCount(list.size() + dataStep);
							adapter.notifyDataSetChanged();
							lvCallHistory.refreshComplete();
						}
					});
				}
			}).start();

		}
	};
	/**
	 * 账户刷新线程监听回调界面
	 */
	DeamonThread.OnRefreshCallHistoryListener callHistorylistener = new DeamonThread.OnRefreshCallHistoryListener() {

		@Override
		public void completeRefreshCallHistory() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Pull-to-refresh completion also grows the page by dataStep rather than
					// reloading the same count.
					list = getDataByCount(list.size() + dataStep);
					adapter.notifyDataSetChanged();
					lvCallHistory.refreshComplete();
					NullGroup.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}
	};
	/**
	 * 定义按钮监听事件
	 */
	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
			}
		}
	};
	/**
	 * ListView数据填充器
	 */
	BaseAdapter adapter = new BaseAdapter() {
		private LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 得到账单数据
			EnCallHistory callHistory = list.get(position);
			// Creates the inflater on the first getView call and keeps it for later rows.
			if (inflater == null)
				inflater = LayoutInflater.from(uiConferenceCallHistory.this);
			View view = inflater.inflate(R.layout.callhistory_item, null);
			view.setBackgroundColor(Color.WHITE);
			
			// 群名
			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			txtName.setText(callHistory.g_name);
			// 开始时间
			TextView txtStartTime = (TextView) view
					.findViewById(R.id.txtStartTime);
			txtStartTime.setText(callHistory.g_startTime);
			// 会议计费时长
			TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
			// g_time must be two colon-separated integers; for example, "1:05" shows "1小时5分钟",
			// while "0:30" drops the hour part and shows "30分钟".
			String[] times = callHistory.g_time.split(":");
			int hour = Integer.parseInt(times[0]);
			int minute = Integer.parseInt(times[1]);
			if (hour == 0) {
				txtTime.setText("会议计费时长：" + minute + "分钟");
			} else {
				txtTime.setText("会议计费时长：" + hour + "小时" + minute + "分钟");
			}
			// 会议费用
			TextView txtCost= (TextView) view.findViewById(R.id.txtCost);
			// A cost that parses to zero, such as "0.00", shows "赠送"; for example, "12.5" shows
			// "通话费用：12.5元".
			if (Float.parseFloat(callHistory.g_cost)==0){
				txtCost.setText("赠送");
			}
			else {
				txtCost.setText("通话费用："+callHistory.g_cost+"元");
			}
			return view;
		}
	};

	/**
	 * 显示数据加载对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中,请稍候...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}
	/**
	 * 取账单数据
	 */
	private ArrayList<EnCallHistory> getDataByCount(int dataCount) {
		// Opens a DAO, asks it for dataCount rows, and closes it before returning the list.
		ConferenceDao db = new ConferenceDao(this);
		ArrayList<EnCallHistory> histoylist = db
				.getCallHistoryByCount(dataCount);
		db.onDestory();
		return histoylist;
	}
}
