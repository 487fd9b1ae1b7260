/*
 * Lists the stored appointment groups, read from the local database and sorted by creation time
 * with the oldest first. onCreate reads the database synchronously, shows loading dialog 0 if
 * nothing is stored, binds the adapter and asks DeamonThread to fetch fresh data. When that fetch
 * finishes, listener reloads from the database on the UI thread, removes the dialog and refreshes
 * the list. Pull-to-refresh, the refresh button and "more" all trigger the same fetch. Tapping a
 * row puts that group in ConferenceConstant.newConference and opens AppointDetail for a result;
 * when the detail screen returns, the list is reloaded.
 */
package com.syribex.android.aconference;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.userControl.DXWTRefreshListView;

import dxwt.android.Tools.Tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 预约信息界面
 * @ClassName uiConferenceAppointSearch
 */
public class uiConferenceAppointSearch extends SuperActivity {
	//ListView 的实例 
	DXWTRefreshListView listView = null;
	//全部预约的数据
	public static List<EnConferenceGroup> groupList;
	//选中的预约组id
	static String idString;
	
	/**
	 * Reads the static groupList on each call, so replacing that list and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	AppointAdapte adapter = null;
	
	//返回按钮
	Button btnBack = null;
	
	//刷新按钮
	Button btnRefresh = null;
	
	private TextView NullGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointsearch);
		btnBack= (Button)findViewById(R.id.btnBack);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		listView = (DXWTRefreshListView)findViewById(R.id.listappoint);
		
		listView.setOnItemClickListener(itemClickListener);
		//设置刷新监听
		listView.setOnRefreshListener(onRefreshListener);
		//此界面不需要显示“更多”按钮
		listView.showMoreView(false);
		
		NullGroup = (TextView)findViewById(R.id.NullGroup);
		getAppointData();
		// With nothing stored yet, the loading dialog stays up until the first fetch completes and
		// listener removes it.
		if(groupList.size()==0){
			showDialog(0);
		}
		NullGroup.setVisibility(groupList.size()==0?View.VISIBLE:View.GONE);
		adapter = new AppointAdapte();
		listView.setAdapter(adapter);
		
		btnBack.setOnClickListener(buttonClickListener);
		btnRefresh.setOnClickListener(buttonClickListener);
		
		//主动加载最新预约数据
		DeamonThread.getDeamonThread().refreshAppointData(listener );
	}
	
	/**
	 * Wrapped in runOnUiThread so the list, dialog and views are touched on the UI thread
	 * whichever thread DeamonThread calls back on.
	 */
	DeamonThread.OnRefreshAppointDataListener listener = new DeamonThread.OnRefreshAppointDataListener() {
		
		@Override
		public void completeRefreshAppointData() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getAppointData();
					//关闭“加载数据”的对话框
					removeDialog(0);
					//刷新界面
					runnableRefreshListView.run();
				}
			});
		}
	};
	//取全部预约数据
	private void getAppointData() {
		// Opens a DAO for a single read and closes it straight after via onDestory.
		ConferenceDao db = new ConferenceDao(this);
		
		groupList = db.getAppointGroup();
		db.onDestory();
		//按修改时间排序
		Collections.sort(groupList, new GroupSort());
	}
	
	Runnable runnableRefreshListView = new Runnable() {
		
		@Override
		public void run() {
			NullGroup.setVisibility(groupList.size()==0?View.VISIBLE:View.GONE);
			adapter.notifyDataSetChanged();
			// Ends the pull-to-refresh state of the list view.
			listView.refreshComplete();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("返回到预约查询界面，刷新界面数据");
		
		//重绘界面
		getAppointData();
		// Runs for any request code and result code, including a cancelled detail screen, so the
		// list always reflects what is stored.
		runOnUiThread(runnableRefreshListView );
	}
	
	private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores the click while listView.isMoved is set, so a drag that ends on a row does
			// not open it.
			if(!listView.isMoved){
				//点击了预约组查看，修改此预约
				ConferenceConstant.newConference = (EnConferenceGroup)listView.getItemAtPosition(position);
				Intent intent = new Intent(uiConferenceAppointSearch.this,AppointDetail.class);
				//try to change edit info
				intent.putExtra("key", 1);
				// Request code 2 does not matter here, because onActivityResult does not check it.
				startActivityForResult(intent,2);
			}
		}
		

	};
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnBack:
				//返回
				finish();
				break;
			case R.id.btnRefresh:
				addMoreData();
				break;
			}
			
			
		}
	};
	
	
	DXWTRefreshListView.OnRefreshListener onRefreshListener = new DXWTRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			//主动加载最新预约数据
			DeamonThread.getDeamonThread().refreshAppointData(listener );
		}

		@Override
		public void onMoreRefresh() {
			//加载更多数据
			addMoreData();
		}
	};


	/**
	 * 用LayoutInflater得到view，然后再getView()中返回view。
	 */
class AppointAdapte extends BaseAdapter {
		
		LayoutInflater inflater = null;
		
		public AppointAdapte() {
			inflater = LayoutInflater.from(uiConferenceAppointSearch.this);
		}
		@Override
		public int getCount() {
			// Returns 0 while groupList is still null.
			return uiConferenceAppointSearch.groupList==null? 0:groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// 用LayoutInflater得到view，然后再返回view
			View view = inflater.inflate(R.layout.appsearch, null);
			EnConferenceGroup group = groupList.get(position);
			TextView txtNumber = (TextView) view
					.findViewById(R.id.txtPersonNumber);

			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
			txtName.setText(group.getG_name());
			// cTime is parsed with seconds and shown without them, down to the minute.
			txtTime.setText(Tools.dateToString(Tools.stringToDate(group
					.getG_cTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));
			// For example, a person count of 5 is shown as "(5人)".
			txtNumber.setText(String.format("(%d人)", group.getG_personCount()));
			return view;
		}
	}
	//对群组中按修改时间排序
	public class GroupSort implements Comparator<EnConferenceGroup> {
		@Override
		public int compare(EnConferenceGroup object1, EnConferenceGroup object2) {
			//升序，早的在前
			return Tools.stringToDate(object1.getG_cTime()).compareTo(Tools.stringToDate(object2.getG_cTime()));
		}
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same cancelable loading dialog; removeDialog(0) in listener
		// discards it, so the next showDialog(0) builds a new one.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...请稍候");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	
	/**
	 * 加载更多
	 */
	private void addMoreData() {
		//显示加载框
		showDialog(0);
		//主动加载更多，最新预约数据
		DeamonThread.getDeamonThread().refreshAppointData( listener );
	}
}
