package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.stub.ConferenceCentre;
import com.syribex.stub.StubContactsProvider;
import com.syribex.stub.StubLauncher;
import com.syribex.stub.StubSmsProvider;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

/**
 * The host's part of a test: the conference-centre stand-in up, the phone's contacts and SMS store,
 * a SIM and a network, the launcher started as the phone starts it, and each next screen followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

	public static final String SIM = "89860012345678901234";
	public static final String PHONE = "13800138000";
	private static final Path SD_CARD = sdCard();

	protected ConferenceCentre centre;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	protected Application app;

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		centre = new ConferenceCentre();
		// Started before each test and stopped in the @After step, so each test gets a centre of
		// its own.
		centre.start();
		StubContactsProvider.install();
		StubLauncher.install(app);
		// The app's SMS store, reached under the "sms" authority.
		Robolectric.setupContentProvider(StubSmsProvider.class, "sms");
		giveSim(SIM, PHONE);
		networkUp(true);
		// The phone's SD card: mounted, and at one place for the whole run as on a phone (the app keeps
		// its path in a static, e.g. Downloader.localfile).
		ShadowEnvironment.setExternalStorageDirectory(SD_CARD);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app keeps its settings object for the life of the process; a new test is a new phone.
		Field settings = ConfigOperation.class.getDeclaredField("sharedPreferences");
		settings.setAccessible(true);
		((SharedPreferences) settings.get(null)).edit().clear().commit();
		// Nor does a new process hold the last test's conference, progress dialog or open setting screen.
		ConferenceConstant.newConference = null;
		ApplyConfeService.waitConferenceDialog = null;
		Field lastScreen = ApplyConfeService.class.getDeclaredField("context");
		lastScreen.setAccessible(true);
		// The static context is set to the application, so no screen of the last test is held
		// there.
		lastScreen.set(null, app);
		uiConferenceNewSetting.sharedInstance = null;
	}

	/** A phone whose number was verified before: the centre and the phone both hold the registration. */
	protected Activity launchRegistered() {
		centre.register(SIM, PHONE);
		ConfigOperation.setOwnTel(PHONE);
		ConfigOperation.setSimStatus(1);
		return launch();
	}

	@After
	public void tearDownPhone() {
		// The user closes what is still showing: a window left to the next test dies there, with a dead app.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				dialog.dismiss();
		// and leaves its screens, last first: a screen left to the garbage collector takes its windows
		// away in a later test (LetterListView.finalize removes its overlay).
		for (int i = screens.size() - 1; i >= 0; i--)
			if (!screens.get(i).get().isDestroyed())
				screens.get(i).destroy();
		// Runs what the destroyed screens posted before the centre stops.
		idle(Duration.ZERO);
		centre.stop();
	}

	protected void giveSim(String sim, String number) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber(sim);
		shadowOf(tm).setLine1Number(number);
	}

	/** What a phone does when its network comes up or goes: the state, then the sticky broadcast. */
	protected void networkUp(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi network with subtype 0, marked available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// With no network the active network info is null, as on a phone.
		shadowOf(cm).setActiveNetworkInfo(up ? info : null);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Starts the manifest's launcher activity and returns the screen it opens (the main grid). */
	protected Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity load = open(Robolectric.buildActivity(uiConferenceLoad.class, launcher));
		// 1.5 s of main looper time lets the load screen start the main grid before it is
		// followed.
		idle(Duration.ofMillis(1500));
		return next(load);
	}

	private Activity open(ActivityController<? extends Activity> screen) {
		screens.add(screen);
		// setup runs create, start, postCreate, resume and makes the screen visible.
		return screen.setup().get();
	}

	/** Opens the screen the given one started last, as the phone would. */
	protected Activity next(Activity from) {
		// Each started intent is taken once, so a screen is never followed twice.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// Built from the very intent that started it, so the screen sees its extras.
			Activity activity = open(Robolectric.buildActivity(type, intent));
			idle(Duration.ZERO);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Activity activity = next(from);
		assertEquals(type, activity.getClass());
		return (T) activity;
	}

	private static Path sdCard() {
		try {
			return Files.createTempDirectory("sdcard");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The phone's part when a screen is covered by another one. */
	protected static void pause(Activity screen) {
		phone().callActivityOnPause(screen);
	}

	/** The phone's part when a screen comes back to the front. */
	protected static void resume(Activity screen) {
		phone().callActivityOnResume(screen);
		idle(Duration.ZERO);
	}

	private static Instrumentation phone() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	protected static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/**
	 * Issue 25: each shown table row of the screen ends its last shown view inside the row's padding.
	 * Issue 29: a caller carries @GraphicsMode(NATIVE), so text is measured as a device measures it.
	 */
	protected static void assertRowsFit(Activity screen) {
		idle(Duration.ZERO);
		assertRowsFit(screen.getWindow().getDecorView());
	}

	private static void assertRowsFit(View view) {
		// Views not shown, and all their children, are skipped.
		if (!view.isShown() || !(view instanceof ViewGroup))
			return;
		ViewGroup group = (ViewGroup) view;
		View last = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			assertRowsFit(group.getChildAt(i));
			// Only VISIBLE children count as the last one; GONE and INVISIBLE ones are passed
			// over.
			last = group.getChildAt(i).getVisibility() == View.VISIBLE ? group.getChildAt(i) : last;
		}
		if (view instanceof TableRow && last != null)
			assertTrue(view.getResources().getResourceEntryName(last.getId() == View.NO_ID ? view.getId() : last.getId())
					+ " ends at " + last.getRight() + " of " + (view.getWidth() - view.getPaddingRight()),
					last.getRight() <= view.getWidth() - view.getPaddingRight());
	}

	/**
	 * Issue 37: a phone (StrictMode, since Android 3.0) refuses a web request made on the main thread,
	 * which would freeze the screen. Returns the addresses the app asks for on the main thread from now on.
	 */
	protected static List<String> webRequestsOnTheMainThread() {
		List<String> found = new CopyOnWriteArrayList<String>();
		// Replaces the default selector for the rest of the process; every connection through it
		// asks select first, and those made on the main thread are kept.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getScheme().startsWith("http") && Looper.getMainLooper().isCurrentThread())
					found.add(uri.toString());
				// No proxy, so the request still goes straight to its address.
				return List.of(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return found;
	}

	/** Waits for the app's own threads: idles the main looper between checks, for at most 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Ten seconds of wall-clock time, since the app's own threads run in real time, not looper
		// time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Between checks the main looper runs what the app's threads posted to it.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle after the condition holds, so whatever came with it also runs before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
