/*
 * Verification screen for the phone number; the verify button only works while the clause checkbox
 * is ticked, and the button's enabled flag doubles as that checkbox state. Tapping verify takes
 * one of three paths. If the SIM is already verified, the screen finishes with RESULT_OK. If no
 * local number is known, it opens the SMS verification screen. Otherwise it checks the network and
 * the number's format, then hands the commit to the DeamonThread singleton. A static reference to
 * the live screen lets other code re-enable the button while the commit is in progress.
 */
package com.syribex.android.aconference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;

import dxwt.android.Tools.GeneralFunction;

public class uiConferenceVerify extends SuperActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no verification screen is
	 * alive.
	 */
	private static uiConferenceVerify instance = null;
	private TextView txtClauseContent = null;
	private ImageView imgClauseCheck = null;
	private EditText edtPhone;
	private Button btnVerify;
	private Button btnback;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);
		instance = this;

		txtClauseContent = (TextView) findViewById(R.id.txtClauseContent);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnback = (Button) findViewById(R.id.btnVerifyBack);
		imgClauseCheck = (ImageView) findViewById(R.id.chbChecked);
		// An empty SIM_PHONE means the number is unknown; the field is hidden and a verify tap
		// later goes to the SMS screen instead.
		if (ConferenceConstant.SIM_PHONE.equals("")) {
			edtPhone.setVisibility(View.INVISIBLE);
		} else {
			edtPhone.setText("本机号码:" + ConferenceConstant.SIM_PHONE);
		}

		txtClauseContent.setOnClickListener(onClickListener);
		btnVerify.setOnClickListener(onClickListener);
		btnback.setOnClickListener(onClickListener);
		imgClauseCheck.setOnClickListener(onClickListener);
	}

	Intent intent;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.txtClauseContent: { // 条款
				Intent intent = new Intent();
				intent.setClass(uiConferenceVerify.this, uiConferenceClause.class);
				startActivity(intent);
				break;
			}

			// No separate checked flag exists: the current enabled state of the verify button
			// decides which image to show, and the tap flips both together.
			case R.id.chbChecked:
				if (btnVerify.isEnabled()) {
					imgClauseCheck.setBackgroundResource(R.drawable.uncheck);
					btnVerify.setEnabled(false);

				} else {
					imgClauseCheck.setBackgroundResource(R.drawable.check);
					btnVerify.setEnabled(true);
				}
				break;

			case R.id.btnVerify:
				// 验证
				if (ConfigOperation.getSimStatus() == ConfigOperation.Has_Verify) {
					ConferenceConstant.showToast(uiConferenceVerify.this, R.string.strMeetingRoomCall);
					showMain();
					break;
				}

				if (ConferenceConstant.SIM_PHONE.equals("")) {
					Intent intent = new Intent();
					intent.setClass(uiConferenceVerify.this, uiSmsVerify.class);
					startActivity(intent);
				} else {

					if (WSConference.getNetWorkStatus() != WSConference.NetWork_Connect) {
						ConferenceConstant.showToast(uiConferenceVerify.this, "您目前手机网络不可用，无法进行验证，请稍侯再试...");
						break;
					}

					if (!GeneralFunction.CheckRegisterPhoneNo(ConferenceConstant.SIM_PHONE)) {
						ConferenceConstant.showToast(uiConferenceVerify.this, R.string.strstrNotLegalPhone);
						break;
					}

					// Nothing in this listener re-enables the button after the commit starts; that
					// is left to setBtnVerifyStatus, setVerifyBtnStatus or another checkbox tap.
					btnVerify.setEnabled(false);
					ApplyConfeService.openDialog(R.string.strOperating);
					DeamonThread.getDeamonThread().verifyCommit(true);
				}

				break;

			case R.id.btnVerifyBack:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {

		instance = null;
		super.onDestroy();
	}

	/**
	 * Goes through the static instance rather than this, so the caller must hold a live screen;
	 * after onDestroy instance is null.
	 */
	public void setBtnVerifyStatus(boolean value) {
		instance.btnVerify.setEnabled(value);
	}

	public static uiConferenceVerify getInstance() {
		return instance;
	}

	public void setVerifyBtnStatus(boolean status) {
		btnVerify.setEnabled(status);
	}

	public void clossProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Reports RESULT_OK to whichever activity started this screen for a result.
	 */
	private void showMain() {
		setResult(Activity.RESULT_OK);
		finish();
	}

}
