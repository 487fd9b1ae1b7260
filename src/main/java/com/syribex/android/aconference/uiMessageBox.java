/*
 * Shows the stored message-box entries in a list, marking unread ones, and lets the user open one
 * in a detail screen or clear all of them after confirming. Each time the screen comes to the
 * front, onResume reloads the entries from the database, refreshes the adapter and switches
 * between the list and the empty-state text. The anonymous adapter, the click listeners and the
 * reload all share the list field, and the clear dialog deletes the stored rows and empties that
 * same list.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;

import dxwt.android.Tools.Tools;
import dxwt.android.service.EnMessageBox;
import dxwt.android.service.uiMessageBoxDetail;

import java.util.ArrayList;

public class uiMessageBox extends SuperActivity {

	private ListView lvMessageBox;
	private Button btnBack;
	private Button btnClear;
	private TextView NullGroup;

	/**
	 * getDataFromDB replaces this list outright; the adapter reads the field on every call, so it
	 * always shows whichever list is current.
	 */
	private ArrayList<EnMessageBox> list = new ArrayList<EnMessageBox>();

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused, so each row
			// starts with the status label visible.
			View view = LayoutInflater.from(uiMessageBox.this).inflate(

			R.layout.message_box_item, null);

			TextView txtMessage = (TextView) view
					.findViewById(R.id.txtMessage);
			if (txtMessage != null) {
				txtMessage.setText(list.get(position).content);
			}
			TextView txtTime = (TextView) view
					.findViewById(R.id.txtTime);
			// The stored time is a string, so it is parsed to a date and then formatted as month
			// and day only.
			txtTime.setText(Tools.dateToString(Tools.stringToDate(list.get(position).time),"MM月dd日"));
			TextView txtStatus = (TextView) view
					.findViewById(R.id.txtStatus);
			// Unread entries show the unread label, and read entries hide the status view
			// entirely.
			if (!list.get(position).isRead){
				txtStatus.setText("[未读]");
			}
			else{
				txtStatus.setVisibility(View.GONE);
			}
				

			return view;

		}

		@Override
		public long getItemId(int position) {

			// Item clicks look entries up by position, so the id is not needed.
			return 0;

		}

		@Override
		public Object getItem(int position) {

			return list.get(position);

		}

		@Override
		public int getCount() {

			return list.size();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_box);

		lvMessageBox = (ListView) findViewById(R.id.lvMessageBox);
		lvMessageBox.setAdapter(adapter);
		lvMessageBox.setOnItemClickListener(onItemClickListener);

		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onClickListener);
		
		btnClear = (Button)findViewById(R.id.btnClear);
		btnClear.setOnClickListener(onClickListener);
		
		NullGroup = (TextView)findViewById(R.id.NullGroup);

	}


	/**
	 * The DAO is closed before the result is used, and the button and empty text follow the new
	 * count: for example, zero entries disable clear and show the empty text.
	 */
	private  void getDataFromDB(){
		ConferenceDao db = new ConferenceDao(this);
		list =  db.getMessageBoxs();
		db.onDestory();
		btnClear.setEnabled(list.size()!=0);
		
		adapter.notifyDataSetChanged();
		NullGroup.setVisibility(list.size()!=0?View.GONE:View.VISIBLE);
	}

	View.OnClickListener onClickListener = new View.OnClickListener(){ 
		@Override 
		public void onClick(View v) 
		{
			switch(v.getId()){ 
			case R.id.btnBack: 
				uiMessageBox.this.finish(); 
				break; 
			case R.id.btnClear:
				// The dialog is built on the activity held in ConferenceConstant.CurrentActivity
				// rather than on this screen.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConferenceConstant.CurrentActivity); 
		        alertDialog.setTitle("提示");
		        alertDialog.setMessage("您的消息箱将会清空，您确定要清空消息箱吗？"); 
		        alertDialog.setPositiveButton("清空", new DialogInterface.OnClickListener() { 
		        	@Override
		            public void onClick(DialogInterface dialog, int which) { 
		        		ConferenceDao db = new ConferenceDao(uiMessageBox.this.getBaseContext());
		        		db.deleteMessageBoxs();
		        		db.onDestory();
		        		// Clearing the in-memory list and notifying the adapter brings the view in
		        		// line with the deleted rows without reading the database again.
		        		list.clear();
		        		adapter.notifyDataSetChanged();
		        		NullGroup.setVisibility(View.VISIBLE);
		        		
		            } 
		        });
		        alertDialog.setNeutralButton("取消", null);
		        alertDialog.show(); 
				break; 
			default: 
				break; 
			} 

		} 
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){ 
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The whole entry travels to the detail screen as the "message" extra, with
			// isStartMainForm set to false.
			EnMessageBox message = list.get(position);
			Intent intent = new Intent();
			intent.setClass(uiMessageBox.this, uiMessageBoxDetail.class);
			intent.putExtra("message", message);
			intent.putExtra("isStartMainForm", false);
			uiMessageBox.this.startActivity(intent);
		}		
		
	};

	@Override
	protected void onResume() {
		// The reload runs on every resume, including a return from the detail screen, so the list
		// reflects the database each time.
		getDataFromDB();
		super.onResume();
	}
		
	
}
