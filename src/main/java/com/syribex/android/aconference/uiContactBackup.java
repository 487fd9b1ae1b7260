/*
 * Contact backup screen: shows the own number, the local contact count and the cloud contact
 * count, and starts a backup or a restore. Counts are fetched on worker threads and written to the
 * views through runOnUiThread. Backup and restore run in static ContactManager threads that can
 * outlive this screen, so onCreate reattaches their progress runnables and this screen's handler
 * if a job is still running. A tap on a row passes network and busy checks, disables the row and
 * asks for confirmation. actionViewID remembers the row so onWindowFocusChanged can re-enable it.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;

import dxwt.android.Tools.GeneralFunction;

/*
 * 通讯录备份 主界面
 */
public class uiContactBackup extends SuperActivity {

	/**
	 * Its visibility serves as the busy flag: it is visible while a job runs, and btnListener
	 * ignores taps until it is hidden again.
	 */
	public ProgressBar progress = null;
	private TableRow tabBackup, tabRecover;
	private TextView phoneNumber, localCards, servicerCards, txtInstruction,txtPrivacy;
	private Handler handler = new Handler(); // 主线程中的Handler

	/**
	 * Holds -1 after every server attempt has failed; the UI then keeps the old text.
	 */
	private int serverPIMNumber = 0;
	private long localPIMNumber = 0;
	private Button btnBack = null;

	/**
	 * Fills the shared testversion layout with the instruction or privacy text; any other id gives
	 * an empty title and no text set.
	 */
	View.OnClickListener tipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			View view = LayoutInflater.from(uiContactBackup.this).inflate(R.layout.testversion, null);
			TextView txtTip = (TextView) view.findViewById(R.id.testTip);
			String title="";
			switch (v.getId()) {
			
			case R.id.txtInstruction: {
				txtTip.setText(R.string.userInstruction);
				title = "使用说明";
			}
				break;
				
			case R.id.txtPrivacy:{
				txtTip.setText(R.string.backupPrivacy);
				title = "隐私安全";	
			}
				break;

			default:
				break;
			}

			new AlertDialog.Builder(uiContactBackup.this).setTitle(title)
					.setView(view).setNegativeButton("确定", null).create()
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		
		progress = (ProgressBar) findViewById(R.id.progress);
		tabBackup = (TableRow) findViewById(R.id.tabBackup);
		tabRecover = (TableRow) findViewById(R.id.tabRecover);
		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		localCards = (TextView) findViewById(R.id.localCards);
		servicerCards = (TextView) findViewById(R.id.servicerCards);
		txtInstruction = (TextView) findViewById(R.id.txtInstruction);
		txtInstruction.setOnClickListener(tipListener);
		
		txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);
		txtPrivacy.setOnClickListener(tipListener);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		tabBackup.setOnClickListener(btnListener);
		tabRecover.setOnClickListener(btnListener);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The number is shown only when it has more than 10 characters, e.g. an 11-digit mobile
		// number; anything shorter hides the row.
		if (ConfigOperation.getOwnTel().length() > 10) {
			phoneNumber.setText(ConfigOperation.getOwnTel());
		} else {
			phoneNumber.setVisibility(View.GONE);
		}

		int simStatus=ConfigOperation.getSimStatus();
		// Counts are loaded only when neither a restore nor a sync thread is alive; the server
		// count also needs a SIM that is present and verified.
		if ((ContactManager.restoreContactThread == null || !ContactManager.restoreContactThread
				.isAlive())
				&& (ContactManager.synContactThread == null || !ContactManager.synContactThread
						.isAlive())) {
			getLocalPIMCount();
			if (simStatus != ConfigOperation.No_SimCard
					&& simStatus != ConfigOperation.No_Verify)
				getServerPIMCount();
		}

		// Reattach to a backup still running: size differing from hasDownSize means it is
		// unfinished. With size 200 and 50 done, the bar comes back at 50 of 200 and later updates
		// go through backupRun.
		if (ContactManager.backupContactThread != null
				&& ContactManager.backupContactThread.isAlive()
				&& ContactManager.backupContactThread.getSize() != ContactManager.backupContactThread
						.getHasDownSize()) {

			progress.setVisibility(View.VISIBLE);
			ContactManager.backupContactThread.setRefresh(backupRun);
			ContactManager.backupContactThread.setRefreshHandler(handler);
			progress.setMax(ContactManager.backupContactThread.getSize());
			progress.setProgress(ContactManager.backupContactThread
					.getHasDownSize());

		}

		if (ContactManager.restoreContactThread != null
				&& ContactManager.restoreContactThread.isAlive()
				&& ContactManager.restoreContactThread.getSize() != ContactManager.restoreContactThread
						.getHasDownSize()) {

			progress.setVisibility(View.VISIBLE);
			ContactManager.restoreContactThread.setRefresh(restoreRun);
			ContactManager.restoreContactThread.setRefreshHandler(handler);
			progress.setMax(ContactManager.restoreContactThread.getSize());
			progress.setProgress(ContactManager.restoreContactThread
					.getHasDownSize());

		}

	}

	// 从服务器端获取服务器端云通讯录数量
	public void getServerPIMCount() {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Up to five attempts with a 2 s sleep after each failure. Success needs a first
				// element "1" and exactly two elements, e.g. {"1","37"} gives 37.
				for (int i = 0; i < 5; i++) {
					String[] ret = WSConference.GetPimCount(ConfigOperation.getOwnTel());

					if (ret[0].equals("1") && ret.length == 2) {
						serverPIMNumber = Integer.parseInt(ret[1]);
						break;
					} else {
						serverPIMNumber = -1;
						GeneralFunction.threadSleep(2000);
					}
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(serverPIMNumber!=-1){
							servicerCards.setText(String.valueOf(serverPIMNumber));
						}
					}
				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();

	}

	// 从本地获取通讯录的数量
	private void getLocalPIMCount() {

		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// Read on the worker thread, then shown by the posted UI runnable.
				localPIMNumber = ContactManager.getLocalContactNum();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						localCards.setText(String.valueOf(localPIMNumber));
					}
				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A stored status other than connected drops the tap silently; a connected status is
			// then probed again, and a disabled result shows a toast.
			if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect)
				return;

			if (WSConference.checkNetWork() == WSConference.NetWork_Disable) {
				ConferenceConstant.showToast(uiContactBackup.this,
						R.string.strBadWeb);
			} else {

				if (progress.isShown())
					return;

				// The row stays disabled until the dialog is cancelled, a job ends successfully,
				// or the window regains focus.
				v.setEnabled(false);
				switch (v.getId()) {
				// 备份
				case R.id.tabBackup:
					showDialog("您将要备份您的通讯录数据，请确认", v);
					break;

				// 恢复
				case R.id.tabRecover:
					showDialog("您将要恢复您的通讯录数据，请确认", v);
					break;
				default:
					break;
				}
			}

		}
	};

	private int actionViewID = 0;

	private Handler hander = new Handler();

	// 用于显示备份进度
	private Runnable backupRun = new Runnable() {

		@Override
		public void run() {

			// Posted by the backup thread through the handler. Done means progress reached the
			// bar's max without a BadWeb status: the row is re-enabled, the bar is hidden with max
			// reset to 0, and the server count is reloaded. BadWeb or NoData only hide the bar
			// with a toast. Any other state just advances the bar.
			if (ContactManager.backupContactThread.getHasDownSize() == progress
					.getMax()
					&& ContactManager.backupContactThread.getStatus() != ContactManager.Contact_Operate_BadWeb) {
				ConferenceConstant.showToast(uiContactBackup.this,
						R.string.strAddreBackSuccess);
				tabBackup.setEnabled(true);
				progress.setVisibility(View.INVISIBLE);
				progress.setMax(0);
				getServerPIMCount();
			} else if (ContactManager.backupContactThread.getStatus() == ContactManager.Contact_Operate_BadWeb) {
				ConferenceConstant.showToast(uiContactBackup.this,
						R.string.strBadWeb);
				progress.setVisibility(View.INVISIBLE);
				progress.setMax(0);
			} else if (ContactManager.backupContactThread.getStatus() == ContactManager.Contact_Operate_NoData) {
				ConferenceConstant.showToast(uiContactBackup.this,
						R.string.strLocalContactIsNull);
				progress.setVisibility(View.INVISIBLE);
			} else {
				progress.setProgress(ContactManager.backupContactThread
						.getHasDownSize());
			}

		}
	};

	// 用于显示恢复进度
	private Runnable restoreRun = new Runnable() {

		@Override
		public void run() {

			// Same checks as backupRun, except that success reloads the local count on the UI
			// thread instead of the server count.
			if (ContactManager.restoreContactThread.getHasDownSize() == progress
					.getMax()
					&& ContactManager.restoreContactThread.getStatus() != ContactManager.Contact_Operate_BadWeb) {
				ConferenceConstant.showToast(uiContactBackup.this,
						R.string.strRestoreSuccess);
				tabRecover.setEnabled(true);
				progress.setVisibility(View.INVISIBLE);
				progress.setMax(0);
				localCards.setText(String.valueOf(ContactManager
						.getLocalContactNum()));
			} else if (ContactManager.restoreContactThread.getStatus() == ContactManager.Contact_Operate_BadWeb) {
				ConferenceConstant.showToast(uiContactBackup.this,
						R.string.strBadWeb);
				progress.setVisibility(View.INVISIBLE);
				progress.setMax(0);
			} else {
				Log.i("test", ""
						+ ContactManager.restoreContactThread.getHasDownSize());
				progress.setProgress(ContactManager.restoreContactThread
						.getHasDownSize());
			}
		}
	};

	private Runnable contactRefresh = new Runnable() {

		@Override
		public void run() {
			localCards.setText(String.valueOf(ContactManager
					.getLocalContactNum()));
			getServerPIMCount();
		}
	};

	/**
	 * Records the row id before the dialog shows, so the focus handler knows which row to
	 * re-enable.
	 */
	public void showDialog(String message, final View view) {
		setbtnView(view);

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (view.getId()) {

						case R.id.tabBackup:
							// Confirming while a backup thread is already alive does nothing.
							if (ContactManager.backupContactThread != null
									&& ContactManager.backupContactThread
											.isAlive()) {
								return;
							}
							progress.setVisibility(View.VISIBLE);
							ContactManager.backupContact(uiContactBackup.this,
									handler, backupRun, progress);
							break;

						case R.id.tabRecover:
							if (ContactManager.restoreContactThread != null
									&& ContactManager.restoreContactThread
											.isAlive()) {
								return;
							}
							
							// Runs the count request on a worker thread before restoring, the bar
							// shown meanwhile so that no second job starts; a reply of "1" with
							// count 0 means there is nothing to restore.
							progress.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									final String[] ret = WSConference.GetPimCount(
											ConfigOperation.getOwnTel());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (ret[0].equals("1")) {
												if (ret.length > 1 && !ret[1].equals("")
														&& Integer.parseInt(ret[1]) == 0) {
													progress.setVisibility(View.INVISIBLE);
													ConferenceConstant
															.showToast(uiContactBackup.this,
																	"云端无备份信息，请先备份...");
													return;
												}
												ContactManager.restoreContact(
														uiContactBackup.this, handler,
														restoreRun, progress);
											} else {
												// Any reply other than "1" is treated as a network
												// failure and the bar is hidden.
												progress.setVisibility(View.INVISIBLE);
												ConferenceConstant.showToast(
														uiContactBackup.this, "网络异常，恢复数据失败");
											}
										}
									});
								}
							}).start();
							break;

						default:
							break;
						}
					}
				})
				.setNeutralButton(R.string.strCancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel undoes the disable done in btnListener.
								view.setEnabled(true);
							}
						}).show();
	}

	public void setbtnView(View view) {
		actionViewID = view.getId();
	}

	public int getbtnView() {

		return actionViewID;
	}

	/**
	 * Re-enables the last row chosen in showDialog whenever focus changes, whatever the job's
	 * outcome; the instruction text is re-enabled only when focus is gained.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			txtInstruction.setEnabled(true);
		}
		System.out.println("按下的按钮ID："+(getbtnView() == R.id.tabBackup)+""+getbtnView());
		switch (getbtnView()) {
		// 备份
		case R.id.tabBackup:
			tabBackup.setEnabled(true);
			break;

		// 恢复
		case R.id.tabRecover:
			tabRecover.setEnabled(true);
			break;
		default:
			break;
		}
	}
}
