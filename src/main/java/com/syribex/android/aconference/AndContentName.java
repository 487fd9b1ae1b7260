/*
 * Compound view that inflates the addcontact layout into itself so the user can give a phone
 * number a contact name. Tapping btnAddPhone hides that button and reveals the name editor under
 * the phone row. Tapping btnAddName hides the editor again and copies the typed name, or the phone
 * number when nothing was typed, into the name label. It then disables btnAddPhone and calls any
 * listener set through setNameClickListener. The setters and getters read and write the two
 * labels.
 */
package com.syribex.android.aconference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AndContentName extends LinearLayout {
	private LinearLayout layoutName;
	private TextView textName, textPhone;
	private ImageButton btnAddName, btnAddPhone;
	private RelativeLayout layoutNameBtn, layoutPhoneBtn;
	private EditText editName;
	private OnClickListener NameClickListener;

	public AndContentName(Context context) {
		// Passes null attributes for construction from code.
		this(context, null);
	}

	public AndContentName(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view places the layout's children inside it, so the findViewById calls
		// below can find them.
		LayoutInflater.from(context).inflate(R.layout.addcontact, this, true);

		textName = (TextView) findViewById(R.id.textName);
		textPhone = (TextView) findViewById(R.id.textPhone);
		btnAddName = (ImageButton) findViewById(R.id.btnAddName);
		btnAddPhone = (ImageButton) findViewById(R.id.btnAddPhone);
		layoutName = (LinearLayout) findViewById(R.id.layoutName);
		editName = (EditText) findViewById(R.id.editName);

		btnAddName.setOnClickListener(btnClickListener);
		btnAddPhone.setOnClickListener(btnClickListener);

		layoutNameBtn = (RelativeLayout) findViewById(R.id.layoutNameBtn);
		layoutPhoneBtn = (RelativeLayout) findViewById(R.id.layoutPhoneBtn);
	}

	private OnClickListener btnClickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAddPhone:
				btnAddPhone.setVisibility(View.INVISIBLE);
				layoutName.setVisibility(View.VISIBLE);
				// A top-rounded background lets the phone row join the editor that now shows
				// beneath it.
				layoutPhoneBtn.setBackgroundResource(R.drawable.list_round_top);
				break;
			case R.id.btnAddName:
				// The phone row is whole again once the editor below it is hidden.
				layoutName.setVisibility(View.GONE);
				layoutPhoneBtn.setBackgroundResource(R.drawable.list_round);
				btnAddPhone.setEnabled(false);
				// An empty editor falls back to the phone text; for example a blank name with
				// phone 12345 sets the name label to 12345.
				if (editName.getText().toString().equals(""))
					textName.setText(textPhone.getText());
				else
					textName.setText(editName.getText());
				// The outside listener runs after the label is set, so it can read the final name
				// through getNameText.
				if (NameClickListener != null) {
					NameClickListener.onClick(v);
				}
				break;
			default:
				break;
			}
		}
	};

	public void setNameClickListener(OnClickListener clickListener) {
		this.NameClickListener = clickListener;
	}

	/**
	 * 设置手机号码
	 */
	public void setPhoneText(String phone) {
		textPhone.setText(phone);
	}

	/**
	 * 设置姓名
	 */
	public void setNameText(String name) {
		textName.setText(name);
	}

	/**
	 * 获取姓名
	 */
	public String getNameText() {
		return textName.getText().toString();
	}

	/**
	 * 获取手机号码
	 */
	public String getPoneText() {
		return textPhone.getText().toString();
	}

}
