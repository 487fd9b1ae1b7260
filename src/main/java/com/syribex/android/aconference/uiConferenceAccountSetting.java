/*
 * Lets the user edit a stored name, email, card number and safety number and send them to the
 * server, or unregister the account. onCreate fills the fields from ConfigOperation. Save
 * validates the input, joins the four values with commas and sends them from UserInforSetThread.
 * That thread posts settingRun through settingHandler, so the results are stored locally and the
 * button is re-enabled on the UI thread. progressDialog also serves as a busy flag, non-null only
 * while a save is running. A TextWatcher on the card field keeps the safety-number field usable
 * only while the card number passes CheckcreditCardNo.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.GeneralFunction;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.acApplication;

import java.util.regex.Pattern;

public class uiConferenceAccountSetting extends SuperActivity
{
	private TextView txtAccountTitle = null;
	private EditText edtAccountName = null;
	private EditText edtLocalPhone = null;
	private EditText edtAccountEmail = null;
	private EditText edtCreditCard = null;
	private EditText edtSafetyNum = null;
	private Button btnSettingSave = null;
	private Button btnLogOut = null;
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.accountsetting);

		txtAccountTitle = (TextView) findViewById(R.id.txtAccountTitle);
		txtAccountTitle.requestFocus();
		txtAccountTitle.setFocusableInTouchMode(true);
		edtAccountName = (EditText) findViewById(R.id.edtAccountName);
		edtLocalPhone = (EditText) findViewById(R.id.edtLocalPhone);
		edtAccountEmail = (EditText) findViewById(R.id.edtAccountEmail);
		edtCreditCard = (EditText) findViewById(R.id.edtCreditCard);
		edtSafetyNum = (EditText) findViewById(R.id.edtSafetyNum);
		btnSettingSave = (Button) findViewById(R.id.btnSettingSave);
		btnLogOut = (Button) findViewById(R.id.btnLogOut);
		btnBack = (Button) findViewById(R.id.btnBack);

		btnSettingSave.setOnClickListener(btnOnClickListener);
		btnLogOut.setOnClickListener(btnOnClickListener);
		btnBack.setOnClickListener(btnOnClickListener);
		// Attached before the stored card is filled in below, so that setText already runs the
		// watcher and sets the safety field's state. The stored safety number is written after
		// that.
		edtCreditCard.addTextChangedListener(watcher);

		// The phone number is shown as is. The other stored values may be null and are shown only
		// when present.
		userTel = ConfigOperation.getOwnTel();
		userName = ConfigOperation.getUserName(uiConferenceAccountSetting.this);
		mail = ConfigOperation.getUserMailBox(uiConferenceAccountSetting.this);
		creditCard = ConfigOperation
				.getUserCreditCard(uiConferenceAccountSetting.this);
		safetyNum = ConfigOperation
				.getUserSafetyNum(uiConferenceAccountSetting.this);
		edtLocalPhone.setText(userTel);
		if (userName != null)
		{
			edtAccountName.setText(userName);
			// 使用InputFilter添加限制条件
			InputFilter[] fArray =
			{ new InputFilter.LengthFilter(10) };
			// The 10-character limit is applied only when a stored name exists.
			edtAccountName.setFilters(fArray);
		}
		if (mail != null)
		{
			edtAccountEmail.setText(mail);
		}
		if (creditCard != null)
		{
			edtCreditCard.setText(creditCard);
		}
		if (safetyNum != null)
		{
			edtSafetyNum.setText(safetyNum);
		}
	}

	private ProgressDialog progressDialog;
	private String userTel = null;
	private String userName = null;
	private String mail = null;
	private String creditCard = null;
	private String safetyNum = null;
	private String[] resultOfWeb = null;

	private Button.OnClickListener btnOnClickListener = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnBack:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(uiConferenceAccountSetting.this
						.getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				break;
			case R.id.btnSettingSave:
				if (GeneralFunction.canOperationWeb(uiConferenceAccountSetting.this))
				{
					// 能够链接到服务端的信息
					if (WSConference.checkNetWork() != WSConference.NetWork_Disable)
					{
						// A non-null dialog means a save thread is still running, so further taps
						// are ignored until it finishes.
						if (progressDialog == null)
						{
							// # and commas become full-width forms because commas separate the
							// four fields sent to the server. A name such as a,b would otherwise
							// add a fifth field.
							userName = edtAccountName.getText().toString()
									.replace("#", "＃").replace(",", "，");
							mail = edtAccountEmail.getText().toString();
							creditCard = edtCreditCard.getText().toString();
							safetyNum = edtSafetyNum.getText().toString().trim();
							// 检验邮箱的有效性（有内容的情况下进行校验，没内容的情况下不校验）
							if (!mail.equals(""))
							{
								String regex = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
								if (!Pattern.matches(regex, mail))
								{
									ConferenceConstant.showToast(
											uiConferenceAccountSetting.this,
											R.string.strMailIsWrong);
									edtAccountEmail.requestFocus();
									edtAccountEmail.setFocusableInTouchMode(true);
									edtAccountEmail.selectAll();
									// break leaves the switch, so nothing is sent until the
									// address is corrected.
									break;
								}
							}
							// 信用卡数字校验
							if (!creditCard.equals(""))
							{
								if (!CheckcreditCardNo(creditCard))
								{
									ConferenceConstant.showToast(
											uiConferenceAccountSetting.this,
											R.string.strCreditCardWrong);
									break;
								}
								edtAccountEmail.setFocusableInTouchMode(true);
							}
							// Example: name Li with no mail, card or safety number gives Li,,, as
							// the sent string.
							String userInfor = userName + "," + mail + ","
									+ creditCard + "," + safetyNum;
							progressDialog = ProgressDialog.show(
									uiConferenceAccountSetting.this,
									getString(R.string.strAlarm),
									getString(R.string.strIsSetting), true);
							new UserInforSetThread(userTel, userInfor).start();
							// Stays disabled until settingRun re-enables it.
							v.setEnabled(false);
						}
					}
					else
					{
						ConferenceConstant.showToast(
								uiConferenceAccountSetting.this,
								R.string.strBadWeb);
					}
				}
				break;
			case R.id.btnLogOut:
				// A stored number shorter than 10 characters is treated as unregistered, so only a
				// notice is shown.
				if (ConfigOperation.getOwnTel().length() < 10)
				{
					AlertDialog dialog = new AlertDialog.Builder(
							uiConferenceAccountSetting.this)
							.setTitle("温馨提示")
							.setMessage("对不起，您尚未注册，暂无法注销账户")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											dialog.cancel();
										}
									})
							.setNeutralButton("取消",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{

										}
									}).create();
					dialog.show();
					break;
				}
				else
				{
					if (GeneralFunction.canOperationWeb(uiConferenceAccountSetting.this))
					{
						// Unregistering needs a live connection and a SIM status other than
						// No_Verify. Otherwise a toast is shown and the switch ends.
						if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect)
						{
							ConferenceConstant.showToast(
									uiConferenceAccountSetting.this,
									R.string.strBadWeb);
							break;
						}
						else
						{
							if (ConfigOperation.getSimStatus() == ConfigOperation.No_Verify)
							{
								ConferenceConstant.showToast(acApplication
										.getInstance().getApplicationContext(),
										R.string.strNotifyRegister);
								break;
							}
							else
							{

								AlertDialog dialog = new AlertDialog.Builder(
										uiConferenceAccountSetting.this)
										.setTitle("温馨提示")
										.setMessage("您确定要注销账户")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener()
												{
													public void onClick(
															DialogInterface dialog,
															int whichButton)
													{
														ApplyConfeService
																.openDialog(R.string.clearUserInfo);
														// The clearing is handed to DeamonThread with this
														// activity. setResult then marks this screen's
														// result as OK for the caller.
														DeamonThread
																.getDeamonThread()
																.clearUserInfo(
																		true,
																		uiConferenceAccountSetting.this);
														setResult(RESULT_OK);
														dialog.cancel();
													}
												})
										.setNeutralButton("取消",
												new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{

													}
												}).create();
								dialog.show();
								break;
							}
						}
					}

				}

			default:
				break;
			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so the runnables it receives
	 * run there.
	 */
	private Handler settingHandler = new Handler();
	private Runnable settingRun = new Runnable()
	{
		@Override
		public void run()
		{
			// The reply counts as success only when its first element is the string 1. Only then
			// are the new values stored locally; otherwise the old ones stay. Either way, the save
			// button comes back and the keyboard is hidden.
			if (resultOfWeb != null && resultOfWeb.length > 0
					&& resultOfWeb[0].equals("1"))
			{
				ConfigOperation.setUserName(userName);
				ConfigOperation.writeUserCreditCard(uiConferenceAccountSetting.this, creditCard);
				ConfigOperation.writeUserSafetyNum(uiConferenceAccountSetting.this, safetyNum);
				ConfigOperation.writeUserMailBox(uiConferenceAccountSetting.this, mail);
				ConferenceConstant.showToast(uiConferenceAccountSetting.this,
						R.string.strAccountSettingSuccess);
			}
			else
				ConferenceConstant.showToast(
						uiConferenceAccountSetting.this,
						R.string.strCommitFail);
			btnSettingSave.setEnabled(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(uiConferenceAccountSetting.this
					.getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	/**
	 * 功能:判断卡号是否合法 参数:String cardNo,付款卡号 返回常量:True False
	 * 说明:校验号码长度及发卡行识别
	 */
	private boolean CheckcreditCardNo(String cardNo)
	{
		// Accepts by length and leading digits only. 13 digits pass when they start with 4. 14
		// digits pass when the first three form 300–305 or the number starts with 3095, 36 or 38.
		// 15 digits pass when they start with 34 or 37. Any length other than 13 to 16 fails.
		boolean valid = true;
		Integer creditCardL = cardNo.length();
		if (!(creditCardL == 13 && cardNo.startsWith("4")))
		{
			if (creditCardL == 14)
			{
				Integer IcreditCard = Integer.valueOf(cardNo.substring(0, 3));
				if (!((IcreditCard >= 300 && IcreditCard <= 305)
						|| cardNo.startsWith("3095") || cardNo.startsWith("36") || cardNo
						.startsWith("38")))
					valid = false;
			}
			else if (!(creditCardL == 15 && (cardNo.startsWith("34") || cardNo
					.startsWith("37"))))
			{
				if (creditCardL == 16)
				{
					// 16 digits pass when they start with 4 or 6011, when the first four form
					// 3528–3589, when the first two form 51–55, or when they start with 622 and
					// digits four to six form 126–925. Example: 6221260000000000 gives 126 and
					// passes; 6229260000000000 gives 926 and fails.
					Integer IcreditCard1 = Integer.valueOf(cardNo.substring(0,
							4));
					Integer IcreditCard2 = Integer.valueOf(cardNo.substring(3,
							6));
					Integer IcreditCard3 = Integer.valueOf(cardNo.substring(0,
							2));
					if (!(cardNo.startsWith("4")
							|| cardNo.startsWith("6011")
							|| (IcreditCard1 >= 3528 && IcreditCard1 <= 3589)
							|| (cardNo.startsWith("622")
									&& IcreditCard2 >= 126 && IcreditCard2 <= 925) || (IcreditCard3 >= 51 && IcreditCard3 <= 55)))
						valid = false;
				}
				else
					valid = false;
			}
		}
		return valid;
	}

	class UserInforSetThread extends Thread
	{
		private String userTel = null;
		private String userInfor = null;

		public UserInforSetThread(String userTel, String userInfor)
		{
			this.userTel = userTel;
			this.userInfor = userInfor;
		}

		@Override
		public void run()
		{
			// Runs off the UI thread; the result is left in the activity's field for settingRun to
			// read.
			resultOfWeb = WSConference.UserInforSet(userTel, userInfor);
			progressDialog.dismiss();
			// Cleared before posting, so once settingRun re-enables the button a new save can
			// start.
			progressDialog = null;
			settingHandler.post(settingRun);
		}
	}

	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// An empty or rejected number clears and locks the safety field, so a safety number is
			// only kept next to a card that passes the check.
			if (s.length() > 0 && CheckcreditCardNo(s.toString()))
			{
				edtSafetyNum.setEnabled(true);
				edtSafetyNum.setFocusableInTouchMode(true);
			}
			else
			{
				edtSafetyNum.setText("");
				edtSafetyNum.setEnabled(false);
				edtSafetyNum.setFocusableInTouchMode(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
}
