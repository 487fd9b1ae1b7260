package com.syribex.android.aconference;

import android.app.Activity;

import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.acApplication;

import dxwt.android.service.MessageBoxService;

/**
 * Base of the app's screens: the screen in front is kept in ConferenceConstant.CurrentActivity,
 * where dialogs, pushed messages and progress prompts find the screen to show over. The first
 * screen in front also runs the app's init, which a process started by the message service skipped.
 */
public class SuperActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// This is set on every resume, so it names the screen that came to the front last.
		ConferenceConstant.CurrentActivity = this;
		// While fromService is true, init runs again on every resume.
		if (MessageBoxService.fromService)
			acApplication.getInstance().init();
	}
}
