/*
 * Shows the help layout as a static screen whose only behavior is that the back button finishes
 * the activity and returns to the previous screen.
 */
package com.syribex.android.aconference;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 使用帮助
 */
public class uiConferenceHelp extends SuperActivity {
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
