package com.syribex.android.aconference;

import android.app.Activity;

import com.syribex.android.aconference.entity.ConferenceConstant;

/**
 * Base of the app's screens: the screen in front is kept in ConferenceConstant.CurrentActivity,
 * where dialogs, pushed messages and progress prompts find the screen to show over.
 */
public class SuperActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		ConferenceConstant.CurrentActivity = this;
	}
}
