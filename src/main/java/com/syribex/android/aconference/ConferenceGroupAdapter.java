/*
 * Binds a list of conference records to reusable TxtIListItem rows and routes each row's taps in
 * one of two modes. In normal mode a row tap goes to the click listener with the record's position
 * and g_id, and the right button removes the record from the list and reports it to the remove
 * listener. In batch mode, switched on by showRightbtn, both taps toggle the record's select flag,
 * keep bufferGroups in step with it and pass the list to the onDeleteButtonListener. Each row
 * created is remembered in items so hideRightButton can collapse all of them. The static
 * allLeftBtnShow and TxtIListItem.btn_IsShow are shared by every adapter instance and row.
 */
package com.syribex.android.aconference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.syribex.android.aconference.entity.EnConferenceGroup;

import dxwt.android.Tools.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议记录列表的适配器，每行是一个TxtIListItem。<br>
 * 普通状态：滑动或点左侧按钮显示右侧的删除按钮，点删除即删除该记录；<br>
 * 批量删除状态：每行右侧按钮用来选中或取消选中，选中的记录放在bufferGroups中。
 */
public class ConferenceGroupAdapter extends BaseAdapter {
	/**
	 * 会议记录，即传入的list
	 */
	public List<EnConferenceGroup> confeGroupList;
	/**
	 * 批量删除时选中的会议记录
	 */
	public List<EnConferenceGroup> bufferGroups = new ArrayList<EnConferenceGroup>();
	/**
	 * 是否处于批量删除状态（所有行显示右侧按钮）
	 */
	public boolean allRightbtnshow = false;
	/**
	 * 批量删除时是否已全选
	 */
	public boolean selectAll = false;
	/**
	 * 是否所有行显示左侧的编辑按钮
	 */
	public static boolean allLeftBtnShow = false;

	private Context context;
	/**
	 * Told of bufferGroups after each toggle in batch mode; may be null, in which case nothing is
	 * told.
	 */
	private onDeleteButtonListener deleteButtonListener;
	/**
	 * Called after a record is removed by its right button, with the position it had and its g_id;
	 * the AdapterView argument is always null.
	 */
	private AdapterView.OnItemClickListener onItemRemoveListener = null;
	/**
	 * Called on a row tap in normal mode, with the record's index in confeGroupList and its g_id;
	 * the AdapterView argument is always null.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = null;
	/**
	 * 已创建的行，用于统一收起右侧按钮
	 */
	private List<TxtIListItem> items = new ArrayList<TxtIListItem>();

	public ConferenceGroupAdapter(Context context, List<EnConferenceGroup> confeGroupList,
			onDeleteButtonListener deleteButtonListener) {
		this.context = context;
		this.confeGroupList = confeGroupList;
		this.deleteButtonListener = deleteButtonListener;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getItemId have no such guard and rely on
		// positions below this count.
		return confeGroupList == null ? 0 : confeGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return confeGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the record's g_id, the same id passed to both listeners.
		return confeGroupList.get(position).getG_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TxtIListItem item;
		// A recycled row already has its listeners and is already in items. Only a new row is
		// wired up and added, so items grows once per row the list view creates, not once per
		// bind.
		if (convertView instanceof TxtIListItem) {
			item = (TxtIListItem) convertView;
		} else {
			item = new TxtIListItem(context);
			item.setIListItemClick(itemClick);
			item.setIListNotifyClick(notifyClick);
			item.btn_Right.setOnClickListener(rightClick);
			items.add(item);
		}
		EnConferenceGroup group = confeGroupList.get(position);
		// Both tags are reset on every bind because a recycled row now shows a different record.
		// The listeners read the record from the row tag and the row from the button tag.
		item.setTag(group);
		item.btn_Right.setTag(item);
		item.setText_Name(group.getG_name());
		item.setText_Num(group.getG_count() + "次");
		// A null date from Tools.stringToDate shows as empty text.
		Date lTime = Tools.stringToDate(group.getG_lTime());
		item.setText_Time(lTime == null ? "" : Tools.dateToString(lTime, "MM-dd HH:mm"));

		if (allRightbtnshow) {
			// The left button is kept INVISIBLE, not GONE, so a swipe does not toggle the
			// selection button while a tap still selects the row.
			item.setLeftBtnInVisible();
			item.btn_Right.setVisibility(View.VISIBLE);
			item.setRightSignVisible(View.INVISIBLE);
			// The button's selected state and label follow the record's flag, so a recycled row
			// cannot keep the previous record's selection.
			item.btn_Right.setSelected(group.isSelect());
			item.setText_RightBtn(group.isSelect() ? "已选" : "选择");
		} else {
			if (allLeftBtnShow)
				item.setLeftBtnVisible();
			else
				item.setLeftBtnGone();
			// The selection is cleared in normal mode so a row recycled from batch mode does not
			// look selected. The left button shows only while allLeftBtnShow is on.
			item.btn_Right.setSelected(false);
			item.setText_RightBtn("删除");
			item.setRightBtnInvisible();
		}
		return item;
	}

	/**
	 * 点击行：批量删除时选中或取消，否则进入会议详情
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's tag is the record it shows, set in getView.
			EnConferenceGroup group = (EnConferenceGroup) v.getTag();
			if (allRightbtnshow) {
				changeSelect(group);
			} else if (onItemClickListener != null) {
				// The position is looked up again because the row may since have been bound
				// elsewhere. With the same record in the list twice, indexOf gives the first.
				int position = confeGroupList.indexOf(group);
				onItemClickListener.onItemClick(null, v, position, group.getG_id());
			}
		}
	};

	/**
	 * 已有行显示删除按钮时在另一行滑动：收起所有删除按钮
	 */
	private View.OnClickListener notifyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideRightButton();
		}
	};

	/**
	 * 右侧按钮：批量删除时选中或取消，否则删除该行
	 */
	private View.OnClickListener rightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's tag is its row and the row's tag is its record, both set in getView.
			TxtIListItem item = (TxtIListItem) v.getTag();
			EnConferenceGroup group = (EnConferenceGroup) item.getTag();
			if (allRightbtnshow) {
				changeSelect(group);
				return;
			}
			// The index is taken before the removal so the listener gets the position the record
			// had. btn_IsShow is cleared because the row whose button was open is gone.
			int position = confeGroupList.indexOf(group);
			confeGroupList.remove(group);
			TxtIListItem.btn_IsShow = false;
			notifyDataSetChanged();
			// The screen deletes the record by the id, which is the group's g_id.
			if (onItemRemoveListener != null)
				onItemRemoveListener.onItemClick(null, item, position, group.getG_id());
		}
	};

	/**
	 * Flips the flag, then adds or removes the record so bufferGroups matches it, and redraws so
	 * the labels read the new flag. The listener gets bufferGroups itself, so later toggles change
	 * the list it holds.
	 */
	private void changeSelect(EnConferenceGroup group) {
		group.setSelect(!group.isSelect());
		if (group.isSelect()) {
			bufferGroups.add(group);
		} else {
			bufferGroups.remove(group);
		}
		notifyDataSetChanged();
		if (deleteButtonListener != null)
			deleteButtonListener.showDelete(bufferGroups);
	}

	/**
	 * 显示或隐藏所有行的右侧按钮（批量删除状态）
	 * 
	 * @param show
	 *            是否进入批量删除状态
	 * @param select
	 *            是否全选
	 */
	public void showRightbtn(boolean show, boolean select) {
		// Earlier selections are dropped. Every record's flag is set to select, and bufferGroups
		// is rebuilt to hold all records or none. Example: with 3 records, showRightbtn(true,
		// true) leaves 3 in bufferGroups and showRightbtn(true, false) leaves 0.
		allRightbtnshow = show;
		selectAll = select;
		bufferGroups.clear();
		for (EnConferenceGroup group : confeGroupList) {
			group.setSelect(select);
			if (select)
				bufferGroups.add(group);
		}
		TxtIListItem.btn_IsShow = false;
		notifyDataSetChanged();
	}

	/**
	 * 收起普通状态下滑出的删除按钮
	 */
	public void hideRightButton() {
		// In batch mode the right buttons are the selection buttons and stay visible. Otherwise
		// every row ever created is collapsed, including rows off screen.
		if (allRightbtnshow)
			return;
		for (TxtIListItem item : items) {
			item.setRightBtnInvisible();
		}
		TxtIListItem.btn_IsShow = false;
	}

	/**
	 * 进入批量删除前，把所有会议记录设为可选且未选中
	 */
	public void addAllGroup() {
		// Clears the selection without calling notifyDataSetChanged, so rows show the change only
		// on their next bind.
		bufferGroups.clear();
		for (EnConferenceGroup group : confeGroupList) {
			group.setSelect(false);
		}
	}

	/**
	 * 显示或隐藏所有行左侧的编辑按钮
	 */
	public void updateAllLeft(boolean show) {
		// allLeftBtnShow is static, so the change reaches every adapter of this class at its next
		// redraw.
		allLeftBtnShow = show;
		TxtIListItem.btn_IsShow = false;
		notifyDataSetChanged();
	}

	public void setOnItemRemoveListener(AdapterView.OnItemClickListener listener) {
		onItemRemoveListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * 批量删除时选中的记录改变
	 */
	public interface onDeleteButtonListener {
		void showDelete(List<EnConferenceGroup> groups);
	}
}
