/*
 * Drives a contact picker screen by binding the search box, add button, contact ListView and a row
 * of selected-name buttons, all looked up in the hosting Activity. It keeps three lists in step:
 * the rows shown by the adapter, the selected contacts, and the caller's personList. Typed text
 * runs through afterTextChanged, which turns digit strings 2-9 into T9 letter combinations,
 * filters with ContactManager, caches each result per query and hands it to updateList. Taps on
 * rows, on the add button or on a selected-name button pass through CheckPhoneNo before anything
 * is added, and the selection paths finish in showNameLayout, which redraws the name row and
 * notifies the NewCallBack.
 */
package com.syribex.android.aconference;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.ContactManager;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceContact;
import com.syribex.android.aconference.entity.EnConferencePerson;

import dxwt.android.Tools.GeneralFunction;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 联系人列表类，集成列表的显示，搜索，加载到电话薄，选中状态切换等功能
 */
public class ContactList implements Serializable, OnScrollListener,
		OnTouchListener {

	/**
	 * Must be an Activity, because the constructor casts it to find its views; it is also used for
	 * toasts and the input method service.
	 */
	private Context context = null;

	public ListView lvList = null;

	public ContactAdapter adapter = null;

	private LinearLayout nameLayout = null;

	private EditText edtSearch = null;

	private Hint_step step = null;

	public ImageButton imgAddSearch = null;

	/**
	 * These are the rows the adapter reads directly; updateList replaces the whole reference with
	 * the full contact list or a search result. Rows whose id is null are drawn as section headers
	 * and cannot be clicked.
	 */
	private ArrayList<EnConferenceContact> filterContactList = new ArrayList<EnConferenceContact>();

	/**
	 * Maps a trimmed, lower-cased query to its sorted matches. Only non-empty results are stored,
	 * and the map is cleared when the search box becomes empty. A longer query narrows the cached
	 * result of the previous query instead of searching all contacts.
	 */
	private Map<String, ArrayList<EnConferenceContact>> searchBuffer = new HashMap<String, ArrayList<EnConferenceContact>>();

	/**
	 * Set only while refreshRunnable re-applies the current query, so afterTextChanged searches
	 * again even though the text equals lastInput.
	 */
	private boolean isHomeBack = false;

	/**
	 * Selected contacts in display order: entry i is shown on child i of nameLayout. Each add and
	 * remove path also updates personList to match.
	 */
	public List<EnConferenceContact> selectPerson = new ArrayList<EnConferenceContact>();

	private NewCallBack newCallBack = null;

	/**
	 * Only messages with arg1 == 1 are handled, and their obj must be an ArrayList of contacts,
	 * which replaces the shown rows.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.arg1) {

			case 1:
				updateList((ArrayList<EnConferenceContact>) msg.obj);
				break;

			}
		}

	};

	private int choiceMaxCount = Integer.MAX_VALUE;

	/**
	 * One past the last visible row, set by onScroll. It equals filterContactList.size() when the
	 * list is scrolled to its end.
	 */
	private int lastItem = 0;

	private boolean isSMS = false;

	/**
	 * Handed to ContactManager.getContactList in load. When run, it reloads the full list, re-runs
	 * the current search with isHomeBack forced on, and redraws the selected names.
	 */
	private Runnable refreshRunnable = new Runnable() {

		public void run() {

			updateList(ContactManager.getContactList(null));

			Editable search = edtSearch.getText();

			if (!search.equals("")) {
				isHomeBack = true;
				watcher.afterTextChanged(search);
				isHomeBack = false;
			}

			showNameLayout(null);
		}
	};

	/**
	 * Caller's list of pre-selected people. It is edited in place as people are added or removed,
	 * so the caller sees the current selection through it.
	 */
	private ArrayList<EnConferencePerson> personList;

	/* 当搜索栏失去焦点时处理 */
	public OnFocusChangeListener searchChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Runs only when the search box loses focus; toggleSoftInput flips the keyboard state
			// rather than only hiding it.
			if (!hasFocus) {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	/* 存用户自定义滚动时，包装的滚动事件 */
	OnScrollListener onScrollListener = null;

	/**
	 * Becomes true once a touch moves more than 4 px vertically. It is cleared by an item click
	 * and 3 seconds after each ACTION_DOWN. Scroll events reach onScrollListener only while it is
	 * true.
	 */
	private boolean isScroll = false;

	/**
	 * 联系人列表构造函数，初始化参数，setNewCallBack设置回调接口的时候， 要覆写setButtonStatu中根据联系人的selected状态更新已选联系人显示区域的相
	 * 
	 * @param context
	 *            上下文
	 * @param choiceMaxCount
	 *            最大可选择的人数，如果小于1，表示无限制
	 * @param personList
	 *            需要初始化选中的联系人数据
	 * @param isSMS
	 *            是否是用于短信发送
	 */
	public ContactList(Context context, int choiceMaxCount,
			ArrayList<EnConferencePerson> personList, boolean isSMS) {
		this.context = context;
		this.choiceMaxCount = (choiceMaxCount < 1) ? Integer.MAX_VALUE
				: choiceMaxCount;
		this.personList = personList;
		this.isSMS = isSMS;

		// Contacts are loaded only when ContactManager's shared cache is empty, so a later picker
		// reuses what is already loaded.
		if (ContactManager.tempContactList.size() == 0) {
			System.out.println("ContactList构造函数：始化联系人列表");
			ContactManager.refreshContactList(context);
		}

		// edtSearch and lvList are used without null checks and must exist in the Activity's
		// layout; imgAddSearch and nameLayout may be absent.
		edtSearch = (EditText) ((Activity) context)
				.findViewById(R.id.edtAddSearch);
		imgAddSearch = (ImageButton) ((Activity) context)
				.findViewById(R.id.imgAddSearch);
		lvList = (ListView) ((Activity) context).findViewById(R.id.lvContact);

		nameLayout = (LinearLayout) ((Activity) context)
				.findViewById(R.id.nameLayout);

		edtSearch.addTextChangedListener(watcher);

		if (imgAddSearch != null)
			imgAddSearch.setOnClickListener(clickListener);

		lvList.setOnScrollListener(this);

		lvList.setOnTouchListener(this);

		edtSearch.setOnFocusChangeListener(searchChange);

		// adapter stays null until load runs, so updateList and refresh must not be called before
		// the constructor finishes.
		load();
	}

	/**
	 * 返回搜索的 EditText
	 * 
	 * @return
	 */
	public EditText getEdtSearch() {
		return edtSearch;
	}

	/**
	 * 设置回调接口
	 * 
	 * @param callBack
	 */
	public void setNewCallBack(NewCallBack callBack) {
		this.newCallBack = callBack;
	}

	/**
	 * 设置步长回调接口
	 * 
	 * @param step
	 */
	public void setHint_step(Hint_step step) {
		this.step = step;
	}

	/**
	 * 刷新列表
	 * 
	 * @param list
	 */
	public void updateList(ArrayList<EnConferenceContact> list) {

		// Swapping the reference and notifying is enough because getCount, getItem and getView all
		// read filterContactList. list must not be null, since getCount calls size on it.
		filterContactList = list;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示ContactList列表的主调函数
	 */
	public void load() {
		ContactManager.setAllContactSelect(false);

		// refreshRunnable is passed along so ContactManager can trigger a full refresh of this
		// view.
		filterContactList = ContactManager.getContactList(refreshRunnable);

		setTopButtonListener();

		// 根据所选人员，初始化selected
		selectPerson = new ArrayList<EnConferenceContact>();
		ContactManager.setAllContactSelect(false);

		boolean isCotain = true;

		// Each pre-selected person is matched to a contact by both phone and name; contacts
		// without a phone are skipped. A person whose number exists under another name is not
		// matched.
		for (EnConferencePerson person : personList) {
			isCotain = false;
			for (EnConferenceContact contact : filterContactList) {
				if (contact.getPhone() == null) {
					continue;
				}
				if (contact.getPhone().equals(person.getP_phone())
						&& contact.getName().equals(person.getP_name())) {

					isCotain = true;
					selectPerson.add(contact);
					// Inside uiConferenceMeetingRoom the match is added to selectPerson, but its
					// select flag is not set on this line.
					if (context != null
							&& !context.getClass().equals(
									uiConferenceMeetingRoom.class))
						contact.setSelect(true);
					break;
				}

				isCotain = false;
			}

			// 把所选人员中所有在通讯录没有记录的人显示出来，无论是否为新添加的或者后来在手机通讯录中删除掉的
			if (!isCotain) {
				// An unmatched person becomes a new contact object built from the phone. It is not
				// among the adapter's rows, so it shows only in the name row.
				EnConferenceContact contact = new EnConferenceContact("",
						person.getP_phone(), person.getP_phone(), 0,
						0L);
				selectPerson.add(contact);
			}
		}

		// 根据条件初始化默认显示区域
		if (selectPerson.size() > 0)
			showNameLayout(null);

		// 设置适配器
		adapter = new ContactAdapter(context);
		// A new adapter is created on every load, and later updateList calls notify this instance.
		lvList.setAdapter(adapter);

		// 添加listview单击事件
		lvList.setOnItemClickListener(contactListListener);
	}

	/**
	 * 回调接口
	 */
	interface ToUiConferenceNew {
		void toUiConferenceNew();
	}

	/**
	 * 滚动状态改变时调用
	 * 
	 * @param view
	 *            滚动的视图
	 * @param scrollState
	 *            滚动的状态
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// More contacts are fetched only when the last row is visible, ContactManager has not
		// finished reading, and the scroll has come to rest. Example: with 50 rows and rows 40 to
		// 49 visible, lastItem is 40 + 10 = 50, so the list refreshes on SCROLL_STATE_IDLE.
		if (lastItem == filterContactList.size()
				&& !ContactManager.contactReadEnd) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				System.out.println("notifyDataSetChanged");
				updateList(ContactManager.getContactList(null));
			}
		}
	}

	/**
	 * 在onScroll中调用，用于转发滚动事件给以下调用者： 对ListView不滚动时不在滚动，在滚动时能够区分进行哪个操作的
	 * 
	 * @param listener
	 *            滚动监听器对象
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	/**
	 * 滚动时调用
	 * 
	 * @param view
	 *            滚动的视图
	 * @param firstVisibleItem
	 *            第一个有效的 Item
	 * @param visibleItemCount
	 *            当前屏幕显示 Item 的数量
	 * @param totalItemCount
	 *            总的 Item 个数
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;

		// Gating on isScroll keeps taps and movements of 4 px or less from reaching the outer
		// listener.
		if (onScrollListener != null && isScroll)
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	/**
	 * 由外界调用，更新ContactList视图显示
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
		showNameLayout(null);
	}

	/**
	 * 检查联系人号码是否符合条件可以被发送短信等操作，如果不符合条件，会自动显示提示信息
	 * 
	 * @param phone
	 * @return
	 */
	boolean CheckPhoneNo(String phone) {

		boolean canAdd = false;
		boolean isMaxMember = false;
		boolean isPhoneNo = false;
		boolean isOwnPhoneNo = false;
		// The capacity check runs first. If the same number is already selected, that entry is
		// removed and its slot freed, so choosing an existing number again is never refused as
		// over the limit. The removal also happens when a later check fails. Selected numbers are
		// kept without +86 or 0086, so the number is compared without it too.
		isMaxMember = selectPerson.size() >= choiceMaxCount;
		// 无论是否已满，都先移除相同号码的已选联系人
		isMaxMember &= !removeHasPhone(phone.replaceFirst("^(\\+|00)86", ""));

		// The format and own-number checks run only when capacity allows, so a call shows at most
		// one toast.
		if (isMaxMember) {
			if (isSMS) {
				ConferenceConstant.showToast(context,
						R.string.strIsMaxMember);
			} else
				ConferenceConstant.showToast(context,
						R.string.strNotifyMaxMembers);
			
		} else {
			isPhoneNo = GeneralFunction
					.CheckPhoneNo(phone);
			
			if (!isPhoneNo) {
				ConferenceConstant.showToast(context,
						"您输入的号码格式有误！");
				
			} else {
				// 对比本机号码和用户输入的号码是否一致（有多种表达方式）
				String userPhone = TextUtils.isEmpty(
						ConferenceConstant.SIM_PHONE) ? ConfigOperation
						.getOwnTel() : ConferenceConstant.SIM_PHONE;
						
				isOwnPhoneNo = userPhone.equals(phone)
						|| ("+86" + userPhone).equals(phone)
						|| ("0086" + userPhone).equals(phone);
	
				if (isOwnPhoneNo) {
					if (isSMS) {
						ConferenceConstant.showToast(context,
								"本机号码不能添加到短信发送列表...");
	
					} else {
						ConferenceConstant.showToast(context,
								R.string.strNotifyHostPhoneNotIn);
					}
				} else
					canAdd = true;
			}
		}

		// True only when the selection is under the limit, the format is valid, and the number is
		// not the device's own.
		return canAdd;
	}

	/**
	 * 删除在选则队列中有相同号码的联系人，方便重新选择
	 * @param phone 号码
	 * @return 返回删除是否成功
	 */
	private boolean removeHasPhone(String phone) {
		boolean hasMove = false;
		
		// Only the first selected contact with this phone is removed. The matching personList
		// entry is removed whether or not a selected contact matched, and the return value
		// reflects only selectPerson.
		for (EnConferenceContact c : selectPerson) {
			if (c.getPhone().equals(phone)) {
				selectPerson.remove(c);
				c.setSelect(false);
				hasMove = true;
				// Leaving the loop right after remove keeps the for-each iterator from advancing
				// over the modified list.
				break;
			}
		}
		
		for (EnConferencePerson person : personList) {
			if (person.getP_phone().equals(phone)) {
				personList.remove(person);
				break;
			}
		}

		return hasMove;
	}

	/**
	 * 将联系人添加到所选人员列表中，本方法可以重载
	 * 
	 * @param phone
	 * @return
	 */
	public boolean addMember(String phone) {
		boolean added = true;
		// Spaces are stripped before checking, but CheckPhoneNo still receives any country prefix.
		String number = phone.replaceAll(" ", "");

		if (!CheckPhoneNo(number)) {
			// 检查电话号码是否符合条件
			added = false;
		} else {
			// 去掉国家代码前缀
			if (number.startsWith("86"))
				number = number.substring(2);
			else if (number.startsWith("+86"))
				number = number.substring(3);
			else if (number.startsWith("0086"))
				number = number.substring(4);
			else if (number.startsWith("+0086"))
				number = number.substring(5);

			// The stripped number serves as both name and phone until it is matched to an
			// address-book entry.
			EnConferenceContact contact = new EnConferenceContact();
			contact.setName(number);
			contact.setPhone(number);

			// 检查是否是本地联系人电话号码
			if (ContactManager.CheckPhoneContactors(context, contact)) {
				// 此电话属于手机通讯录的某人
				for (EnConferenceContact personContact : ContactManager
						.getContactList(null)) {
					if (contact.getPhone().equals(personContact.getPhone())) {
						personContact.setSelect(true);
						selectPerson.add(personContact);

						EnConferencePerson person = new EnConferencePerson();
						person.setP_name(personContact.getName());
						person.setP_phone(personContact.getPhone());
						personList.add(person);

						adapter.notifyDataSetChanged();
						showNameLayout(personContact);
						break;
						
					}
				}
			} else {
				// 此电话不属于手机通讯录的某人，姓名与号码保持一致
				if (!ConferenceConstant.newSelectPerson.contains(number)) {
					ConferenceConstant.newSelectPerson.add(number);
				}

				// 添加记录到所选联系人列表中
				selectPerson.add(contact);
				EnConferencePerson person = new EnConferencePerson();
				person.setP_name(contact.getName());
				person.setP_phone(contact.getPhone());
				personList.add(person);

				showNameLayout(contact);
			}

			ConferenceConstant.showToast(context, R.string.strAddSuccess);
			// Clearing the box fires afterTextChanged with an empty query, which restores the full
			// list and empties the search cache.
			edtSearch.setText("");
		}

		return added;
	}

	/* 文本框文字监听器 */
	private TextWatcher watcher = new TextWatcher() {
		// The query the last search ran for. When the next query is longer, the search narrows
		// searchBuffer's result for this one.
		private String lastStr = "";

		// The last trimmed, lower-cased text seen, used to skip searching again for unchanged
		// text.
		private String lastInput = "";

		// T9 state: index 0 holds the full digit query and the other entries are its letter
		// combinations. getNewSearchList extends these by one key at a time.
		private List<String> searchList = new ArrayList<String>();

		public void afterTextChanged(Editable s) {

			String searchStr = s.toString().trim().toLowerCase();

			if (searchStr.length() == 0) {
				updateList(ContactManager.getContactList(null));
				searchBuffer.clear();

				lastStr = "";
				lastInput = "";
				searchList.clear();

			} else {
				if (!lastInput.equals(searchStr) || isHomeBack) {
					// When the current rows are already empty and the query only grew, the search
					// is skipped. Because this returns early, neither lastStr nor lastInput is
					// updated.
					if (filterContactList.size() == 0
							&& searchStr.length() > lastStr.length())
						return;

					ArrayList<EnConferenceContact> filterTemp;

					if (searchBuffer.containsKey(searchStr)) {
						filterTemp = searchBuffer.get(searchStr);

					} else {
						// Only the digits 2 to 9 are expanded as T9 keys; any other character
						// makes the text a literal search.
						if (Pattern.matches("[2-9]+", searchStr)) {

							// All keys are spelled again unless exactly one key was added to the
							// last T9 search, e.g. after a deleted key or a query found in the cache.
							if (searchList.isEmpty() || !searchList.get(0).equals(
									searchStr.substring(0, searchStr.length() - 1))) { // 第一次进入的为空
								searchList.clear();
								char[] chars = searchStr.toCharArray();

								// Each call reads the current searchList and returns it extended
								// by one key. Example: with a letters on '2' and b on '3', "23"
								// gives a strings, then a×b two-letter strings.
								for (char c : chars) {
									searchList = getNewSearchList(c);
								}

							} else {
								// 移除上次的完整查找条件
								searchList.remove(0);

								// The search grows by one key here: index 0 is dropped and each
								// remaining combination is extended by the letters of the newest
								// key, the one added since the last search.
								searchList = getNewSearchList(searchStr
										.charAt(searchStr.length() - 1));
							}

							// 加入完整查找条件
							searchList.add(0, searchStr);

						} else {
							// 输入包含2-9以外的字符时，直接搜索整串内容
							searchList.clear();
							// Text containing other characters is searched as a single literal
							// string.
							searchList.add(searchStr);
						}

						// All contacts are searched when the previous query has no cached result
						// or the query did not grow. Otherwise the previous query's cached matches
						// are narrowed.
						if (!searchBuffer.containsKey(lastStr)
								|| searchStr.length() <= lastStr.length()) {
							filterTemp = ContactManager.searchContactList2(
									ContactManager.getContactList(null),
									searchList);
						} else {
							filterTemp = ContactManager.searchContactList2(
									searchBuffer.get(lastStr), searchList);
						}

						// Empty results are not cached, so repeating that query searches again.
						if (filterTemp.size() > 0) {
							ContactManager.sortContactList(filterTemp);
							searchBuffer.put(searchStr, filterTemp);
						}
					}

					updateList(filterTemp);
					lastStr = searchStr;
				}

				// lastInput is updated even when the search was skipped because the text was
				// unchanged.
				lastInput = searchStr;
			}
		}

		/**
		 * 根据输入的数字获取相关搜索列表,扩展searchList.
		 * 
		 * @param c
		 */
		private List<String> getNewSearchList(char c) {
			List<String> newSearchList = new ArrayList<String>();
			// Subtracting 50 maps '2' (char 50) to index 0 and '9' to index 7 of T9_Search_Array.
			char[] addWords = ConferenceConstant.T9_Search_Array[c - 50];

			if (searchList.isEmpty()) {
				for (char _c : addWords) {
					newSearchList.add(String.valueOf(_c)); // 以每一个数字为底的所有拼音串集合
				}

			} else {

				for (String temp : searchList) {
					for (char _c : addWords) {
						newSearchList.add(temp + _c); // 以每一个数字为末尾的所有拼音串集合
					}
				}
			}

			return newSearchList;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/* 点击按钮确定添加 */
	private OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgAddSearch:
				// With exactly two rows, the second row is added directly and the typed text is
				// ignored.
				if (filterContactList.size() == 2) {
					// 快速选择第一项联系人
					addFromItem(filterContactList.get(1));
					showNameLayout(null);
					edtSearch.setText("");
				} else {
					// 选择手动输入的联系人
					if (addMember(edtSearch.getText().toString())) {
						hideInputMethod();
					}
				}

				break;
			}
		}
	};

	/* 选择界面上方的已选联系人 */
	private OnClickListener chooseMemberClickListener = new OnClickListener() {

		public void onClick(View v) {

			// The tag is the contact that showNameLayout assigned to this button.
			EnConferenceContact con = (EnConferenceContact) v.getTag();
			selectPerson.remove(con);

			for (EnConferencePerson person : personList) {
				// The personList entry is matched by both phone and name, and only the first match
				// is removed.
				if (person.getP_phone().equals(con.getPhone())
						&& person.getP_name().equals(con.getName())) {
					personList.remove(person);
					break;
				}
			}

			con.setSelect(false);
			adapter.notifyDataSetChanged();
			showNameLayout(con);
		}
	};

	/**
	 * 回调接口
	 */
	interface ShowHead {
		void clickShowHead();

		void clickCloseHead();
	}

	/* 选中并添加到所选人员 */
	private OnItemClickListener contactListListener = new OnItemClickListener() {
		/** 是否是新手 **/
		int new_flag = ConfigOperation.getuser_teach();

		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {

			// A tap ends any drag, so the next onScroll is not forwarded.
			isScroll = false;

			// position indexes filterContactList directly, which is the same list the adapter
			// draws.
			EnConferenceContact contact = filterContactList.get(position);
			ImageView img = (ImageView) view.findViewById(R.id.imgCheck);

			if (contact.isSelect()) {
				// The row's check image is changed in place, and this unselect path does not
				// notify the adapter.
				img.setImageResource(R.drawable.btn_check_off_disable);

				selectPerson.remove(contact);
				// 主要为了更新personList的记录
				for (EnConferencePerson person : personList) {
					// Unlike chooseMemberClickListener, this matches on phone only.
					if (person.getP_phone().equals(contact.getPhone())) {
						personList.remove(person);
						break;
					}
				}
				contact.setSelect(false);
				showNameLayout(contact);

			} else {
				if (addFromItem(contact)) {
				} else {
					// When the add is refused, null is passed so NewCallBack receives no contact.
					contact = null;
				}

				showNameLayout(contact);

				if (ConferenceConstant.CurrentActivity != null) {
					if (ConferenceConstant.CurrentActivity.getClass().equals(
							uiConferenceNew.class)) {
					}
				}
			}
			// The step hint always receives the updated selection after a tap, whether it added or
			// removed a contact.
			if (step != null)
				step.setStepHint(selectPerson);
		}
	};

	/**
	 * 回调接口 输入逐步提示
	 */
	interface Hint_step {
		void setStepHint(List<EnConferenceContact> contactsString);
	}

	/* 将列表项选中添加到所选人员 */
	private boolean addFromItem(EnConferenceContact contact) {
		boolean added = true;

		if (!CheckPhoneNo(contact.getPhone())) {
			added = false;
			// 检查电话号码是否符合条件
		} else {
			// The flag is set before the adapter is notified, so the row redraws as checked.
			contact.setSelect(true);
			adapter.notifyDataSetChanged();
			selectPerson.add(contact);

			EnConferencePerson person = new EnConferencePerson();
			person.setP_name(contact.getName());
			person.setP_phone(contact.getPhone());
			personList.add(person);

			hideInputMethod();
		}

		return added;
	}

	/* 设置顶部按钮单击监听 */
	void setTopButtonListener() {

		if (nameLayout != null) {
			for (int i = 0; i < nameLayout.getChildCount(); i++) {
				// Every child of nameLayout must be a MarqueeButton. The children form a fixed
				// pool of buttons that showNameLayout reuses.
				MarqueeButton tv = (MarqueeButton) nameLayout.getChildAt(i);
				tv.setOnClickListener(chooseMemberClickListener);
			}
		}
	}

	/* 显示选中联系人到界面 */
	public void showNameLayout(EnConferenceContact con) {

		if (nameLayout != null) {
			int i;
			for (i = 0; i < nameLayout.getChildCount(); i++) {
				// All buttons are hidden first, then the first selectPerson.size() are shown, so
				// removed contacts leave no stale labels.
				nameLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}

			for (i = 0; i < selectPerson.size(); i++) {
				EnConferenceContact contact = selectPerson.get(i);
				// nameLayout needs at least one child per selected contact.
				MarqueeButton tv = (MarqueeButton) nameLayout.getChildAt(i);
				tv.setVisibility(View.VISIBLE);
				if (contact.getName().equals("")) {
					tv.setText(contact.getPhone().toString());
				} else {
					tv.setText(contact.getName().toString());
				}
				tv.setTag(contact);
				// Every displayed contact is marked selected, including placeholders created in
				// load.
				contact.setSelect(true);
			}

		}

		// The callback runs even without nameLayout; con is the contact just changed, or null for
		// a general refresh.
		if (newCallBack != null) {
			newCallBack.setButtonStatu(con);
		}

	}

	/* 隐藏键盘 */
	private void hideInputMethod() {
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(edtSearch.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/* 更新NewCallBack的按钮状态 */
	interface NewCallBack {
		void setButtonStatu(EnConferenceContact con);
	}

	/**
	 * 重置 ListView 的滚动状态。
	 */
	private Runnable resetScrollRun = new Runnable() {
		public void run() {
			isScroll = false;
		}
	};

	/**
	 * 拖动Listview时记录起始Y轴的位置用于判断拖放动作
	 */
	private float startY = 0.0f;

	/**
	 * 点击屏幕时调用
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// 关闭前面注册的命令。
			handler.removeCallbacks(resetScrollRun);
			// Each touch restarts the 3-second timer that clears isScroll.
			handler.postDelayed(resetScrollRun, 3000);

			startY = event.getY();

			break;

		case MotionEvent.ACTION_MOVE:
			// A vertical move of more than 4 px from the touch point counts as a drag; each move
			// also hides the keyboard.
			if (Math.abs(startY - event.getY()) > 4) {
				isScroll = true;
			}
			hideInputMethod();

			break;

		case MotionEvent.ACTION_CANCEL:

			break;

		case MotionEvent.ACTION_UP:

			break;
		}

		// Returning false lets the ListView still handle the event for scrolling and item clicks.
		return false;

	}

	class ContactAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		private EnConferenceContact contact = null;

		final ContentResolver resolver;

		public ContactAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
			resolver = context.getContentResolver();
		}

		public int getCount() {
			return filterContactList.size();
		}

		public Object getItem(int position) {
			return filterContactList.get(position);
		}

		public long getItemId(int position) {
			// Always returns 0; rows are identified by position only.
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {

			// Header rows, which have a null id, are disabled so they cannot be clicked.
			return filterContactList.get(position).getId() == null ? false
					: super.isEnabled(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			contact = filterContactList.get(position);

			if (contact.getId() != null) {
				// No view is recycled: every call inflates a fresh row, choosing the layout by
				// whether the row has an id.
				convertView = inflater.inflate(R.layout.contactitem, null);

				// The photo is decoded on the calling thread from the contacts provider. The id
				// must parse as a long.
				if (contact.getPhoto() != 0) {
					final Uri uri = ContentUris.withAppendedId(
							Contacts.CONTENT_URI,
							Long.parseLong(contact.getId()));
					final InputStream input = Contacts
							.openContactPhotoInputStream(resolver, uri);
					final Bitmap contactPhoto = BitmapFactory
							.decodeStream(input);
					try {
						if (input != null)
							input.close();
					} catch (IOException e) {
					}
					((ImageView) convertView.findViewById(R.id.photoview))
							.setImageBitmap(contactPhoto);
				} else
					((ImageView) convertView.findViewById(R.id.photoview))
							.setImageResource(R.drawable.contact_icon);

				((TextView) convertView.findViewById(R.id.txtContactName))
						.setText(contact.getName());

				((TextView) convertView.findViewById(R.id.txtPhone))
						.setText(contact.getPhone());

				if (contact.isSelect()) {
					((ImageView) convertView.findViewById(R.id.imgCheck))
							.setImageResource(R.drawable.btn_check_on_selected);
				} else {
					((ImageView) convertView.findViewById(R.id.imgCheck))
							.setImageResource(R.drawable.btn_check_off_disable);
				}
			} else {
				convertView = inflater.inflate(R.layout.group_list_item_tag,
						null);
				TextView tx = (TextView) convertView
						.findViewById(R.id.group_list_item_text);
				tx.setText(contact.getName());

			}
			return convertView;
		}
	}

}
