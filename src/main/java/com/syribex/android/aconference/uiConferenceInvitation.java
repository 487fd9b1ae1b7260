/*
 * Lets the user enter a recommender's phone number and confirm it through WSConference, and offers
 * invitation by message or sharing through a chosen blog service. onCreate reads the own number
 * and any stored invitation from ConfigOperation, and the text watcher shows the verify button
 * only while the field has text and no invitation is stored. A verify click checks the input on
 * the UI thread, then webResult runs on a new thread, retries the call and posts the outcome back
 * through handler; on success the code is stored and the field is locked. The ResultOfWeb and
 * recommendtel fields are shared between that worker and the runnables it posts.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceGroup;

import dxwt.android.Tools.GeneralFunction;
import dxwt.android.net.WebService;

public class uiConferenceInvitation extends SuperActivity {

	private TableRow tabInviteByMessage, tabShareToBlog;
	private TextView txtRecom, txtInvitePhone;
	private EditText edtRecommendPhone;
	private Button btnVerify;
	/**
	 * Written by the worker in webResult and read by the runnable it posts to handler; the first
	 * element is the result code.
	 */
	private String[] ResultOfWeb;
	private String ownTel;
	private String recommendtel;
	/**
	 * Created with the activity on the UI thread, so everything the worker posts here runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private Button btnBack = null;

	// 微博登录
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";// 替换为开发者的appkey
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";// 替换为开发者的appkey，与appkey对应的appSecret
	private static final String URL_ACTIVITY_CALLBACK = "weiboandroidsdk://TimeLineActivity"; // 替换为开发者的回调页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation);// 对应Layout层的xml文件

		tabInviteByMessage = (TableRow) findViewById(R.id.tabInviteByMessage);
		tabShareToBlog = (TableRow) findViewById(R.id.tabShareToBlog);
		txtRecom = (TextView) findViewById(R.id.txtRecom);
		txtInvitePhone = (TextView) findViewById(R.id.txtInvitePhone);

		edtRecommendPhone = (EditText) findViewById(R.id.edtRecommendPhone);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setVisibility(View.GONE);
		btnVerify.setEnabled(false);
		// A verified SIM with a stored invitation means the code was already accepted, so it is
		// shown read-only and the button stays hidden. This setText runs before the watcher is
		// attached below, so it does not make the button reappear.
		if (ConfigOperation.getSimStatus() == ConfigOperation.Has_Verify
				&& !TextUtils.isEmpty(ConfigOperation.getConferenceInvatation())) {
			edtRecommendPhone.setText(ConfigOperation.getConferenceInvatation());
			edtRecommendPhone.setEnabled(false);
			btnVerify.setVisibility(View.GONE);
		}
		btnBack = (Button) findViewById(R.id.btnBack);
		// 显示推荐码获取方式
		txtRecom.requestFocus();
		txtRecom.setFocusableInTouchMode(true);

		tabInviteByMessage.setOnClickListener(btnListener);
		tabShareToBlog.setOnClickListener(btnListener);
		btnVerify.setOnClickListener(btnListener);
		btnBack.setOnClickListener(btnListener);
		edtRecommendPhone.addTextChangedListener(watcher);
		edtRecommendPhone.setOnFocusChangeListener(edtFocus);

		// 显示本人手机号
		ownTel = ConfigOperation.getOwnTel();
		// With no own number the phone row is hidden and left empty; a later verify click reads
		// that empty text and refuses to submit.
		if (ownTel == null || ownTel.equals("")) {
			txtInvitePhone.setText("");
			txtInvitePhone.setVisibility(View.GONE);
		} else {
			txtInvitePhone.setText(ownTel);
		}

		// 手机是否可以认证推荐码
		ConfigOperation.getInviteNumber(uiConferenceInvitation.this);

	}

	/**
	 * 提交推荐码验证，网络异常时最多重试5次; runs on a worker thread and shows its result through the
	 * UI handler.
	 */
	private Runnable webResult = new Runnable() {
		public void run() {
			recommendtel = edtRecommendPhone.getText().toString();
			// Up to five attempts. A reply whose first element is Out_Web_Bad or In_Web_Bad is
			// retried, any other reply ends the loop, and a missing connection at any attempt ends
			// at once with badWeb. For example, In_Web_Bad and then "1" breaks on the second
			// attempt and shows success, while five bad replies in a row post badWeb instead.
			for (int i = 0; i < 5; i++) {
				if (WSConference.getNetWorkStatus() == WSConference.NetWork_Connect) {

					ResultOfWeb = WSConference.Invitation(ownTel, recommendtel);

					if (!ResultOfWeb[0].equals(WebService.Out_Web_Bad)
							&& !ResultOfWeb[0].equals(WebService.In_Web_Bad)) {
						break;
					}
					if (i + 1 == 5) {
						handler.post(badWeb);
						return;
					}

				} else {
					handler.post(badWeb);
					return;
				}
			}

			// Result handling is posted to the UI thread because it touches views and shows
			// toasts.
			handler.post(new Runnable() {
				public void run() {
					if (ResultOfWeb != null
							&& ResultOfWeb.length >= 1) {
						String resultCode = ResultOfWeb[0];
						System.out.println("邀请返回值"+resultCode);
						// Code "1" is the accepted case: the flag and the code are saved so that
						// later visits reopen with the field locked. "-1" and "-2" have their own
						// messages, and every other code falls through to the account message.
						if (resultCode.equals("1")) {
							ConferenceConstant.showToast(uiConferenceInvitation.this, R.string.strVerifyInviteSuccess);
							//验证成功之后
							ConfigOperation.writeInviteNumber(uiConferenceInvitation.this, "1");
							edtRecommendPhone.setEnabled(false);
							ConfigOperation.setConferenceInvatation(edtRecommendPhone
									.getText().toString());
							btnVerify.setVisibility(View.GONE); 

						} else if (resultCode.equals("-1")) {
							ConferenceConstant.showToast(uiConferenceInvitation.this, R.string.strCanNotVerifyTwice);
						} else if (resultCode.equals("-2")) {
							ConferenceConstant.showToast(uiConferenceInvitation.this, R.string.strhasNoqualification);
						}else{
							ConferenceConstant.showToast(uiConferenceInvitation.this, R.string.strAccountHasNotExist);
					
						}
					}
				}
			});
		}
	};

	private Runnable badWeb = new Runnable() {
		public void run() {
			ConferenceConstant.showToast(uiConferenceInvitation.this, R.string.strBadWeb);
		}
	};

	/**
	 * 自定义EditText焦点监听器
	 */
	private View.OnFocusChangeListener edtFocus = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only on losing focus; toggleSoftInput flips the keyboard's current state rather
			// than forcing it closed.
			if (!hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	/**
	 * 自定义EditText文本变化监听器
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The button appears only while there is text and no invitation is stored, so after a
			// successful verification further edits cannot bring it back.
			if (s.length() > 0
					&& TextUtils.isEmpty(ConfigOperation.getConferenceInvatation())) {
				btnVerify.setVisibility(View.VISIBLE);
				btnVerify.setEnabled(true);
			} else {
				btnVerify.setVisibility(View.GONE);
				btnVerify.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 自定义按钮监听器
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			// 点击通过短信邀请按钮时跳转短信邀请页
			case R.id.tabInviteByMessage:
				// A fresh empty group replaces whatever was in the shared
				// ConferenceConstant.newConference before the message invitation screen opens.
				ConferenceConstant.newConference = new EnConferenceGroup();
				intent.setClass(uiConferenceInvitation.this,
						uiMessageInvitation.class);
				startActivity(intent);
				break;
			case R.id.tabShareToBlog:// 点击分享到微博

				// Without a connection the click ends here with a toast and no dialog is shown.
				if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
					ConferenceConstant.showToast(uiConferenceInvitation.this, "无可用网络，请检查网络");
					return;
				}

				String[] blogsArray = null;
				// On SDK levels above 7 the list has two entries, otherwise one, so index 1 and
				// showTencentWeiboView can only be picked on the newer levels.
				if (Build.VERSION.SDK_INT > 7) {
					blogsArray = new String[] { "新浪微博", "腾讯微博" };
				} else {
					blogsArray = new String[] { "新浪微博" };
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						uiConferenceInvitation.this);
				// No item is preselected (-1); picking one opens the matching view and dismisses
				// the dialog.
				builder.setSingleChoiceItems(blogsArray, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									showSinaWeiboView();
									break;
								case 1:
									showTencentWeiboView();
									break;

								default:
									break;
								}
								dialog.dismiss();
							}

						}).setNegativeButton("取消", null).show();

				break;
			case R.id.btnVerify: // 点击提交按钮
				// The checks run in this order and the first failure stops the submit: empty
				// field, the user's own number, own number not shown, then
				// GeneralFunction.CheckRegisterPhoneNo. Only input that passes all four starts
				// webResult.
				recommendtel = edtRecommendPhone.getText().toString();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The window's own token: getCurrentFocus is null when no view holds focus.
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// 判断推荐人手机号为空
				
				if (recommendtel.equals("")) {
					ConferenceConstant.showToast(uiConferenceInvitation.this, R.string.strNotifyInNumber);
					recommendtel = null;
				// 判断推荐人手机号是否为自己
				} else if (recommendtel.equals(ownTel)) {
					ConferenceConstant.showToast(uiConferenceInvitation.this,R.string.strCanNotInputOwnTel);
					// Clearing the field fires the watcher, which hides the verify button until
					// new text is typed.
					edtRecommendPhone.setText("");
				// 判断本人手机号是否读取出来
				} else if (txtInvitePhone.getText().toString().equals("")) {
					ConferenceConstant.showToast(uiConferenceInvitation.this,R.string.strCanNotVerifyInShow);
					edtRecommendPhone.setText("");
				// 判断推荐手机号码合法性
				} else if (!GeneralFunction.CheckRegisterPhoneNo(recommendtel)) {
					ConferenceConstant.showToast(uiConferenceInvitation.this, R.string.strstrNotLegalPhone);
					recommendtel = null;
					return;
				}else{
					// The retries run on a worker thread, off the UI thread.
					new Thread(webResult).start();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void showTencentWeiboView()
	{
		showWeiboView(2);
	}
	
	private void showSinaWeiboView()
	{
		showWeiboView(1);
	}

	/**
	 * type is 1 from showSinaWeiboView and 2 from showTencentWeiboView; both open the same
	 * activity and differ only in the weiboType extra.
	 */
	private void showWeiboView(int type) {
		Intent intent=new Intent(this,TencentWebViewActivity.class);
		intent.putExtra("weiboType",type);
		startActivity(intent);
	}

}
