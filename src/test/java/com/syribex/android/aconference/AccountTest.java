/*
 * Drives the account screen end to end. Each test seeds the centre's records for PHONE, opens the
 * screen from the registered main grid through openAccount, taps views, and then checks both the
 * widgets and the centre's records. recharge must come before confirm, because confirm presses the
 * positive button of the latest alert dialog, which is the pay confirmation only after pay has
 * been tapped. Many steps use waitFor because the screens only fill in after background calls.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Issue 12: the account screen, its gifted minutes, recharge by card, upgrade and log out. */
public class AccountTest extends PhoneTest {

	/**
	 * Kept so the log-out test can resume the grid and check its layout after the account screen
	 * closes.
	 */
	private Activity main;

	/** Registered; "帐户管理" on the main grid, balance loaded. */
	private AccountManager openAccount() {
		main = launchRegistered();
		main.findViewById(R.id.btnItemCharge).performClick();
		pause(main); // the account screen covers the grid
		AccountManager account = next(main, AccountManager.class);
		// The balance arrives after a call to the centre. Waiting until the text is non-empty lets
		// callers read it straight away.
		waitFor("the balance", () -> text(account, R.id.txtRemaining).length() > 0);
		return account;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The screens post some steps a second later: the phone's clock runs on while waiting. */
	private static void waitForToast(String text) {
		waitFor("the toast " + text, () -> {
			// Moving the clock 100 ms on each check lets a step posted a second later run within
			// about ten checks.
			idle(Duration.ofMillis(100));
			return text.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void accountShowsTheBalanceAndTheGiftedMinutes() {
		centre.setBalance(PHONE, 25.5, 60);
		centre.giftMinutes(PHONE, "推荐好友奖励", 30, new Date(4102444800000L));
		AccountManager account = openAccount();
		assertEquals("25.50", text(account, R.id.txtRemaining));
		// 90 is the 60 minutes set with the balance plus the 30 gifted minutes.
		assertEquals("90分钟", text(account, R.id.txtToken));
		assertEquals(PHONE, text(account, R.id.txtOwnPhone));
		assertRowsFit(account);

		account.findViewById(R.id.checkDetail).performClick();
		uiConferenceTokenDetail detail = next(account, uiConferenceTokenDetail.class);
		ListView list = (ListView) detail.findViewById(R.id.tokenlist);
		waitFor("the gifted minutes", () -> list.getAdapter().getCount() == 1);
		// The list creates its row views only when populated, so without this the detail screen
		// would find no txtName.
		shadowOf(list).populateItems();
		assertEquals("推荐好友奖励", text(detail, R.id.txtName));
		assertEquals("30分钟", text(detail, R.id.txtNumber));
		// The expiry passed in milliseconds is shown as a yyyy-MM-dd date.
		assertEquals("2100-01-01", text(detail, R.id.txtValidate));
	}

	/** Opens the recharge screen and pays 50 yuan with the card; the confirmation is accepted. */
	private uiMobileCardRecharge recharge(AccountManager account, String serial, String pin) {
		account.findViewById(R.id.btnCharge).performClick();
		uiMobileCardRecharge screen = next(account, uiMobileCardRecharge.class);
		((EditText) screen.findViewById(R.id.edtSerialNumber)).setText(serial);
		((EditText) screen.findViewById(R.id.edtPassword)).setText(pin);
		screen.findViewById(R.id.tabMoneyValue).performClick();
		// The fourth entry of the amount list is 50 yuan, as the next assertion confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("50元", text(screen, R.id.txtMoneyValue));
		screen.findViewById(R.id.btnSurePay).performClick();
		return screen;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
	}

	@Test
	public void anUnpaidRechargeFailsAndLeavesTheBalance() {
		AccountManager account = openAccount();
		recharge(account, "12345678901234567", "ABC123456789");
		confirm();
		// The card was never marked paid, so the centre records the order but reports it still
		// processing, and the balance stays at its starting 0.
		waitForToast("此卡正在处理中");
		assertEquals(1, centre.orders().size());
		assertEquals("12345678901234567", centre.orders().get(0).card);
		assertEquals(0.0, centre.account(PHONE).balance, 0.001);
	}

	@Test
	public void aPaidRechargeRaisesTheBalance() {
		AccountManager account = openAccount();
		// Marking the card paid before the recharge makes the centre credit 50 when it receives
		// the order.
		centre.markRechargePaid("12345678901234567");
		uiMobileCardRecharge screen = recharge(account, "12345678901234567", "ABC123456789");
		confirm();
		waitForToast("充值成功，充值金额是：50");
		assertEquals(50.0, centre.account(PHONE).balance, 0.001);
		screen.findViewById(R.id.refresh).performClick();
		// Refresh re-reads the balance, which is shown with two decimals and 元, so 50 becomes
		// "50.00元".
		waitFor("the new balance", () -> text(screen, R.id.remainingMoney).equals("50.00元"));
	}

	@Test
	public void aPaidRechargeIsLookedUpOffTheMainThread() {
		AccountManager account = openAccount();
		centre.markRechargePaid("12345678901234567");
		// The list is taken before pay is tapped so it records every web request the recharge
		// makes; it must stay empty.
		List<String> onMainThread = webRequestsOnTheMainThread();
		recharge(account, "12345678901234567", "ABC123456789");
		confirm();
		waitForToast("充值成功，充值金额是：50");
		assertEquals(List.of(), onMainThread);
	}

	@Test
	public void payWithNoAmountChosenLeavesTheButtonToTapAgain() {
		AccountManager account = openAccount();
		account.findViewById(R.id.btnCharge).performClick();
		uiMobileCardRecharge screen = next(account, uiMobileCardRecharge.class);
		((EditText) screen.findViewById(R.id.edtSerialNumber)).setText("12345678901234567");
		((EditText) screen.findViewById(R.id.edtPassword)).setText("ABC123456789");
		screen.findViewById(R.id.btnSurePay).performClick();
		// The toast is read with no idle, so the missing amount is caught on the click itself,
		// before any call is made.
		assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.btnSurePay).isEnabled());
	}

	@Test
	public void aCardSerialOrPinOtherThanLettersAndDigitsIsRefused() {
		AccountManager account = openAccount();
		// The hyphen in the serial is refused first; the next step fixes the serial and puts a
		// space in the PIN so that the PIN check is reached.
		uiMobileCardRecharge screen = recharge(account, "1234-5678", "ABC123");
		assertEquals("请输入正确的序列号", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edtSerialNumber)).setText("12345678");
		((EditText) screen.findViewById(R.id.edtPassword)).setText("ABC 123");
		assertTrue(screen.findViewById(R.id.btnSurePay).isEnabled()); // typing again frees the button
		screen.findViewById(R.id.btnSurePay).performClick();
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the centre: the log holds no recharge request.
		assertFalse(centre.soapLog().toString().contains("AccountRecharge"));
	}

	@Test
	public void anUpgradeWithTooLowABalanceIsRefused() {
		// A balance of 5 is below the 30 a month that the chosen level costs, so the upgrade must
		// be refused.
		centre.setBalance(PHONE, 5, 0);
		AccountManager account = openAccount();
		account.findViewById(R.id.btnUpgrade).performClick();
		AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(levels).clickOnItem(2); // 商务用户, 30 yuan a month
		levels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(account.getString(R.string.noEnoughMoney));
		// Zero means no level was stored for later on the centre's side.
		assertEquals(0, centre.account(PHONE).pendingLevel);
		assertFalse(account.findViewById(R.id.tabOne1).isShown()); // no level waiting for next month
	}

	@Test
	public void logOutReturnsTheMainGridToTheUnregisteredLayout() {
		AccountManager account = openAccount();
		account.findViewById(R.id.btnLogOut1).performClick();
		confirm();
		// The screen closes only after the centre confirms the log-out, hence the wait.
		waitFor("the account screen to close", account::isFinishing);
		assertFalse(centre.account(PHONE).registered);
		// Resuming the grid makes it rebuild for the unregistered state: the verify button appears
		// and the charge button is no longer in the layout.
		resume(main); // back on the grid
		idle(Duration.ZERO);
		assertTrue(main.findViewById(R.id.btnItemVerify).isShown());
		assertEquals(null, main.findViewById(R.id.btnItemCharge));
	}
}
