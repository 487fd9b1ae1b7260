package com.syribex.android.aconference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The start command (README): the phone starts the app from its launcher, with the conference-centre
 * stand-in up, and this prints what the screen then shows. Not part of the test run.
 */
public class AppStart extends PhoneTest {

	@Test
	public void start() {
		Activity screen = launch();
		// Any status other than 0 will do here, unlike the other tests, which wait for 3.
		waitFor("the network check", () -> com.syribex.android.aconference.bll.WSConference.getNetWorkStatus() != 0);
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
		describe(screen.getWindow().getDecorView(), out);
		// Dialogs dismissed earlier stay in this list, so only those still showing are printed.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) {
				out.append("Dialog:\n");
				describe(dialog.getWindow().getDecorView(), out);
			}
		System.out.println(out);
	}

	private static void describe(View view, StringBuilder out) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown())
			return;
		// Text goes in brackets for buttons. A clickable view without text prints its content
		// description in brackets.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(view instanceof Button ? "  [" + ((TextView) view).getText() + "]\n"
					: "  " + ((TextView) view).getText() + "\n");
		else if (view instanceof Button || (view.isClickable() && view.getContentDescription() != null))
			out.append("  [" + view.getContentDescription() + "]\n");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}
}
