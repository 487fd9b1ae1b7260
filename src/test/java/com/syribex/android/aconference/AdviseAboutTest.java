/*
 * Tests the feedback and about screens reached from the main grid. Most tests first wait for the
 * network check to reach status 3, and openAdvise also waits for the service number, because the
 * screens read these at once. Results are checked through the centre's records, the latest toast
 * or dialog, and the intents the screens start. The update test also reads the downloaded file
 * from external storage and blocks process exit while the install button runs.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

/** Feedback (意见反馈) and about (关于我们): opinion, service call, update download, help and web pages. */
public class AdviseAboutTest extends PhoneTest {

	/**
	 * The phone must be registered, and init must have stored the service number, before the
	 * feedback screen can send or dial.
	 */
	private Activity openAdvise() {
		Activity main = launchRegistered();
		waitFor("the network check and init", () -> WSConference.getNetWorkStatus() == 3
				&& ConfigOperation.getUserServiceNum().length() > 0);
		main.findViewById(R.id.btnItemSuggest).performClick();
		return next(main, uiConferenceAdvise.class);
	}

	@Test
	public void opinionReachesCentreWithModelAndVersion() {
		Activity advise = openAdvise();
		((EditText) advise.findViewById(R.id.edtOpinionText)).setText("希望增加#视频会议");
		advise.findViewById(R.id.btnSubmit).performClick();
		waitFor("the feedback", () -> advise.isFinishing());
		assertEquals(1, centre.feedback().size());
		// The sent record is phone, device model, app version and text. The text's '#' arrives as
		// the full-width '＃'.
		assertArrayEquals(new String[] { PHONE, Build.MODEL, "1.0", "希望增加＃视频会议" }, centre.feedback().get(0));
		assertEquals(advise.getString(R.string.strCommitSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opinionAtLimitIsRefusedAndNothingSent() {
		Activity advise = openAdvise();
		// A text exactly charCount characters long already counts as at the limit and is refused.
		char[] text = new char[uiConferenceAdvise.charCount];
		Arrays.fill(text, '好');
		((EditText) advise.findViewById(R.id.edtOpinionText)).setText(new String(text));
		advise.findViewById(R.id.btnSubmit).performClick();
		// Half a second lets any delayed submit run, so the empty records below show that nothing
		// was sent.
		idle(Duration.ofMillis(500));
		assertEquals("您输入的字数已达上限", ShadowToast.getTextOfLatestToast());
		assertTrue(centre.feedback().isEmpty());
		assertTrue(centre.soapLog().stream().noneMatch(s -> s.startsWith("SubmitFeedback")));
	}

	@Test
	public void serviceButtonDialsServiceNumber() {
		Activity advise = openAdvise();
		advise.findViewById(R.id.service).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first entry of the list is chosen before confirming; the call must then dial the
		// centre's service number.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		Intent call = shadowOf(advise).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + centre.serviceNumber), call.getData());
	}

	@Test
	public void withNothingNewerPublishedTheCheckSaysTheVersionIsTheLatest() {
		Activity main = launchRegistered();
		waitFor("the network check", () -> WSConference.getNetWorkStatus() == 3);
		main.findViewById(R.id.btnItemAbout).performClick();
		Activity about = next(main, uiConferenceAbout.class);
		about.findViewById(R.id.btnUpdateToNew).performClick();
		// With no version published, the centre's answer turns into the "latest version" toast.
		waitFor("the answer", () -> "您使用的已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@SuppressWarnings("removal")
	public void updateDownloadsNewVersionAndOffersInstall() throws Exception {
		// A 20000-byte package filled with 7s, so the downloaded file can be compared byte for
		// byte.
		byte[] apk = new byte[20000];
		Arrays.fill(apk, (byte) 7);
		centre.publishVersion("2.0", "新增会议录音", apk);
		Activity main = launchRegistered();
		waitFor("the network check", () -> WSConference.getNetWorkStatus() == 3);
		main.findViewById(R.id.btnItemAbout).performClick();
		Activity about = next(main, uiConferenceAbout.class);
		// The installed version, 1.0, is older than the published 2.0, so the check must offer the
		// update.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

		about.findViewById(R.id.btnUpdateToNew).performClick();
		// The offer is recognised by its message, which is the release note published with the
		// version.
		waitFor("the new version offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "新增会议录音".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The same dialog is reused for progress, so the download is complete when its message
		// changes.
		waitFor("the download", () -> "新版本下载完成".equals(
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));

		// The package is written under the external storage root as download/Conference.apk.
		File file = new File(Environment.getExternalStorageDirectory(), "download/Conference.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(about.getString(R.string.installNow), install.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// "Install now" hands the file to the installer, then ends the app's process (System.exit).
		SecurityManager host = System.getSecurityManager();
		// This manager allows every permission but turns exit into an exception, so the test keeps
		// running after the install button tries to end the process.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(Duration.ZERO);
		} catch (SecurityException e) {
			// the process would end here
		} finally {
			// Restoring the previous manager in finally keeps later tests free of the exit block,
			// even when the click fails.
			System.setSecurityManager(host);
		}
		// The installer is started from the application context, so its intent is read from app
		// rather than from the about screen.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void helpOfficialSiteAndEMarketShowTheirPages() {
		// launch rather than launchRegistered, because the about screen and its pages are reached
		// without registering.
		Activity main = launch();
		main.findViewById(R.id.btnItemAbout).performClick();
		Activity about = next(main, uiConferenceAbout.class);
		about.findViewById(R.id.btnToHelp).performClick();
		Activity help = next(about, uiConferenceHelp.class);
		// Only contains is checked, because textOf joins the text of every view on the screen.
		assertTrue(textOf(help).contains(help.getString(R.string.strHelpText)));

		about.findViewById(R.id.btnLinkToWeb).performClick();
		Activity site = next(about, uiConferenceOfficialWebsite.class);
		assertEquals(site.getString(R.string.webSiteURL),
				shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());

		// Nothing in the app opens the e-market page; the system starts it by its name.
		Activity market = Robolectric.buildActivity(uiConferenceEMarketWebsite.class,
				new Intent(app, uiConferenceEMarketWebsite.class)).setup().get();
		assertEquals(market.getString(R.string.strEMarketWebURL),
				shadowOf((WebView) market.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * Collects, one per line, the text of every TextView under the window's root view, depth
	 * first.
	 */
	private static String textOf(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		// A ViewGroup that is also a TextView would have both its own text and its children's text
		// added.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
