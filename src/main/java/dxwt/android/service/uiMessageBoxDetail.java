/*
 * Shows one message-box entry passed in the Intent, marks it read in the database when needed and
 * clears the app's notifications. The back button closes the page. When the page was opened from a
 * notification, the back button also launches the app's main tab screen in a new task.
 */
package dxwt.android.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class uiMessageBoxDetail extends Activity {

	private TextView txtMessageContent;
	private TextView txtTime;
	private Button btnBack;
	private EnMessageBox messageBox;
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			// Here only MessageBoxService's notification sets isStartMainForm, so a page opened
			// any other way just closes.
			boolean isStartMainForm=getIntent().getBooleanExtra("isStartMainForm", false);
			if(isStartMainForm)
			{
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);		
				i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);	
				i.setComponent(new ComponentName("com.syribex.android.aconference",
                "com.syribex.android.aconference.uiTabMain"));
				uiMessageBoxDetail.this. startActivity(i);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_box_detail);
		txtMessageContent=(TextView)findViewById(R.id.txtMessageContent);
		txtTime=(TextView)findViewById(R.id.txtTime);
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onClickListener);
		messageBox=(EnMessageBox)this.getIntent().getSerializableExtra("message");
		if(messageBox!=null)
		{
			 txtMessageContent.setText(messageBox.content);
			 txtTime.setText("时间："+messageBox.time);		
		}
		// The row is updated by messageBox.id, which is the local row id after MessageBoxService
		// saved it. Messages that are already read skip the database.
		if(messageBox!=null && !messageBox.isRead)
		{
			messageBox.isRead=true;
			ConferenceDao conferDao=new ConferenceDao(this.getBaseContext());
			conferDao.updateMessageBox(messageBox);		
			conferDao.onDestory();
		}
		closeNotification();
	}

	private void closeNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Cancels every notification of this app, not only the one that opened the page.
		mNotificationManager.cancelAll();
	}
}
