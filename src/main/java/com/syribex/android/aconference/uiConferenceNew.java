/*
 * Lets the user pick participants for the new conference held in ConferenceConstant.newConference
 * from a contact list with a letter index, a search box and first-use hint images. onCreate copies
 * the current participant list into buffer; back and the re-verify button restore that copy, while
 * the confirm button keeps the edits and moves on to the conference settings screen. A measuring
 * layout reports its size changes, and the two runnables use them to slide the title bar out or
 * back in, presumably as the soft keyboard opens or closes. Hint progress is kept as bits 2 and 4
 * of ConfigOperation's user_teach value.
 */
package com.syribex.android.aconference;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.android.aconference.entity.EnConferencePerson;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 新建会议时选择参会联系人的界面，带字母索引的联系人列表
 * </p> <br>
 * <p>
 * 软键盘弹出和收起时，通过动画隐藏或显示标题栏
 * </p>
 * 
 */

public class uiConferenceNew extends SuperActivity {
	private ContactList contactList = null;
	private EditText edtAddSearch = null;
	private Button btnReVerify = null;
	private Button btnNew = null;
	private ImageButton btndelete = null;
	private ImageView imageView = null;
	private ImageView teach_step3 = null;
	private TextView txtNewTitle = null;

	private ProgressDialog progressDialog = null;
	/**
	 * Duration in milliseconds shared by the up and down title animations.
	 */
	private static final int Animation_Time = 600;
	private RelativeLayout titleLay = null;

	private DxwtMeasureLayout measureLayout = null;

	private TranslateAnimation up = null;
	private TranslateAnimation down = null;

	private LinearLayout rootLayout = null;
	private Rect visibleFrame = new Rect();

	/**
	 * Cleared in onPause and set again in onResume, so the title animations only run while the
	 * screen is in the foreground.
	 */
	private boolean canRunAnimation = true;

	/**
	 * Full display height, compared with infoDisplayHeight plus the layout height to tell whether
	 * the layout fills everything below the top offset.
	 */
	private int displayHeight = 0;
	private int infoDisplayHeight = 0;
	private int rootLayoutHeight = 0;

	private ListView lvList;
	int new_flag;

	/**
	 * Snapshot of the participant list taken on entry, written back to newConference when the user
	 * leaves without confirming.
	 */
	private ArrayList<EnConferencePerson> buffer = new ArrayList<EnConferencePerson>();
	// 设置字母列表
	private LetterListView letterListView;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches above the last measured layout height hide the soft keyboard before normal
		// handling continues.
		if (event.getY() < rootLayoutHeight) {
			HideSoftMethodKey();
		}
		return super.onTouchEvent(event);
	}

	private DxwtMeasureLayout.MeasureCallBack callBack = new DxwtMeasureLayout.MeasureCallBack() {

		@Override
		public void processMeasure(int width, int height) {
			rootLayoutHeight = height;
			// The top of the visible frame is read only once, on the first measure, and reused
			// afterwards as a fixed offset.
			if (infoDisplayHeight == 0) {
				rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
				infoDisplayHeight = visibleFrame.top;
			}
		}
	};
	/*
	 * 引导步骤提示，联系人列表在选择联系人后会调用这个回调函数
	 */
	ContactList.Hint_step step = new ContactList.Hint_step() {
		@Override
		public void setStepHint(List<EnConferenceContact> selectPerson) {
			// Bit 4 marks the hint shown after a selection and bit 2 the initial hint. With at
			// least one person selected and bit 4 unset, the second hint replaces the first. With
			// none selected and bit 2 unset, the first hint comes back. In other cases the
			// visibility is left as it is.
			if ((selectPerson.size() > 0)
					&& ((ConfigOperation.getuser_teach() & 4) == 0)) {

				teach_step3.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);

			} else {
				if (selectPerson.size() == 0 && 
						(ConfigOperation.getuser_teach() & 2) == 0) {
					imageView.setVisibility(View.VISIBLE);
					teach_step3.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	private ContactList.NewCallBack newCallBack = new ContactList.NewCallBack() {

		@Override
		public void setButtonStatu(EnConferenceContact con) {
			// The contact passed in is ignored; the button state depends only on the participant
			// count of the shared conference.
			if (ConferenceConstant.newConference != null) {
				btnNew.setEnabled(ConferenceConstant.newConference
						.getG_personCount() > 0);
			}
		}
	};
	/**界面按钮的点击事件监听器*/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reVertify:
				// Restores the snapshot, so selections made on this screen are discarded.
				ConferenceConstant.newConference.setPersonList(buffer);
				finish();
				break;
			case R.id.delete:
				clearEdtPhone();
				break;
			case R.id.teachContact:
				changeFlag(v);
				break;
			case R.id.teachContact1:
				changeFlag(v);
				break;
			case R.id.btnVerify:// new page
				// A parentType extra of 2 means the caller only wants result 1 back. Otherwise
				// both hint bits are marked as seen, a name is filled in if the conference has
				// none, and the settings screen is started with request code 1.
				if (getIntent().getIntExtra("parentType", 0) == 2) {
					setResult(1);
					finish();
				} else {
					changeFlag(teach_step3);
					ConfigOperation.setuser_teach(ConfigOperation.getuser_teach() | 4 | 2);
					if (TextUtils.isEmpty(ConferenceConstant.newConference.getG_name()))
					{
						ConferenceConstant.newConference.setG_name(ApplyConfeService.getConfeName());
					}
					Intent intent = new Intent();
					intent.setClass(uiConferenceNew.this,
							uiConferenceNewSetting.class);
					startActivityForResult(intent, 1);
				}
				break;
			default:
				break;
			}

		}
	};
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// An empty adapter has no row to read, so the overlay is left unchanged.
			if (contactList.adapter.getCount() == 0) {
				return;
			}
			EnConferenceContact contact = (EnConferenceContact) contactList.adapter
					.getItem(firstVisibleItem);
			// An item with a null id is treated as a section header; the next row's name supplies
			// the letter, unless the header is the last row.
			if (contact.getId() == null) {
				if (firstVisibleItem + 1 >= contactList.adapter.getCount()) {
					return;
				}
				contact = (EnConferenceContact) contactList.adapter
						.getItem(firstVisibleItem + 1);
			}
			String name = contact.getName().trim();
			letterListView.showOverlay(name.substring(0, 1));// 传入姓名字符串的第一个字符串
		}

	};
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s)) {
				// The delete button shows only when the search box has text.
				btndelete.setVisibility(View.INVISIBLE);
			} else {
				btndelete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate and before the shared person list is read.
		ContactManager.setInit();
		super.onCreate(savedInstanceState);
		// Copies the entries into a separate list, so later changes to the conference's list do
		// not change this snapshot.
		buffer.addAll(ConferenceConstant.newConference.getPersonList());
		// The inflated layout is wrapped in a DxwtMeasureLayout inside a white full-screen
		// LinearLayout, so its size changes reach callBack and the two runnables below.
		rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));
		rootLayout.setBackgroundColor(0xFFFFFFFF);
		// 建立MeasuerLayout的对象
		measureLayout = new DxwtMeasureLayout(this, R.layout.new_conference);

		// 设置回调函数结构体
		measureLayout.setMeasureCallBack(callBack);
		rootLayout.addView(measureLayout);
		setContentView(rootLayout);

		displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// 搜索框
		edtAddSearch = ((EditText) this.findViewById(R.id.edtAddSearch));
		edtAddSearch.addTextChangedListener(watcher);
		// 一键删除按钮
		btndelete = (ImageButton) this.findViewById(R.id.delete);
		btndelete.setOnClickListener(clickListener);
		btndelete.setVisibility(View.INVISIBLE);

		btnReVerify = (Button) this.findViewById(R.id.reVertify);
		btnNew = (Button) this.findViewById(R.id.btnVerify);
		txtNewTitle = (TextView) this.findViewById(R.id.txtNewTitle);
		titleLay = (RelativeLayout) this.findViewById(R.id.titleLay);
		// 新手引导提示图片
		imageView = ((ImageView) this.findViewById(R.id.teachContact));
		teach_step3 = ((ImageView) this.findViewById(R.id.teachContact1));
		imageView.setOnClickListener(clickListener);
		teach_step3.setOnClickListener(clickListener);
		// 确认按钮
		btnNew.setOnClickListener(clickListener);
		new_flag = ConfigOperation.getuser_teach();
		if ((new_flag & 2) == 0) {
			imageView.setVisibility(View.VISIBLE);
		}
		// Both animations move by the title bar's layout-params height: up goes from 0 to minus
		// that height and down goes the other way. For a 50 px title, up ends at -50 and down
		// starts there.
		up = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, -(float) titleLay.getLayoutParams().height);
		down = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
				-(float) titleLay.getLayoutParams().height,
				Animation.ABSOLUTE, 0f);
		down.setDuration(Animation_Time);
		up.setDuration(Animation_Time);
		// Runs only while animations are allowed and the root's current height plus the top offset
		// equals the display height. For example, with a display of 800, an offset of 25 and a
		// root of 775, the title slides up.
		measureLayout.setOnMeasureSmall(new Runnable() {

			@Override
			public void run() {
				if (!canRunAnimation || infoDisplayHeight
						+ rootLayout.getHeight() != displayHeight) {
					return;
				}
				measureLayout.startAnimation(up);
			}
		});
		// Uses the height recorded by the measure callback, not the view's current height. The
		// title is made visible before the down animation so it slides back into view.
		measureLayout.setOnMeasureBig(new Runnable() {

			@Override
			public void run() {
				if (!canRunAnimation || infoDisplayHeight + rootLayoutHeight != displayHeight) {
					return;
				}
				titleLay.setVisibility(View.VISIBLE);
				measureLayout.startAnimation(down);
			}
		});

		letterListView = (LetterListView) findViewById(R.id.lvLetter);
		letterListView.setActivity(this);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		lvList = (ListView) findViewById(R.id.lvContact);
		up.setAnimationListener(upAnimListener);

		btnReVerify.setOnClickListener(clickListener);
		btnNew.setOnClickListener(clickListener);
		// 联系人填充到 contactList 中
		contactList = new ContactList(this, ConferenceConstant.MAX_VALUE_PARTICIPANTS,
				ConferenceConstant.newConference.getPersonList(), false);
		contactList.setNewCallBack(newCallBack);
		contactList.setOnScrollListener(scrollListener);
		// Sets the initial state of the confirm button to match the participant count, the same
		// rule newCallBack applies on each change.
		btnNew.setEnabled(ConferenceConstant.newConference.getG_personCount() > 0);
		contactList.setHint_step(step);
	}

	private Animation.AnimationListener upAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Replaces the finished up animation with a zero translation, then removes the title
			// bar from layout.
			measureLayout.startAnimation(new TranslateAnimation(0f, 0f, 0f, 0f));
			titleLay.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onResume() {
		// Moving focus onto the title text keeps the search box from taking focus when the screen
		// resumes.
		txtNewTitle.setFocusable(true);
		txtNewTitle.setFocusableInTouchMode(true);
		txtNewTitle.requestFocus();
		canRunAnimation = true;
		// If the contact data changed elsewhere, the list is rebuilt from ContactManager and the
		// flag is cleared. Otherwise the existing data is loaded and redrawn.
		if (ContactManager.contactHasChange) {
			contactList.updateList(ContactManager.getContactList(null));
			ContactManager.contactHasChange = false;
		} else {
			contactList.load();
			contactList.refresh();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		edtAddSearch.clearFocus();
		HideSoftMethodKey();
		canRunAnimation = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
		super.onActivityResult(requestCode, resultCode, Data);
		// Result code 3 closes this screen as well; any other result only redraws the list.
		if (resultCode == 3)// 表示被终止状态,就不用刷新数据
		{
			finish();
		} else {
			contactList.refresh();
		}
	}

	private void HideSoftMethodKey() {// 隐藏软件盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window's own token: getCurrentFocus() is null when nothing holds focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Public so code outside this class can enable or disable the confirm button, for example the
	 * contact list.
	 */
	public void setBtnNewStatus(boolean isEnabled) {
		btnNew.setEnabled(isEnabled);
	}

	public void refreshNameLayout() {
		if (contactList != null) {
			contactList.refresh();
		}
	}
	/**
	 * Only dismisses a dialog that onCreateDialog has already created.
	 */
	public void clossProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 清空搜索联系人文本框控件中的内容
	 */
	public void clearEdtPhone() {
		if (edtAddSearch != null) {
			edtAddSearch.setText("");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		if (letterListView != null) {
			letterListView.releaseOverlay();
		}
		letterListView = null;
		super.onDestroy();
	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			System.out.println("点击" + s);
			// Jumps the list to the section index of the touched letter. The overlay shows the
			// first letter of the row after that index, which is taken as the section's first
			// contact, or the touched letter when no such row exists.
			int index = ContactManager.getSectionIndexByChar(
					s.charAt(0));
			lvList.setSelection(index);
			if (index + 1 < contactList.adapter.getCount()) {
				EnConferenceContact contact = (EnConferenceContact) contactList.adapter
						.getItem(index + 1);
				String name = contact.getName().trim();
				letterListView.showOverlay(name.substring(0, 1));
			} else {
				letterListView.showOverlay(s);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A single ProgressDialog is created once and reused for every id. Ids 0 and 1 differ only
		// in title and message, and any other id returns it as last configured.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		switch (id) {
		case 0:
			progressDialog.setTitle(R.string.strNotifyApplyConfe);
			progressDialog.setMax(100);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(this.getString(R.string.strIsCommitting));
			progressDialog.setCancelable(false);
			break;
		case 1:
			progressDialog.setTitle(R.string.strNotifyMsg);
			progressDialog.setMax(100);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("正在加载数据");
			progressDialog.setCancelable(false);
			break;
		default:
			break;
		}
		return progressDialog;
	}

	// 点击引导提示后，记录该引导步骤已显示并隐藏提示
	public void changeFlag(View v) {
		// Reads the stored value again instead of trusting new_flag, so bits set since onCreate
		// are kept. The first hint sets bit 2 and any other view sets bit 4.
		new_flag = ConfigOperation.getuser_teach();// 重新读取当前的引导状态
		if (v.getId() == R.id.teachContact) {
			ConfigOperation.setuser_teach(new_flag | 2);
		} else {
			ConfigOperation.setuser_teach(new_flag | 4);
		}
		v.setVisibility(View.INVISIBLE);

	}

	/**
	 * 返回按钮事件处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back discards this screen's edits by restoring the snapshot, then returns result 1
			// with the intent this screen was started with.
			ConferenceConstant.newConference.setPersonList(buffer);
			Intent intent = this.getIntent();
			setResult(1, intent);
			finish();
			break;
		default:
			// Other keys fall through to the default handling and its return value.
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
}
