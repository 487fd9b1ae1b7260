/*
 * Collects free-text feedback and sends it to a server along with the user's own phone number, the
 * device model and the app version. It also offers a customer-service call chooser and a
 * rating-page link. The Submit button starts disabled, and the text watcher enables it only when
 * the text is not all spaces. A Submit click checks the length and the network, shows a progress
 * dialog and starts SubmitThread. That thread calls the web service off the UI thread, stores the
 * reply in ResultOfWeb and posts webResult through handler. The service and rating buttons disable
 * themselves while their dialog is open, and each way of closing that dialog re-enables them.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;

import java.util.regex.Pattern;

public class uiConferenceAdvise extends SuperActivity {
	private Button btnSubmit;

	private Button servicebtn;

	private Button btnBack = null;

	private Button btnURI = null;

	/**
	 * Submit refuses text whose length is this value or more, so at most 7999 characters are ever
	 * sent.
	 */
	public static final int charCount = 8000;

	private EditText edtOpinionText = null;

	private String tel;

	private String version;
	/**
	 * Written by SubmitThread on its worker thread and read by webResult on the UI thread after
	 * the handler post; element 0 holds the result code.
	 */
	private String[] ResultOfWeb;
	/**
	 * Set from the edit box on each Submit click before SubmitThread starts, and read by that
	 * thread as the feedback body.
	 */
	private String opinion;

	/**
	 * Null means no progress dialog exists; SubmitThread sets it back to null after dismissing it,
	 * so the next submission builds a new one.
	 */
	private ProgressDialog progressDialog = null;

	final String[] phone = new String[] { "01000000000", "01000000001" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advise);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		servicebtn = (Button) findViewById(R.id.service);

		btnBack = (Button) findViewById(R.id.btnBack);
		edtOpinionText = (EditText) findViewById(R.id.edtOpinionText);

		btnSubmit.setOnClickListener(btnListener);
		servicebtn.setOnClickListener(btnListener);
		btnBack.setOnClickListener(btnListener);
		edtOpinionText.addTextChangedListener(watcher);
		edtOpinionText.setSingleLine(false);

		tel = ConfigOperation.getOwnTel();
		version = ConfigOperation.getCurrentVersion();

		btnSubmit.setEnabled(false);
		btnURI = (Button) findViewById(R.id.btnURI);
		btnURI.setOnClickListener(btnListener);
	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it,
	 * such as webResult, run on the UI thread.
	 */
	private Handler handler = new Handler();

	class SubmitThread extends Thread {
		public void run() {
			// 提交意见给服务器
			ResultOfWeb = WSConference.SubmitFeedback(tel, Build.MODEL, version,
					opinion);
			progressDialog.dismiss();
			// Dismissing before posting the result means the dialog is gone before any toast
			// appears or the activity finishes.
			progressDialog = null; // 下次提交时重新显示
			handler.post(webResult);
		}
	}

	private Runnable webResult = new Runnable() {
		@Override
		public void run() {
			// A null or empty reply shows no message and leaves the screen open.
			if (ResultOfWeb != null && ResultOfWeb.length > 0) {
				String resultCode = ResultOfWeb[0];

				// Code "1" means success: a toast, then the screen closes. "-10" shows the
				// no-network message, and any other code shows the failure message.
				if (resultCode.equals("1")) {
					// 意见递交成功

					ConferenceConstant.showToast(
							uiConferenceAdvise.this,
							R.string.strCommitSuccess);
					uiConferenceAdvise.this.finish();
				} else if (resultCode.equals("-10")) {
					// 网络不可用
					Toast.makeText(uiConferenceAdvise.this,
							R.string.strNotifyNoNetWork, Toast.LENGTH_SHORT)
							.show();
				} else {
					// 意见递交失败
					Toast.makeText(uiConferenceAdvise.this,
							R.string.strCommitFail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 按钮监听器
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		// Shared by the dialog callbacks: the single-choice callback stores the call intent for
		// the chosen number, and the confirm button starts it. It stays null until a number is
		// picked, so confirming with no choice does nothing.
		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				// 隐藏输入法
				InputMethodManager inputMethodManager = (InputMethodManager) uiConferenceAdvise.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before finishing, so it does not stay on screen over the
				// previous activity.
				inputMethodManager.hideSoftInputFromWindow(uiConferenceAdvise.this
						.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				uiConferenceAdvise.this.finish();
				break;

			case R.id.btnSubmit:
				opinion = edtOpinionText.getText().toString();
				// For example, 8000 characters are refused with a toast, while 7999 go on to the
				// network check.
				if (opinion.length() >= charCount) {

					ConferenceConstant.showToast(uiConferenceAdvise.this,
							"您输入的字数已达上限");

				} else {
					if (WSConference.getNetWorkStatus() == WSConference.NetWork_Connect) {

						// Every ASCII '#' is swapped for the full-width '＃' before the text goes
						// to the web service.
						opinion = opinion.replaceAll("#", "＃");
						// Creates the dialog only when none is held, so a second tap while one is
						// showing reuses it.
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(
									uiConferenceAdvise.this,
									getString(R.string.strAlarm),getString(R.string.strCommitting), true);
						}

						new SubmitThread().start();
					} else {

						ConferenceConstant.showToast(
								uiConferenceAdvise.this,R.string.strBadWeb);

					}
				}
				break;

			case R.id.service:
				servicebtn.setEnabled(false);
				// The numbers come from a comma-separated config string; for example, "111,222"
				// gives two choices, and picking the second builds the URI "tel:222".
				String[] phone = ConfigOperation.getUserServiceNum().split(",");
				AlertDialog dialog = new AlertDialog.Builder(
						uiConferenceAdvise.this)
						.setTitle("请选择客服电话")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (intent != null) {
											startActivity(intent);
										}
										servicebtn.setEnabled(true);
									}
								})
						.setSingleChoiceItems(phone, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										servicebtn.setEnabled(true);
										// Picking an item only builds the ACTION_CALL intent; the
										// call starts when the confirm button is pressed.
										intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ phone[whichButton]));
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										servicebtn.setEnabled(true);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										servicebtn.setEnabled(true);
									}
								}).create();
				dialog.show();
				break;

			case R.id.btnURI:
				// Disabled while the rating dialog is open; both the confirm and cancel buttons
				// re-enable it.
				btnURI.setEnabled(false);
				AlertDialog alertDialog = new AlertDialog.Builder(
						uiConferenceAdvise.this)
						.setTitle("您将链接到官网对本软件进行评分")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String uri = "http://market.android.com/details?id=com.tencent.qq";
										Uri toUri = Uri.parse(uri);
										Intent toIntent = new Intent(
												Intent.ACTION_VIEW, toUri);
										startActivity(toIntent);
										btnURI.setEnabled(true);
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										btnURI.setEnabled(true);
									}
								}).create();
				alertDialog.show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 意见提交文本框输入监听
	 */
	private TextWatcher watcher = new TextWatcher() {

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
			// Pattern.matches needs the whole text to match, so "   " disables Submit while " a"
			// enables it; tabs and newlines count as content.
			if (s.length() > 0) {
				if (Pattern.matches(" +", s)) {
					// 空格
					btnSubmit.setEnabled(false);
				} else {
					btnSubmit.setEnabled(true);
				}
			} else {
				btnSubmit.setEnabled(false);
			}

		}

	};
}
