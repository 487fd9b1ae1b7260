/*
 * Shows the account screen. On creation it puts up progress dialog 0 and asks ApplyConfeService to
 * start a background fetch. The fetch callbacks run their work back on the UI thread: they fill in
 * the balance, minutes and service level and record whether data arrived. One shared click
 * listener routes every tap: charge either opens recharge or retries the fetch, log-out checks
 * registration, network and SIM state before asking for confirmation, and upgrade shows a
 * single-choice list of levels. The picked index waits in flag until confirm sends an upgrade
 * request, and buttons disabled on tap come back when the window regains focus.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.GeneralFunction;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.acApplication;

import java.util.HashMap;
import java.util.Map;

public class AccountManager extends SuperActivity {
	/**
	 * Points at the activity from its latest onCreate so other code can reach the live screen;
	 * nothing here clears it.
	 */
	public static AccountManager instance = null;
	private TableRow tabStyle = null;
	private TableRow tabToken = null;
	private TableRow tabTip = null;
	private TextView txtStyle = null;
	private TextView txtToken = null;
	private TextView txtchexk = null;
	private TextView txtSurplus = null;
	private TextView txtOwnPhone = null;
	private TextView txtLeveleTip = null;
	private Button btnchargeMoney = null;
	private Button btnBack = null;
	private Button btnlog = null;
	private Button btnbtncheckInfo = null;
	private Button btnUpgrade = null;
	private ImageView imgHelp = null;
	private LinearLayout imgLayout = null;
	/**
	 * Shown by the log-out button when the stored own phone number has fewer than 10 characters.
	 */
	public static final String ACCOUNT_SORRY_STRING = "对不起，您尚未注册，暂无法注销账户";
	private ProgressDialog progressDialog;
	String[] ResultOfWeb;
	private TextView txtChargesDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.accountmanager);

		tabStyle = (TableRow) findViewById(R.id.tabOne);
		tabToken = (TableRow) findViewById(R.id.tabTwo);
		tabTip = (TableRow) findViewById(R.id.tabOne1);
		tabStyle.setOnClickListener(listener);
		tabToken.setOnClickListener(listener);
		imgHelp = (ImageView) findViewById(R.id.imgHelp);
		imgLayout = (LinearLayout) findViewById(R.id.imgLayout);
		imgHelp.setOnClickListener(listener);
		txtLeveleTip = (TextView) findViewById(R.id.txtLeveleTip);
		txtStyle = (TextView) findViewById(R.id.txtStyle);
		txtToken = (TextView) findViewById(R.id.txtToken);
		txtSurplus = (TextView) findViewById(R.id.txtRemaining);// 余额
		txtOwnPhone = (TextView) findViewById(R.id.txtOwnPhone);// 本机号码
		txtchexk = (TextView) findViewById(R.id.checkDetail);
		txtchexk.setOnClickListener(listener);
		txtStyle.setOnClickListener(listener);
		txtOwnPhone.setText(ConfigOperation.getOwnTel());

		btnchargeMoney = (Button) findViewById(R.id.btnCharge);
		btnchargeMoney.setOnClickListener(listener);
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(listener);
		btnBack = (Button) findViewById(R.id.btnBc);
		btnBack.setOnClickListener(listener);
		btnlog = (Button) findViewById(R.id.btnLogOut1);
		btnlog.setOnClickListener(listener);
		btnbtncheckInfo = (Button) findViewById(R.id.btncheckInfo);
		btnbtncheckInfo.setOnClickListener(listener);
		txtChargesDetail = (TextView) findViewById(R.id.txtChargesDetail);
		txtChargesDetail.setOnClickListener(listener);
		// Dialog id 0 is built by onCreateDialog and stays up until one of the surplus callbacks
		// removes it.
		showDialog(0);

		// The callbacks arrive off the UI thread, which is why both of them post their view
		// updates through runOnUiThread.
		ApplyConfeService.startDeamonThread(surplusListenser);

	}

	// 是否获取到余额
	boolean isGetData = false;
	// 请求余额的回调接口listener
	DeamonThread.CheckSurplusListenser surplusListenser = new DeamonThread.CheckSurplusListenser() {
		// surplus is read by position: 0 is the balance text, also saved to config; 2 is minutes;
		// 3 is the current level index, kept in currentLevel; and 4 is a second level index
		// compared against it.
		@Override
		public void getData(final String resultString, final String[] surplus,
				final boolean isGetData) {
			/**
			 * 重新获取用户余额和用户升级等级组成
			 */
			System.out.println("获得余额：" + surplus + "提示：" + resultString);
			AccountManager.this.runOnUiThread(new Runnable() {

				public void run() {
					AccountManager.this.removeDialog(0);
					txtSurplus.setText(surplus[0]);
					txtToken.setText(surplus[2] + "分钟");
					btnchargeMoney.setText(resultString);
					ConfigOperation.setusersurplus(surplus[0]);
					currentLevel = surplus[3];
					AccountManager.this.isGetData = isGetData;
					btnchargeMoney.setEnabled(true);
					// A level of -1 or lower leaves the type label as it is; for example
					// surplus[3] = "1" shows getConfigInfo()[1].
					if (Integer.parseInt(surplus[3]) > -1)
						txtStyle.setText(getConfigInfo()[Integer
								.parseInt(surplus[3])]);
					// When the two level indexes differ, for example "1" and "2", the tip row
					// appears with the name at index 2; equal indexes hide it.
					if (!surplus[3].equals(surplus[4])) {
						tabTip.setVisibility(View.VISIBLE);
						txtLeveleTip.setText(getConfigInfo()[Integer
								.parseInt(surplus[4])]);
					} else {
						tabTip.setVisibility(View.GONE);
					}
				}
			});
		}

		// On failure all three level labels show a failure text, the balance field shows
		// resultString and the charge button shows warn. The button is enabled again so a tap can
		// retry.
		@Override
		public void failGetData(final String resultString, final String warn,
				final boolean isGetData) {
			System.out.println("未获得余额：" + warn + "提示：" + resultString);
			// 获取失败，按钮设为可点击
			AccountManager.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AccountManager.this.removeDialog(0);
					txtStyle.setText("获取失败！");
					txtToken.setText("获取失败！");
					txtLeveleTip.setText("获取失败！");
					txtSurplus.setText(resultString);
					btnchargeMoney.setText(warn);
					AccountManager.this.isGetData = isGetData;
					btnchargeMoney.setEnabled(true);
				}
			});
		}
	};

	/**
	 * Serves every view on the screen, including the imgDel icon inside the fee-detail popup; its
	 * alertDialog field keeps that popup so the imgDel case can dismiss it.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		AlertDialog alertDialog = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.checkDetail:
				Intent tokenDetailIntent = new Intent();
				tokenDetailIntent.setClass(AccountManager.this,
						uiConferenceTokenDetail.class);
				startActivity(tokenDetailIntent);

				break;
			case R.id.btnBc:
				AccountManager.this.finish();
				break;
			case R.id.btncheckInfo:
				Intent callHistoryIntent = new Intent();
				callHistoryIntent.setClass(AccountManager.this,
						uiConferenceCallHistory.class);
				startActivity(callHistoryIntent);
				break;

			case R.id.btnCharge:
				// Disabled against repeat taps; onWindowFocusChanged enables it again once this
				// screen regains focus, for example on return from recharge.
				v.setEnabled(false);
				// Recharge opens only after a successful fetch; otherwise the tap reruns the fetch
				// behind the progress dialog, and either callback re-enables the button.
				if (isGetData) {
					Intent rechargeIntent = new Intent();
					rechargeIntent.setClass(AccountManager.this,
							uiMobileCardRecharge.class);
					startActivity(rechargeIntent);
				} else {
					showDialog(0);
					ApplyConfeService.startDeamonThread(surplusListenser);
				}
				break;

			case R.id.btnLogOut1:
				v.setEnabled(false);

				// 调用逻辑层注销方法
				if (ConfigOperation.getOwnTel().length() < 10) {
					AlertDialog notRegisteredDialog = new AlertDialog.Builder(
							AccountManager.this).setTitle("温馨提示").setMessage(
							ACCOUNT_SORRY_STRING).setPositiveButton("确定", null)
							.setNeutralButton("取消", null).create();
					notRegisteredDialog.show();
				} else {
					if (GeneralFunction.canOperationWeb(AccountManager.this)) {
						// Each early return below re-enables the log-out button (v and btnlog are
						// the same view) so it can be tried again.
						if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
							ConferenceConstant.showToast(AccountManager.this,
									R.string.strBadWeb);
							v.setEnabled(true);
							return;
						}
						if (ConfigOperation.getSimStatus() == ConfigOperation.No_Verify) {
							ConferenceConstant.showToast(acApplication
									.getInstance().getApplicationContext(),
									R.string.strNotifyRegister);
							btnlog.setEnabled(true);
							return;
						}
						AlertDialog alertDialog = new AlertDialog.Builder(
								AccountManager.this)
								.setTitle("温馨提示")
								.setMessage("您确定要注销账户")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Opens a progress dialog through ApplyConfeService,
												// then has the daemon thread clear user data and
												// marks this activity's result as RESULT_OK for its
												// caller.
												ApplyConfeService
														.openDialog(R.string.clearUserInfo);
												/**
												 * 异步清空用户信息
												 */
												DeamonThread
														.getDeamonThread()
														.clearUserInfo(
																true,
																AccountManager.this);
												AccountManager.this
														.setResult(RESULT_OK);

												dialog.cancel();
											}

										})
								.setNeutralButton("取消",
										new DialogInterface.OnClickListener() {

											// Cancel does nothing beyond closing the dialog.
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						alertDialog.show();
					}
				}
				break;
			case R.id.txtChargesDetail:
				LayoutInflater inflater = LayoutInflater
						.from(AccountManager.this);
				View detail = inflater.inflate(R.layout.feedetail, null);
				ImageView imgDel = (ImageView) detail.findViewById(R.id.imgDel);
				// The popup's close icon reuses this listener and reaches the imgDel case below.
				imgDel.setOnClickListener(listener);
				TextView txtFee = (TextView) detail.findViewById(R.id.txtFee);
				// With no stored charges info, the layout's own fee text stays.
				if (!TextUtils.isEmpty(ConfigOperation.getChargesInfo())) {
					txtFee.setText(ConfigOperation.getChargesInfo());
				}
				alertDialog = new AlertDialog.Builder(AccountManager.this)
						.setView(detail).create();
				alertDialog.show();
				break;
			case R.id.btnUpgrade:
				v.setEnabled(false);
				// The list is built from getConfigInfo, so its positions match the level indexes
				// used in the surplus callbacks and in flag.
				dialogNotify(getStringArray(getConfigInfo()),
						R.string.userType, txtStyle);

				break;
			case R.id.imgDel:
				if (alertDialog != null) {

					alertDialog.dismiss();
					alertDialog = null;
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id yields the same cancelable progress dialog; id 0 is the one shown and removed
		// in this class.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在更新账户信息，请稍候");
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * flag holds the last index tapped in the upgrade list; hasChanged says whether any item was
	 * tapped since focus last returned.
	 */
	int flag = 0;
	boolean hasChanged = false;

	/**
	 * The stored service level is a ';'-separated list whose entries end with the level name after
	 * their last comma; "a,b,Gold;c,d,Silver" yields {"Gold","Silver"}. An entry with no comma is
	 * kept whole, since lastIndexOf gives -1 and substring(0) is the entire entry. When the stored
	 * value is empty, the names come from the accountType resource array instead.
	 */
	public String[] getConfigInfo() {

		String[] resultStrings = ConfigOperation.getserviceLevel().split(";");
		String[] leveleInfo = new String[resultStrings.length];

		if (TextUtils.isEmpty(ConfigOperation.getserviceLevel())) {
			leveleInfo = getResources().getStringArray(R.array.accountType);

		} else {

			for (int i = 0; i < resultStrings.length; i++) {
				leveleInfo[i] = resultStrings[i].substring(resultStrings[i]
						.lastIndexOf(",") + 1);
				System.out.println("用户升级信息：" + leveleInfo[i]);
			}
		}
		return leveleInfo;
	}

	/***
	 * 组装Map数据
	 */
	public Map<Integer, String> getStringArray(String[] res) {
		// Keys run from 0 to n-1 in array order, so dialogNotify can rebuild the array by index.
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (int i = 0; i < res.length; i++) {
			map.put(i, res[i]);
		}
		return map;
	}

	private int upgradeMoney = 10;
	/**
	 * Filled from surplus[3] each time getData succeeds.
	 */
	String currentLevel = "";

	/**
	 * Nothing is preselected (checked item -1), so confirming without a tap leaves hasChanged
	 * false and does nothing. Picking the level already stored by ConfigOperation only shows a
	 * toast. Otherwise, when the network is connected, the index goes into
	 * ConferenceConstant.leveleFlag and the daemon thread sends the upgrade, reporting back to
	 * upgradelistener.
	 */
	public void dialogNotify(Map<Integer, String> res, int title,
			final TextView view) {
		System.out.println("升级用户等级：" + ConfigOperation.getuserLevel());
		String[] strings = new String[res.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = res.get(i);
		}
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setSingleChoiceItems(strings, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								flag = which;
								hasChanged = true;
							}
						})
				.setPositiveButton("确定",

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (hasChanged) {
									if (flag == ConfigOperation.getuserLevel()) {
										ConferenceConstant.showToast(
												AccountManager.this, "您已经申请了本套餐，请勿重复申请！");
									} else {
										ApplyConfeService
												.openDialog(R.string.upgradeUser);

										// 首先要判断用户的网络状态
										if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
											ConferenceConstant.showToast(
													AccountManager.this,
													R.string.strBadWeb);
											// Closes the progress dialog opened just above, since
											// no request is sent.
											ApplyConfeService.closeDialog();
										} else // 表示网络状态良好，可以进行下一步操作
										{
											ConferenceConstant.leveleFlag = flag;
											DeamonThread.getDeamonThread()
													.userUpgrade(
															upgradelistener);
										}
									}
								}
							}
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Re-enables the three buttons that disable themselves on tap and clears hasChanged, so the
	 * next upgrade dialog starts with no pick.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			btnUpgrade.setEnabled(true);
			btnchargeMoney.setEnabled(true);
			btnlog.setEnabled(true);
			hasChanged = false;
		}
	}

	DeamonThread.userUpgradelistener upgradelistener = new DeamonThread.userUpgradelistener() {

		@Override
		public void UpgradeSuccese(boolean flag) {
			// Reads the activity's flag, not this parameter, which shadows it; the activity field
			// still holds the index picked in the upgrade dialog.
			ConfigOperation.setuserLevel(AccountManager.this.flag);
			AccountManager.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ConferenceConstant.showToast(AccountManager.this,
							"账户升级成功，新的套餐将从下月一号开始生效！");
					tabTip.setVisibility(View.VISIBLE);
					// Shows the newly chosen level's name in the tip row.
					txtLeveleTip.setText(getConfigInfo()[AccountManager.this.flag]);
				}
			});
		}

		@Override
		public void UpgradeFail(boolean flag) {
		}
	};

}
