/*
 * Recharges the user's account with a mobile prepaid card and shows the current balance. The
 * balance is fetched on a worker thread at startup and on each refresh, then written to the screen
 * on the UI thread. To pay, the user enters the card serial number and password, picks a face
 * value, and confirms. An AccountRecharge thread then submits the card, polls the order status,
 * and posts resultRunnable to the UI handler, which turns status codes into toasts through
 * mapwebRet. The click handler sets serialNumber, password, moneyValue and userPhone before the
 * thread starts, and the thread and resultRunnable share resultOfWeb and oderNumber.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.GeneralFunction;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 移动充值卡充值界面
 */
public class uiMobileCardRecharge extends SuperActivity {
	private EditText edtSerialNumber;
	private EditText edtPassword;
	private TableRow tabMoneyValue;
	private Button btnSurePay;
	private TextView txtMoneyValue;
	private TextView txtSerialNum;
	/**
	 * Single progress dialog built by onCreateDialog for showDialog(0); the result paths in
	 * resultRunnable and the timeout timer dismiss it.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Created only by the refresh button; refreshRunnable dismisses it once the balance result is
	 * shown.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Latest web-service reply, written by AccountRecharge and by the delayed query in
	 * resultRunnable; index 0 equal to "1" means the call succeeded, and index 1 carries the
	 * payload.
	 */
	private String[] resultOfWeb = null;
	private String userPhone = null;
	private String serialNumber = null;
	private String password = null;
	private String moneyValue = null;
	/**
	 * Reply of the balance request, kept separate from resultOfWeb so a refresh does not overwrite
	 * a recharge in progress.
	 */
	String[] ResultOfWeb;
	private Handler handler = new Handler();
	private Button btnBack = null;
	SpannableStringBuilder builder;
	/**
	 * Order number taken from the AccountRecharge reply and passed to every SearchRecharge call.
	 */
	String oderNumber = null;

	/**
	 * Maps status codes returned by the service to the messages shown to the user.
	 */
	private Map<String, String> mapwebRet = new HashMap<String, String>();
	private TextView remainingMoney;
	private Button btnrefreah;
	/**
	 * Upper bound on AccountRecharge submissions in one attempt.
	 */
	private static final int Web_Access_Count = 5;  //  接口可访问次数
	
	/**
	 * Posted to the UI thread by the timeout timer, so the pay button works again after a busy
	 * failure.
	 */
	private Runnable payBtnRefresh = new Runnable() {
		@Override
		public void run() {
			btnSurePay.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_cardrecharge);
		
		edtSerialNumber = (EditText) findViewById(R.id.edtSerialNumber);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		tabMoneyValue = (TableRow) findViewById(R.id.tabMoneyValue);
		btnSurePay = (Button) findViewById(R.id.btnSurePay);
		// Stays disabled until either input field receives text.
		btnSurePay.setEnabled(false);
		txtMoneyValue = (TextView) findViewById(R.id.txtMoneyValue);
		txtSerialNum = (TextView) findViewById(R.id.txtSerialNum);
		remainingMoney = (TextView) findViewById(R.id.remainingMoney);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnrefreah = (Button) findViewById(R.id.refresh);
		btnrefreah.setOnClickListener(btnListener);
		
		// Focus goes to the label, so neither edit text holds the initial focus.
		txtSerialNum.requestFocus();
		txtSerialNum.setFocusableInTouchMode(true);
		
		edtSerialNumber.addTextChangedListener(InputSerialNumberListener);
		edtPassword.addTextChangedListener(InputPasswordListener);

		tabMoneyValue.setOnClickListener(btnListener);
		btnSurePay.setOnClickListener(btnListener);
		btnBack.setOnClickListener(btnListener);
		// The balance request starts before the message map is filled; the map is read only later,
		// by resultRunnable.
		LoadFeeRemain();
		
		// 提示信息
		mapwebRet.put("1", "销卡成功，订单失败");
		// Codes are looked up with strResult[0] after submission and strResult[3] after the order
		// query. An unlisted code yields null as the toast text.
		mapwebRet.put("7", "卡号,卡密,卡面额不符合规则");
		mapwebRet.put("1002", "本张卡密您提交过于频繁，请您稍后再试");
		mapwebRet.put("1003", "不支持的卡类型（比如电信地方卡）");
		mapwebRet.put("1004", "不支持的卡类型（比如电信地方卡）");
		mapwebRet.put("1006", "充值卡无效");
		mapwebRet.put("1007", "卡内余额不足");
		mapwebRet.put("1008", "余额卡过期（有效期1个月）");
		mapwebRet.put("1010", "此卡正在处理中");
		mapwebRet.put("10000", "发生未知错误,请稍候再试...");
		mapwebRet.put("2005", "此卡已使用");
		mapwebRet.put("2007", "该卡为假卡");
		mapwebRet.put("2008", "该卡种正在维护");
		mapwebRet.put("2009", "浙江省移动维护");
		mapwebRet.put("2010", "江苏省移动维护");
		mapwebRet.put("2011", "福建省移动维护");
		mapwebRet.put("2012", "辽宁省移动维护");
		mapwebRet.put("2013", "该卡已被锁定");
		mapwebRet.put("2014", "系统繁忙，请稍后再试");
		mapwebRet.put("5", "卡号数目过多(最多10张)");
		mapwebRet.put("11", "订单号重复");
		mapwebRet.put("66", "支付金额有误");
		mapwebRet.put("95", "支付方式未开通");
		mapwebRet.put("112", "未开通此类卡业务");
		mapwebRet.put("8001", "卡面额组填写错误");
		mapwebRet.put("8002", "卡号密码为空或者数量不相等");
		mapwebRet.put("2", "卡号提交过于频繁,请稍侯再试");
		mapwebRet.put("-1", "此卡无效，请核对后再次输入");
	}   
	
	/**
	 * Keeps the web-service call off the UI thread; refreshRunnable hands its result back through
	 * runOnUiThread.
	 */
	private void LoadFeeRemain(){
		Thread thr = new Thread(new Runnable() {

			@Override
			public void run() {
				refreshRunnable();
			}
		});
		thr.start();
		
	}
	
	//  更新余额
	private void refreshRunnable() {

		// 返回剩余费用 ResultOfWeb[0]:1:成功;ResultOfWeb[1]: 值
		ResultOfWeb = WSConference.FeeRemain(ConfigOperation.getOwnTel());
		// The view is updated on the UI thread because this method runs on a worker thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (WSConference.getNetWorkStatus()!=WSConference.NetWork_Connect) 
				{
					remainingMoney.setText("网络错误,更新失败！");		
				} 
				else {
					// The payload is '#'-separated and the first field is the balance, so "12.5#x"
					// is shown as "12.50元".
					if (ResultOfWeb[0].equals("1")) {
						
						// 余额为返回值的第一项，保留两位小数
						remainingMoney
								.setText(new DecimalFormat("0.00").format(Double.parseDouble(ResultOfWeb[1].split("#")[0]))+"元");
					} else {
						remainingMoney.setText("网络错误,更新失败！");
					}
				}
				// Null on the startup load, because only the refresh button creates this dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	// 两个输入框输入变化交给这里处理
	private TextWatcher InputSerialNumberListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each watcher checks only its own field, so clearing one field disables the button
			// even when the other still has text.
			if (s.length() > 0)
				btnSurePay.setEnabled(true);
			else
				btnSurePay.setEnabled(false);
			// Once the serial number reaches 17 characters, the soft keyboard is toggled.
			if (s.length() >= 17) {
				InputMethodManager in = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	private TextWatcher InputPasswordListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0)
				btnSurePay.setEnabled(true);
			else
				btnSurePay.setEnabled(false);
			// The same keyboard toggle happens for the password at 21 characters.
			if (s.length() >= 21) {
				InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	/**
	 * Runs on the UI thread. For a successful order whose status reply is "1#1#50#x", it waits one
	 * second, queries again, and if the new reply's second field is "1" it adds 50 to the stored
	 * balance and reports 50.
	 */
	private Runnable resultRunnable = new Runnable() {
		String[] strResult = null;

		@Override
		public void run() {
			try {
				if (resultOfWeb == null || resultOfWeb.length <= 0) {
					return;
				}
				if (resultOfWeb[0].equals("1")) {
					strResult = resultOfWeb[1].split("#");

					for (int i = 0; i < strResult.length; i++) {
						System.out.println(strResult[i]);
					}

					// Any reply without exactly four fields is treated as incomplete and shown as
					// the generic error for code 10000.
					if (strResult.length == 4) {// 存在数据
						if (strResult[0].equals("1")) {// 接口返回成功生成订单
							handler.postDelayed(new Runnable() {// 一秒后查询订单状态
								@Override
								public void run() {
									// The repeat query runs on a new thread, and its result is
									// posted back through the handler before any dialog or toast
									// is touched.
									new Thread() {// 查询在线程中进行，结果交回界面线程
										@Override
										public void run() {
											resultOfWeb = WSConference
													.SearchRecharge(oderNumber);
											handler.post(new Runnable() {
												@Override
												public void run() {
													// Reads the reply from the repeat query, which has
													// replaced the shared resultOfWeb.
													strResult = resultOfWeb[1].split("#");
													if (strResult[1].equals("1")) {// 充值成功
														dialog.dismiss();
														ConfigOperation
																.setCurrentBalance(ConfigOperation
																		.getCurrentBalance()
																		+ Float.parseFloat(strResult[2]));
														ConferenceConstant
																.showToast(
																		uiMobileCardRecharge.this,
																		"充值成功，充值金额是："
																				+ strResult[2]);
													} else {
														dialog.dismiss();
														ConferenceConstant
																.showToast(
																		uiMobileCardRecharge.this,
																		mapwebRet
																				.get(strResult[3]));
													}
												}
											});
										}
									}.start();
								}
							}, 1000);
						} else {
							dialog.dismiss();
							ConferenceConstant.showToast(
									uiMobileCardRecharge.this,
									mapwebRet.get(strResult[0]));
						}
					} else {// 返回数据不完整
						dialog.dismiss();
						ConferenceConstant.showToast(
								uiMobileCardRecharge.this, mapwebRet.get("10000"));
					}
				} else {
					dialog.dismiss();
					ConferenceConstant.showToast(
							uiMobileCardRecharge.this, "数据提交失败,请检查网络");
				}
			} finally {
				// Runs on every path, including the early return for an empty reply, so the button
				// is enabled again before a delayed query finishes.
				btnSurePay.setEnabled(true);
			}
		}
	};

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btnBack: {
				finish();
				break;
			}
			case R.id.refresh: {
				// The spinner is dismissed inside refreshRunnable after the balance text is set.
				progressDialog = ProgressDialog.show(uiMobileCardRecharge.this,
						"请稍等...", "正在更新账户余额...", true);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						refreshRunnable();
					}
				});
				thread.start();
				break;
			}
			case R.id.tabMoneyValue: {
				// The row stays disabled until an item or Cancel is chosen, so a second tap cannot
				// open another dialog.
				v.setEnabled(false);
				final String[] moneyValueArray = getResources()
						.getStringArray(R.array.strMoneyValue);

				// 清除吐丝
				if (null != ConferenceConstant.dxwtToast) {
					ConferenceConstant.dxwtToast.cancel();
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						uiMobileCardRecharge.this);
				dialog.setSingleChoiceItems(moneyValueArray, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Shows the chosen item's full text, such as "50元".
								txtMoneyValue.setText(moneyValueArray[which]
										.substring(0, moneyValueArray[which]
												.length()));
								v.setEnabled(true);
								dialog.dismiss();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								v.setEnabled(true);
							}
						}).show();
				break;
			}

			case R.id.btnSurePay: {
				// Every early return below enables the button again, so a failed check never
				// leaves it locked.
				v.setEnabled(false);
				// 检测网络
				if (GeneralFunction.canOperationWeb(uiMobileCardRecharge.this)) {
					if (WSConference.checkNetWork() == WSConference.NetWork_Disable) {
						ConferenceConstant.showToast(
								uiMobileCardRecharge.this, R.string.strBadWeb);
						v.setEnabled(true);
						return;
					}
				} else {
					v.setEnabled(true);
					return;
				}

				serialNumber = edtSerialNumber.getText().toString();
				password = edtPassword.getText().toString();
				moneyValue = txtMoneyValue.getText().toString();

				if (serialNumber == null || serialNumber.equals("")) {
					ConferenceConstant.showToast(
							uiMobileCardRecharge.this, "请输入序列号");
					v.setEnabled(true);
					return;
				} else if (!Pattern.matches("^[A-Za-z0-9]+$", serialNumber)) {
					ConferenceConstant.showToast(
							uiMobileCardRecharge.this, "请输入正确的序列号");
					v.setEnabled(true);
					return;
				}

				if (password == null || password.equals("")) {
					ConferenceConstant.showToast(
							uiMobileCardRecharge.this, "请输入密码");
					v.setEnabled(true);
					return;
				} else if (!Pattern.matches("^[A-Za-z0-9]+$", password)) {
					ConferenceConstant.showToast(
							uiMobileCardRecharge.this, "请输入正确的密码");
					v.setEnabled(true);
					return;
				}

				if (moneyValue == null || moneyValue.equals("")) {
					ConferenceConstant.showToast(
							uiMobileCardRecharge.this, "请选择金额");
					v.setEnabled(true);
					return;
				}
				// Drops the last character of the display text, so "50元" becomes "50", the amount
				// sent to the service.
				moneyValue = txtMoneyValue.getText().toString().substring(
						0, txtMoneyValue.getText().length() - 1);
				userPhone = ConfigOperation.getOwnTel();
				btnSurePay.setEnabled(false);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						uiMobileCardRecharge.this);
				alertDialog.setTitle(R.string.strNotifyMsg);

				String strAlertMsg = "你要充值的金额为： " + moneyValue
						+ "  元\n\n"
						+ "请务必使用与此面额相同的移动充值卡,否则会导致支付不成功,或支付金额丢失(使用面额100元的移动充值卡但选择50元,高于50元部分不返还;使用50元卡但选择100元,支付失败50元不返还),不支持彩铃充值卡和短信充值卡,选择任何面额彩铃充值卡,将不予退还任何金额";

				// 设置文字大小
				TextView alertMsgView = new TextView(uiMobileCardRecharge.this);
				alertMsgView.setTextSize(16);
				alertMsgView.setText(strAlertMsg);
				alertDialog.setView(alertMsgView);

				alertDialog.setPositiveButton(R.string.strSure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// showDialog(0) makes onCreateDialog configure the progress dialog
								// before the worker thread starts.
								showDialog(0);
								// 交给线程去实现
								new AccountRecharge().start();
							}
						});
				alertDialog.setNeutralButton(R.string.strCancle,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only Cancel enables the button again; Confirm leaves it disabled
								// until the result or the timeout.
								v.setEnabled(true);
								dialog.dismiss();
							}
						});
				alertDialog.show();

				
				break;
			}
             default:
            	 break;
			}
		}
	};

	/**
	 * Submits the card, waits for the order status, and hands the reply to resultRunnable. A timer
	 * aborts it after a minute.
	 */
	class AccountRecharge extends Thread {
		/**
		 * Set by the timeout task; the polling loop returns when it sees this flag, and the result
		 * is then not posted.
		 */
		private boolean destory = false;

		@Override
		public void run() {
			// The first run comes 60 seconds after scheduling. If the dialog exists, it dismisses
			// the dialog, shows the busy message, sets destory and enables the pay button again.
			Timer applyTimer = new Timer();
			applyTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Prepares a looper on the timer thread before the toast call is made from
					// there.
					Looper.prepare();
					if (applyTimer != null) {
						if (null != dialog) {
							applyTimer.cancel();
							dialog.dismiss();

							ConferenceConstant
									.showToast(uiMobileCardRecharge.this,
											R.string.strServiceIsBusy);

							destory = true;
							runOnUiThread(payBtnRefresh);

							AccountRecharge.this.interrupt();
						}
					}
					Looper.loop();
				}
			}, 60000, 60000);

			// Stops at the first reply whose index 0 is "1". For example, if the first two fail
			// and the third succeeds, three calls are made. If all five fail, the fifth reply is
			// posted, and resultRunnable reports a submission failure.
			for (int i = 0; i < Web_Access_Count; i++) {
				resultOfWeb = WSConference.AccountRecharge(userPhone,
						moneyValue, moneyValue, serialNumber, password, "SZX");

				if (resultOfWeb[0].equals("1") || i+1==Web_Access_Count) {
					System.out.println("rr"+resultOfWeb[0]+"     fsdg"+resultOfWeb[resultOfWeb.length-1]);
					if (resultOfWeb[0].equals("1")) {// 接口返回成功生成订单
						oderNumber = resultOfWeb[1];
						// Polls once a second until the status reply has a non-empty first
						// element, or until the timeout sets destory.
						do {
							if (destory) {
								return;
							}

							resultOfWeb = WSConference
									.SearchRecharge(oderNumber);
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while (TextUtils.isEmpty(resultOfWeb[0]));

						// After a timeout, the busy message and dialog dismissal have already
						// happened, so nothing is posted.
						if (!destory) {
							handler.post(resultRunnable);
						}
					} else {
						handler.post(resultRunnable);
					}

					// The timer is cancelled once a result is handled, so the busy message cannot
					// follow a real result.
					if (applyTimer != null) {
						applyTimer.cancel();
					}

					break;
				} 
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// One ProgressDialog is reused for all ids; only id 0 gets a title, a message and an
		// indeterminate, non-cancelable style.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		switch (id) {
		case 0:
			dialog.setTitle(R.string.strMobileRecharge);
			dialog.setMax(100);
			dialog.setIndeterminate(true);
			dialog.setMessage(getString(R.string.strIsRecharge));
			dialog.setCancelable(false);
			break;
		}
		return dialog;
	}

	/**
	 * Colors the text red from index 8 to the end; for a 12-character string that is characters 8
	 * to 11. A string shorter than 8 characters makes setSpan throw.
	 */
	public SpannableStringBuilder getBuilder(String string) {
		builder = new SpannableStringBuilder(string);

		ForegroundColorSpan colorNumber = new ForegroundColorSpan(Color.RED);
		builder.setSpan(colorNumber, 8, string.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		return builder;
	}
}
