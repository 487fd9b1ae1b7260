/*
 * Lists the persons of one saved conference group as rows, and lets the user delete the whole
 * group or copy it into ConferenceConstant.newConference before opening the new-conference or
 * new-settings screen. The group sits in the static intentConference, which a caller sets before
 * launch or saved state restores. showConfe rebuilds every row from its person list on each resume
 * and after each removal. Rows are found by their index in layout, which matches the person's
 * index in the list because rows are added in list order. Rows for persons whose id is 0 write
 * typed numbers back into the list, and the list grows or shrinks as they are edited.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.android.aconference.entity.EnConferenceGroup;
import com.syribex.android.aconference.entity.EnConferencePerson;
import com.syribex.android.aconference.entity.EnPersonTel;

import dxwt.android.Tools.GeneralFunction;

import java.util.ArrayList;

public class uiConferenceDetail2 extends SuperActivity {
	TxtIListItem groupNameItem ;
	/**
	 * Static, so it outlives the activity instance; it must be set before onCreate, or the saved
	 * bundle must hold it under "groupDetail".
	 */
	public static EnConferenceGroup intentConference = null;
	public TextView txtTitle = null;
	private ProgressDialog dialog = null;
	ImageButton imgAdd;
	Button btnNew, btnAddSearch, btnBack = null;
	RelativeLayout guideLayout = null;

	private LinearLayout layout = null;

	/**
	 * A single listener serves all four buttons and branches on the clicked view's id.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btnBack:
				 finish();
				break;
			case R.id.imgAdd:
			case R.id.btnAddSearch:
				// The copy is built before the next screen starts, so it is ready when that screen
				// opens.
				addConstant();
				intent = new Intent(uiConferenceDetail2.this,uiConferenceNew.class);
				startActivity(intent);
				break;

			case R.id.btnNew:
				addConstant();
				intent = new Intent();
				// The settings screen gets parentType 2 and the theme shown in the title row;
				// request code 1 routes its result to onActivityResult.
				intent.putExtra("parentType", 2);
				intent.putExtra("theme", groupNameItem.getText_Num_Text());
				intent.setClass(uiConferenceDetail2.this,uiConferenceNewSetting.class);
				uiConferenceDetail2.this.startActivityForResult(intent, 1);
				break;
			}

		}

	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail2);
		// A null static means the group was not handed over in memory, so the saved bundle has to
		// supply it here.
		if(intentConference == null){
			intentConference  =(EnConferenceGroup) savedInstanceState.getSerializable("groupDetail");
		}
		uiTabMain.ActiveView = uiTabMain.ActiveView_Detail;
		guideLayout = (RelativeLayout) this.findViewById(R.id.guideLayout);
		layout = (LinearLayout) this.findViewById(R.id.layout);
		guideLayout.setVisibility(View.GONE);
		groupNameItem = (TxtIListItem) findViewById(R.id.groupName);
		groupNameItem.setRightSignVisible(View.GONE);
		groupNameItem.relativeLayout.setBackgroundResource(R.drawable.list_round);
		imgAdd = (ImageButton) findViewById(R.id.imgAdd);
		btnNew = (Button) findViewById(R.id.btnNew);
		btnAddSearch = (Button) findViewById(R.id.btnAddSearch);
		btnBack = (Button) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnNew.setOnClickListener(btnClickListener);
		btnAddSearch.setOnClickListener(btnClickListener);
		btnBack.setOnClickListener(btnClickListener);
		imgAdd.setOnClickListener(btnClickListener);
		groupNameItem.setLeftBtnVisible();
		groupNameItem.setRightBtnInvisible();
		groupNameItem.setText_Name("会议主题");
		groupNameItem.setText_Num_Text(intentConference.getG_name());
		
		// The title row's right button deletes the whole group, but only after the user confirms.
		groupNameItem.btn_Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						uiConferenceDetail2.this);
				builder.setMessage(getString(R.string.delConferneceGroup));
				builder.setPositiveButton(getString(R.string.strDel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// A DAO is opened for this one delete and closed with onDestory
								// right after it.
								ConferenceDao serviseConferenceDao = new ConferenceDao(
										uiConferenceDetail2.this);
								serviseConferenceDao
										.deleteConferenceGroup(intentConference
												.getG_id());
								serviseConferenceDao.onDestory();
								dialog.dismiss();
								// Closing the screen after deleting keeps the user from staying on
								// a group that no longer exists.
								uiConferenceDetail2.this.finish();
							}
						});
				builder.setNeutralButton(getString(R.string.strCancle),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.show();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume keeps the rows in step with edits made while the screen was
		// away.
		showConfe();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any OK result rebuilds the copy from the current group; requestCode is not checked.
		if (resultCode == RESULT_OK) {
			addConstant();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// One ProgressDialog is created lazily and reused; id 1 turns it into an indeterminate,
		// non-cancelable loading notice, and other ids return it as it is.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		switch (id) {

		case 1:
			dialog.setTitle(R.string.strNotifyMsg);
			dialog.setMax(100);
			dialog.setIndeterminate(true);
			dialog.setMessage("正在加载数据");
			dialog.setCancelable(false);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Copies the current group into ConferenceConstant.newConference, taking
	 * names from matching contacts and keeping unmatched valid numbers.
	 */
	private void addConstant() {
		ConferenceConstant.newConference = new EnConferenceGroup();
		if (intentConference != null) {
			ConferenceConstant.newConference.setG_name(intentConference
					.getG_name());
			boolean has = false;
			// Each person is checked against every contact, and the first contact with the same
			// phone is marked selected and supplies the name. Because p is the same object held in
			// intentConference, the rename also shows up in the displayed group.
			for (EnConferencePerson p : intentConference.getPersonList()) {
				for (EnConferenceContact contact : ContactManager
						.getContactList(null)) {
					has = false;
					if (p.getP_phone().equals(contact.getPhone())) {
						contact.setSelect(true);
						p.setP_name(contact.getName());
						 ConferenceConstant.newConference.getPersonList().add(p);
						has = true;
						break;
					}
				}
				// Reached only when no contact matched; a number that fails CheckPhoneNo, such as
				// the blank trailing row, is left out of the copy.
				if (!has) {
					if (GeneralFunction.CheckPhoneNo(p.getP_phone()))
						ConferenceConstant.newConference.getPersonList().add(p);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key leaves all other key handling to the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the copy on back means no half-built conference is left for another screen
			// to pick up.
			ConferenceConstant.newConference = null;
			finish();
		}
		return false;
	}

	/**
	 * Sums each item's height, measured with unspecified specs, and adds one divider between each
	 * pair of items. For example, 3 rows of 60 px with a 1 px divider give 180 + 2 = 182.
	 */
	public void setListViewHeight(final ListView lv) {
		ListAdapter la = lv.getAdapter();
		if (la != null) {
			int h = 0;
			final int cnt = la.getCount();
			for (int i = 0; i < cnt; ++i) {
				View item = la.getView(i, null, lv);
				item.measure(0, 0);
				h += item.getMeasuredHeight();
			}
			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = h + lv.getDividerHeight() * (cnt - 1);
			lv.setLayoutParams(lp);
			lv.setFocusable(false);
			lv.setFocusableInTouchMode(false);
		}
	}

	private void showConfe() {
		// Clearing first keeps rows from being duplicated and keeps row indices aligned with list
		// indices. With a single person, the i == 0 branch wins, so that row gets top styling.
		layout.removeAllViews();
		if (intentConference != null) {
			for (int i = 0; i < intentConference.getPersonList().size(); i++) {
				EnConferencePerson p = intentConference.getPersonList().get(i);
				// 0 = first row, 2 = last row, 1 = middle row
				if(i == 0)
					addItemToLayout(p,0);
				else if(i == intentConference.getPersonList().size() -1)
					addItemToLayout(p,2);
				else addItemToLayout(p,1);
			}
		}
	}

	/**
	 * type chooses the background: 0 is top, 2 is bottom, and any other value is middle.
	 */
	private void addItemToLayout(EnConferencePerson p,int type) {
		IListItem listItem = new IListItem(uiConferenceDetail2.this);
		listItem.setRightSignVisible(View.GONE);
		if(type == 0){
			listItem.relativeLayout.setBackgroundResource(R.drawable.list_round_top);
		}else if(type == 2){
			listItem.relativeLayout.setBackgroundResource(R.drawable.list_round_bottom);
		}else {
			listItem.relativeLayout.setBackgroundResource(R.drawable.list_shape);
		}
		listItem.setText_Name(p.getP_name());
		listItem.getText_Num().setText(p.getP_phone());
		// Both views are tagged with their row so handlers can find the row's current index
		// through layout.indexOfChild.
		listItem.btn_Right.setTag(listItem);
		listItem.getText_Num().setTag(listItem);
		listItem.setText_NumStatus(false);
		
		
		// Only persons with id 0 get the typing and focus handlers.
		if(p.getP_id().intValue() == 0){
			if(TextUtils.isEmpty(p.getP_phone())){
				listItem.getText_Num().setHint("请输入号码");
			}
			
			listItem.getText_Num().addTextChangedListener(new TextChangeListener(listItem.getText_Num(),listItem));
			listItem.getText_Num().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The index is looked up when focus changes, so it reflects rows removed since
					// this row was built.
					int position = layout.indexOfChild((View)v.getTag());
					// drop an emptied row when it loses focus, unless it is the last one
					if(!hasFocus){
						// Also requires more than two persons, so a removal here never leaves
						// fewer than two.
						if(TextUtils.isEmpty(((EditText)v).getText()) && intentConference.getPersonList().size() > 2 && (layout.getChildCount()-1 != position)){
							removePersonAt(layout.indexOfChild((View)v.getTag()));
						}
					}
				}
			});
		}
		
		// A blank last row with id 0 hides its left button; afterTextChanged shows it again once
		// text is typed.
		if(intentConference.getPersonList().indexOf(p) == intentConference.getPersonList().size() - 1 && p.getP_id().intValue() == 0){
			listItem.setLeftBtnInVisible();
		}else {
			listItem.setLeftBtnVisible();
		}
		
		listItem.btn_Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's index in layout is also the person's index in the list.
				removePersonAt(layout.indexOfChild((View)v.getTag()));
			}
		});
		layout.addView(listItem);
	}

	private void removePersonAt(int p) {
		if(intentConference.getPersonList().size()==5 && TextUtils.isEmpty(intentConference.getPersonList().get(4).getP_phone())){
		}
		// Removing by index and rebuilding all rows recomputes both the styling and the indices.
		intentConference.getPersonList().remove(p);
		showConfe();
	}
	
	/**
	 * Remembers the previous text of one row so it can tell when the first character is typed into
	 * an empty row.
	 */
	class TextChangeListener implements TextWatcher {

		/**
		 * Starts empty, so the first edit of an initially blank row counts as typing into an empty
		 * row.
		 */
		private String last = "";
		private EditText edt = null;
		private IListItem item = null;

		public TextChangeListener(EditText edt,IListItem iListItem) {
			this.edt = edt;
			this.item = iListItem;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int position = layout.indexOfChild((View)edt.getTag());
			// Every keystroke is written into the person at the same index, so the list always
			// holds what is shown.
			intentConference.getPersonList().get(position).setP_phone(s.toString());
			// Only in the last row does the left button follow whether the row holds any text.
			if (layout.getChildAt(layout.getChildCount() - 1) == edt.getTag()) {
				if (s.length() > 0){
					((IListItem)layout.getChildAt(position)).setLeftBtnVisible();
				}else{
					((IListItem)layout.getChildAt(position)).setLeftBtnInVisible();
				}
			}
			// typing into the empty last row appends another row, up to five
			if (TextUtils.isEmpty(last)) {
				if (layout.getChildAt(layout.getChildCount() - 1) == edt.getTag()) {
					if(intentConference.getPersonList().size() < ConferenceConstant.MAX_VALUE_PARTICIPANTS){
						// Adds a new empty person and its row with bottom styling, and the edited
						// row becomes a middle row. Stops at five persons.
						EnConferencePerson blank = new EnConferencePerson(0, "", "", null, null, null, new ArrayList<EnPersonTel>());
						intentConference.getPersonList().add(blank);
						addItemToLayout(blank,2);
						this.item.relativeLayout.setBackgroundResource(R.drawable.list_shape);
					}
				}
			}
			// Stored so later edits of the same row do not append again; clearing the row and
			// typing again appends another row if it is still the last one.
			last = s.toString();
		}

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, which has already read the static, and replaces it with the saved
		// copy.
		intentConference  =(EnConferenceGroup) savedInstanceState.getSerializable("groupDetail");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The group has to be Serializable; it is saved under the same key that both readers use.
		outState.putSerializable("groupDetail", intentConference);
		super.onSaveInstanceState(outState);
	}

}
