package com.syribex.android.aconference;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syribex.android.aconference.entity.UserToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's token records fetched via DeamonThread.checkToken; shows a tip text instead of
 * the list when the fetch fails.
 */
public class uiConferenceTokenDetail extends SuperActivity {

	private Button btnback = null;
	private ListView list = null;
	private TextView txtTokenTip=null;
	private List<UserToken> userTokens = new ArrayList<UserToken>();
	itemAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tokendatail);
		this.txtTokenTip=(TextView) this.findViewById(R.id.txttokenlist);
		list = (ListView) findViewById(R.id.tokenlist);
		btnback = (Button) findViewById(R.id.btntokenBack);
		btnback.setOnClickListener(listener);
		// The adapter reads the shared userTokens list directly, so rows appear only after getData
		// fills it and notifyDataSetChanged runs.
		adapter = new itemAdapter();
		// Dialog id 0 is closed by removeDialog(0) in both listener callbacks, so each outcome of
		// checkToken must reach one of them.
		showDialog(0);// 创建进度条
		DeamonThread.getDeamonThread().checkToken(tokenListener);
		list.setAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在获取话费赠送详情，请稍候");
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return dialog;
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btntokenBack:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Records are separated by "#" and fields by ","; each record needs at least three fields. An
	 * empty record (an empty result: no tokens) gives no row. Example: "A,30,X Y" gives number
	 * "30分钟" and expiry "X"; a third field with no space is the expiry whole. The tokens argument
	 * is ignored and results are appended to userTokens, so a second call adds duplicates.
	 */
	public List<UserToken> getData(List<UserToken> tokens,String data) {
		String[] strings = data.split("#");
		for (int i = 0; i < strings.length; i++) {
			if (strings[i].length() == 0)
				continue;
			String[] tokenStrings = strings[i].split(",");
			int end = tokenStrings[2].lastIndexOf(" ");
			UserToken token = new UserToken(tokenStrings[0],tokenStrings[1]+ "分钟",
					end < 0 ? tokenStrings[2] : tokenStrings[2].substring(0, end), "");
			userTokens.add(token);
		}
		return userTokens;
	}

	DeamonThread.checkTokenListener tokenListener =new DeamonThread.checkTokenListener(){
		@Override
		public void failcheckData(final String tip) {
			// Listener callbacks may arrive off the main thread; view changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					txtTokenTip.setVisibility(View.VISIBLE);
					txtTokenTip.setText(tip);
					list.setVisibility(View.GONE);
					removeDialog(0);// 关闭进度条
				}
			});
		}
		@Override
		public void checkData(final String data) {
			System.out.println("获取数据成功");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					list.setVisibility(View.VISIBLE);
					txtTokenTip.setVisibility(View.GONE);
					// The returned list is the same userTokens field the adapter already uses, so
					// the return value is not needed here.
					getData(null, data);
					adapter.notifyDataSetChanged();
					removeDialog(0);
				}
			});
		}
	};

	class itemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userTokens.size();
		}

		@Override
		public Object getItem(int position) {
			return userTokens.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Inflates and caches the row's TextViews only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(uiConferenceTokenDetail.this)
						.inflate(R.layout.tokenitem, null);// 将xml布局转换为view
				holder.txtNmae = (TextView) convertView
						.findViewById(R.id.txtName);
				holder.txtNumber = (TextView) convertView
						.findViewById(R.id.txtNumber);
				holder.txtValidate = (TextView) convertView
						.findViewById(R.id.txtValidate);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			// 加载数据
			holder.txtNmae.setText(userTokens.get(position).getName());
			holder.txtNumber.setText(userTokens.get(position).getNumber());
			holder.txtValidate.setText(userTokens.get(position).getExpiredTime());

			return convertView;
		}

		// 相当于占位符，在适配器中存放listview中条目的数据
		public final class HolderView {
			TextView txtNmae = null;
			TextView txtNumber = null;
			TextView txtValidate = null;
		}

	}

}
