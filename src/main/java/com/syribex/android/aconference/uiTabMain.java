package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.Downloader;
import com.syribex.android.aconference.db.ConferenceDao;
import com.syribex.android.aconference.entity.ConferenceConstant;
import com.syribex.android.aconference.entity.EnConferenceGroup;

import dxwt.android.service.EnMessageBox;
import dxwt.android.service.MessageBoxService;
import dxwt.android.service.uiMessageBoxDetail;

import java.util.ArrayList;

public class uiTabMain extends SuperActivity {
	public static final int flag_new = 1;
	public static final int flag_add = 2;
	public static final int flag_meetting = 4;
	public static final int flag_immidiate = 8;
	public static int ActiveView = 0;
	public static final int ActiveView_Main = 0;
	public static final int ActiveView_Detail = 1;
	public static double SCREEN_Width;
	public static double SCREEN_Height;
	// 欢迎界面
	private Button btnInvisible = null;// 不显示，只用做占位放在最后一列下方
	private RelativeLayout btnMessageBox = null; // 信息（包含信息提示框）
	private RelativeLayout layoutMainTitle = null;
	private TextView txtName = null;
	private TextView txtMessage = null;
	private Handler handler = new Handler();

	ArrayList<EnMessageBox> list;
	private LinearLayout layoutMessageBox;
	private ViewFlipper flipperBalance;
	private int viewCount = 4;

	DeamonThread.CheckSurplusListenser surplusListenser = new DeamonThread.CheckSurplusListenser() {

		@Override
		public void failGetData(String content, String surplus,
				boolean isTrial) {
		}

		@Override
		public void getData(String content, String[] surplus, boolean isTrial) {
			runOnUiThread(new Runnable() {
				public void run() {
					showBalance();
				}
			});

		}
	};

	public void initMessageData() {

		ConferenceDao db = new ConferenceDao(this.getBaseContext());
		list = db.getMessageBoxsUnRead();
		db.onDestory();
		if (list.size() != 0) {
			layoutMessageBox.setVisibility(LinearLayout.VISIBLE);
			txtMessage.setVisibility(LinearLayout.VISIBLE);
			txtMessage.setBackgroundResource(list.size() < 10 ? R.drawable.messagenumber
					: R.drawable.messagenumber2);
			txtMessage.setText("" + list.size());
			final ViewFlipper mFlipper = (ViewFlipper) this
					.findViewById(R.id.flipper);
			mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_in));
			mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out));
			mFlipper.stopFlipping();
			mFlipper.removeAllViews();
			for (EnMessageBox message : list) {
				TextView textView = new TextView(this.getBaseContext());
				textView.setText(message.content);
				textView.setTag(message);
				textView.setId(R.id.webView);
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						TextView btn = (TextView) view;
						EnMessageBox enMessageBox = (EnMessageBox) btn
								.getTag();
						final Intent intent = new Intent();
						intent.setClass(uiTabMain.this,
								uiMessageBoxDetail.class);
						intent.putExtra("message", enMessageBox);
						startActivity(intent);
					}
				});
				ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mFlipper.addView(textView, lp);
			}
			if (list.size() > 1) {
				handler.postDelayed(new Runnable() {
					public void run() {
						mFlipper.startFlipping();
					}
				}, 1000);
			}
		} else {
			layoutMessageBox.setVisibility(LinearLayout.GONE);
			txtMessage.setVisibility(LinearLayout.INVISIBLE);
		}
	}

	// 欢迎界面按钮
	private Button btnNewConf = null; // 寻呼会议
	private Button btnAppoint = null; // 预约会议
	private Button btnConfRecord = null; // 会议记录
	private Button btnShare = null; // 邀请好友
	private Button btnConfig = null; // 系统设置
	private Button btnCharge = null; // 帐户管理
	private Button btnSuggest = null; // 意见反馈
	private Button btnBox = null; // 信息
	private Button btnAbout = null; // 关于我们
	private Button btnVerify = null; // 号码认证
	// 未认证时的按钮布局
	private boolean logState;
	private TableRow tableRow2 = null;
	private TableRow tableRow3 = null;
	private boolean hasNotifyNewVersion = false;
	// 记录本次教程达到几
	int new_flag;
	private ImageView newUser = null;
	// tab标签
	public static TabHost tab_host;
	// 一个Activity引用(一定是第一个Activity)
	public static uiTabMain sharedInstance = null;

	// 当前功能按钮(如果运行，按钮处于不能再次点击状态，承接在功能子页面返回)
	Button btnCurrent = null;

	// 事件处理：点击事件[监听应用界面10个按钮的响应事件]
	private android.view.View.OnClickListener btnClickListener = new Button.OnClickListener() {
		Intent intent = new Intent();

		public void onClick(View v) {
			if (btnCurrent == null) { // 判断当前按钮是否可用
				btnCurrent = (Button) v; // 当前按钮不可用(只能重新运行本Activity后才可用)
				btnCurrent.setEnabled(false);
				switch (v.getId()) { // 响应10个按钮的点击事件
				case R.id.btnItemNewConf:// 如果是"寻呼会议"按钮
					setInvisiable();
					// 打开“寻呼界面”
					ConferenceConstant.newConference = new EnConferenceGroup();
					intent.setClass(uiTabMain.this,
							uiConferenceNew.class);
					startActivityForResult(intent, 1);
					break;
				case (R.id.btnItemConfRecord):// 如果是"会议记录"标签
					// 打开“会议记录”
					intent.setClass(uiTabMain.this,
							uiConferenceMain3.class);
					startActivity(intent);
					break;
				case R.id.btnItemAppointment:// 如果是"预约会议"标签
					// 打开“预约会议”
					intent.setClass(uiTabMain.this,
							uiConferenceAppointSearch.class);
					startActivity(intent);
					break;
				case R.id.btnItemConfig:
					// 打开“更多服务”
					intent.setClass(uiTabMain.this,
							uiConferenceMore.class);
					startActivityForResult(intent, 1);
					break;
				case R.id.btnItemCharge:
					// 打开“帐户管理”
					intent.setClass(uiTabMain.this, AccountManager.class);
					startActivity(intent);
					break;
				case R.id.btnItemShare:
					// 打开“分享有礼”
					intent.setClass(uiTabMain.this,
							uiConferenceInvitation.class);
					startActivity(intent);
					break;
				case R.id.btnItemMessageBox:
					// 打开“信息箱”
					intent.setClass(uiTabMain.this, uiMessageBox.class);
					startActivity(intent);
					break;
				case R.id.btnItemSuggest:
					// 打开“意见反馈”
					intent.setClass(uiTabMain.this,
							uiConferenceAdvise.class);
					startActivity(intent);
					break;
				case R.id.btnItemAbout:
					// 打开“关于我们”
					intent.setClass(uiTabMain.this, uiConferenceAbout.class);
					startActivityForResult(intent, 2);
					break;
				case R.id.btnItemVerify:
					// 打开“号码认证”
					intent.setClass(uiTabMain.this,
							uiConferenceVerify.class);
					startActivityForResult(intent, 1);

					break;
				}
			}
		}
	};

	private View.OnTouchListener btnTouchListener = new Button.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				changeButtonBackground((Button) v, true);
				break;
			case MotionEvent.ACTION_UP:
				changeButtonBackground((Button) v, false);
				((Button) v).setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				System.out.println("界面按钮MotionEvent");
				break;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_main);

		findControlWithInit();

		// 判断用户是否已注册
		logState = ConferenceConstant.isRegister();

		// 更新sharedInstance
		sharedInstance = this;

		// 检测是否需要添加快捷方式（显示在手机桌面）
		if (needShortCut(this)) {
			setupShortcut();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 让该按钮重新可用
		if (btnCurrent != null) {
			btnCurrent.setEnabled(true);
			btnCurrent = null;
		}
		// 检查当前是否登陆
		checkLoggon();
		initMessageData();

		// 刷新状态图片显示
		changeButtonBackground(btnNewConf, false);

		// 判断是否需要提示版本信息
		if (!ConfigOperation.getCurrentVersion().equals(
				ConfigOperation.getNewVersion())) {
			NotifyNewVersuion();
		}
		new_flag = ConfigOperation.getuser_teach();
		if ((new_flag & (flag_new)) == 0)
			newUser.setVisibility(View.VISIBLE);
		txtName.setText(TextUtils.isEmpty(ConfigOperation.getUserName(this)) ? ConfigOperation
				.getOwnTel() : ConfigOperation.getUserName(this));
		if (Float.parseFloat(ConfigOperation.getDuration()) == 0.0) {
			DeamonThread.getDeamonThread().checkSurplus(surplusListenser);
		} else {
			showBalance();
		}
	}

	/**
	 * 初始化各控件对象
	 */
	public void findControlWithInit() {
		if (ConfigOperation.getisFirst()) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View testLogin = factory.inflate(R.layout.testversion, null);
			TextView testTip = (TextView) testLogin.findViewById(R.id.testTip);
			testTip.setText(getBuilder(testTip.getText().toString(), 14, 17));
			AlertDialog dialog = new AlertDialog.Builder(this).setView(
					testLogin).setPositiveButton("确定", null).create();
			dialog.show();
			ConfigOperation.setisFirst(false);
		}

		SCREEN_Width = this.getWindowManager().getDefaultDisplay().getWidth();
		SCREEN_Height = this.getWindowManager().getDefaultDisplay().getHeight();

		// 欢迎界面按钮
		btnInvisible = (Button) (findViewById(R.id.btnInvisible));
		btnNewConf = (Button) (findViewById(R.id.btnItemNewConf)); // 寻呼会议
		btnConfRecord = (Button) (findViewById(R.id.btnItemConfRecord)); // 会议记录
		btnAppoint = (Button) (findViewById(R.id.btnItemAppointment)); // 预约会议
		btnConfig = (Button) (findViewById(R.id.btnItemConfig)); // 系统设置
		btnCharge = (Button) (findViewById(R.id.btnItemCharge)); // 帐户管理
		btnShare = (Button) (findViewById(R.id.btnItemShare)); // 邀请好友
		btnSuggest = (Button) (findViewById(R.id.btnItemSuggest)); // 意见反馈
		btnAbout = (Button) (findViewById(R.id.btnItemAbout)); // 关于我们
		btnVerify = (Button) (findViewById(R.id.btnItemVerify)); // 号码认证
		btnBox = (Button) (findViewById(R.id.btnItemMessageBox)); // 信息

		btnMessageBox = (RelativeLayout) (findViewById(R.id.layoutItemMessageBox));
		layoutMainTitle = (RelativeLayout) (findViewById(R.id.layoutMainTitle));
		txtName = (TextView) (findViewById(R.id.txtuserName));
		txtMessage = (TextView) (findViewById(R.id.txtMessageTip));
		layoutMessageBox = (LinearLayout) findViewById(R.id.layoutMessageBox);
		/**
		 * balance
		 */
		flipperBalance = (ViewFlipper) this.findViewById(R.id.flipperBalance);
		flipperBalance.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		flipperBalance.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

		newUser = (ImageView) this.findViewById(R.id.teach);
		newUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setInvisiable();

			}
		});

		// 设置事件响应点击事件
		btnNewConf.setOnClickListener(btnClickListener); // 寻呼会议
		btnNewConf.setOnTouchListener(btnTouchListener); // 寻呼会议
		btnConfRecord.setOnClickListener(btnClickListener); // 会议记录
		btnConfRecord.setOnTouchListener(btnTouchListener); // 会议记录
		btnAppoint.setOnClickListener(btnClickListener); // 预约会议
		btnAppoint.setOnTouchListener(btnTouchListener); // 预约会议
		btnConfig.setOnClickListener(btnClickListener); // 系统设置
		btnConfig.setOnTouchListener(btnTouchListener); // 系统设置
		btnCharge.setOnClickListener(btnClickListener); // 帐户管理
		btnCharge.setOnTouchListener(btnTouchListener); // 帐户管理
		btnShare.setOnClickListener(btnClickListener); // 邀请好友
		btnShare.setOnTouchListener(btnTouchListener); // 邀请好友
		btnSuggest.setOnClickListener(btnClickListener); // 意见反馈
		btnSuggest.setOnTouchListener(btnTouchListener); // 意见反馈
		btnBox.setOnClickListener(btnClickListener); // 信息
		btnBox.setOnTouchListener(btnTouchListener); // 信息
		btnAbout.setOnClickListener(btnClickListener); // 关于我们
		btnAbout.setOnTouchListener(btnTouchListener); // 关于我们
		if (btnVerify != null) {
			btnVerify.setOnClickListener(btnClickListener); // 帐户认证
			btnVerify.setOnTouchListener(btnTouchListener); // 帐户认证
		}
		tableRow2 = (TableRow) this.findViewById(R.id.tableRow2);
		tableRow3 = (TableRow) this.findViewById(R.id.tableRow3);

		// 验证用户显示
		refreshLoggon();
	}

	public void showBalance() {
		if (ConferenceConstant.isRegister()) {
			flipperBalance.setVisibility(View.GONE);
		} else {
			flipperBalance.setVisibility(View.VISIBLE);
			flipperBalance.startFlipping();
			TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
			String textString = "帐户余额：" + ConfigOperation.getusersurplus() + "元";
			SpannableStringBuilder style = new SpannableStringBuilder(
					textString);
			style.setSpan(new ForegroundColorSpan(Color.RED), 5,
					textString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtBalance.setText(style);
			TextView txtDuration = (TextView) findViewById(R.id.txtDuration);
			textString = "有效时长：" + ConfigOperation.getDuration() + "分钟";
			SpannableStringBuilder style1 = new SpannableStringBuilder(
					textString);
			style1.setSpan(new ForegroundColorSpan(Color.RED), 5,
					textString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtDuration.setText(style1);
			TextView txtTokenNum = (TextView) findViewById(R.id.txtTokenNum);
			if (ConfigOperation.getAnblanceInvite().equals("0")) {
				txtTokenNum.setText("推荐好友获赠话费");
			} else {
				textString = "累计成功推荐"
						+ ConfigOperation.getAnblanceInvite() + "人";
				txtTokenNum.setText(getBuilder(textString, 6,
						textString.length() - 1));
				if (flipperBalance.getChildCount() < viewCount
						&& !ConfigOperation.getAnblanceTime().equals("0")) {
					TextView txtTokenTime = new TextView(this);
					flipperBalance.addView(txtTokenTime);
					textString = "累计获得奖励"
							+ ConfigOperation.getAnblanceTime() + "分钟";
					txtTokenTime.setText(getBuilder(textString, 6,
							textString.length() - 2));
				}
			}
		}

	}

	/**
	 * 刷新登录状态
	 */
	void refreshLoggon() {
		// 注册成功后显示邀请好友按钮
		if (ConferenceConstant.isRegister()) {
			layoutMainTitle.setVisibility(RelativeLayout.INVISIBLE);
			tableRow2.removeAllViews();
			tableRow3.removeAllViews();
			tableRow2.addView(btnShare);
			tableRow2.addView(btnConfig);
			tableRow2.addView(btnSuggest);
			tableRow3.addView(btnAbout);
			tableRow3.addView(btnVerify);
			tableRow3.addView(btnInvisible);
			btnAbout.setLayoutParams(btnVerify.getLayoutParams());
			btnSuggest.setLayoutParams(btnConfig.getLayoutParams());
			btnShare.setLayoutParams(btnConfig.getLayoutParams());

		} else {
			layoutMainTitle.setVisibility(RelativeLayout.VISIBLE);
			if (tableRow2.getChildAt(0) == btnShare) {
				tableRow2.removeAllViews();
				tableRow2.addView(btnConfig);
				tableRow2.addView(btnCharge);
				tableRow2.addView(btnShare);
			}
			tableRow3.removeAllViews();
			tableRow3.addView(btnSuggest);
			tableRow3.addView(btnMessageBox);
			tableRow3.addView(btnAbout);
			btnSuggest.setLayoutParams(btnAbout.getLayoutParams());
			// 延迟启动信息箱服务
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					MessageBoxService.startService(uiTabMain.this,
							ConfigOperation.getOwnTel());
				}
			}, 5000);
		}
	}

	public void checkLoggon() {
		if (logState != ConferenceConstant.isRegister()) {
			logState = ConferenceConstant.isRegister();
			refreshLoggon();
		}
	}

	/**
	 * 首次进入教程
	 */
	public void setInvisiable() {

		newUser.setVisibility(View.INVISIBLE);
		new_flag = new_flag | (flag_new);
		ConfigOperation.setuser_teach(new_flag);

	}

	/**
	 * 重创建按钮图标起作用
	 * 
	 * @param btn
	 * @param isChange
	 */
	private void changeButtonBackground(Button btn, boolean isChange) {
		switch (btn.getId()) {
		case R.id.btnItemNewConf:// 第一个btnItemNewConf
			btnNewConf
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							isChange ? R.drawable.bg_newconf_click
									: R.drawable.bg_newconf, 0, 0);
			break;
		case R.id.btnItemConfRecord:// 第二个btnItemConfRecord
			btnConfRecord
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							isChange ? R.drawable.bg_confrecord_click
									: R.drawable.bg_confrecord, 0, 0);
			break;
		case R.id.btnItemAppointment:
			btnAppoint
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							isChange ? R.drawable.bg_appointment_click
									: R.drawable.bg_appointment, 0, 0);
			break;
		case R.id.btnItemConfig:
			btnConfig
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							isChange ? R.drawable.bg_config_click
									: R.drawable.bg_config, 0, 0);
			break;
		case R.id.btnItemCharge:
			btnCharge
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							isChange ? R.drawable.bg_charge_click
									: R.drawable.bg_charge, 0, 0);
			break;
		case R.id.btnItemShare:
			btnShare
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							isChange ? R.drawable.bg_share_click
									: R.drawable.bg_share, 0, 0);
			break;
		case R.id.btnItemSuggest:
			btnSuggest.setCompoundDrawablesWithIntrinsicBounds(0,
					isChange ? R.drawable.bg_suguest_click
							: R.drawable.bg_suguest, 0, 0);
			break;
		case R.id.btnItemAbout:
			btnAbout.setCompoundDrawablesWithIntrinsicBounds(0,
					isChange ? R.drawable.bg_about_click
							: R.drawable.bg_about, 0, 0);
			break;
		case R.id.btnItemVerify:
			btnVerify
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							isChange ? R.drawable.bg_verify_click
									: R.drawable.bg_verify, 0, 0);
		}
	}

	/**
	 * 发现新版本时进行提醒
	 */
	public void NotifyNewVersuion() {
		if (hasNotifyNewVersion == true) {
			return;
		}
		if (ConferenceConstant.CurrentActivity != null) {
			boolean hasShow = ConfigOperation.getHasShowVersionNotify();
			if (hasShow == false) {
				if (ConfigOperation.getConferenceVersionInfo().length() < 1)
					return;
				hasNotifyNewVersion = true;
				String strContent = ConfigOperation.getConferenceVersionInfo();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConferenceConstant.CurrentActivity);
				builder.setTitle("发现新版本");
				builder.setMessage(strContent);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										ConferenceConstant.CurrentActivity,
										uiConferenceAbout.class);
								intent.putExtra("UpdateVersion", true);
								ConferenceConstant.CurrentActivity
										.startActivity(intent);
							}
						});
				builder.setNeutralButton("以后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ConfigOperation.setHasShowVersionNotify(true);
							}
						});
				builder.show();
			}
		}

	}

	public void setupShortcut() {
		System.out.println("执行函数setupShortcut，准备创建快捷方式");
		final Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		shortcutIntent.putExtra("android.intent.extra.shortcut.NAME",
				getString(R.string.strAppName));
		shortcutIntent.putExtra("duplicate", false); // 不允许重复创建

		// 点击快捷方式的操作
		final Intent actionIntent = new Intent(Intent.ACTION_MAIN);
		actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final ComponentName comp = new ComponentName(this.getPackageName(),
				this.getPackageName() + "." + "uiConferenceLoad");
		actionIntent.setComponent(comp);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
		// 快捷方式的图标
		final Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		new AlertDialog.Builder(this)
				.setTitle("用户提示:")
				.setMessage("您是否创建快捷方式")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sendBroadcast(shortcutIntent);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", null).create().show();
	}

	/**
	 * 是否需要创建快捷方式
	 * 
	 * @param context
	 * @return true表示尚未创建快捷方式，否则不需要创建
	 */
	public boolean needShortCut(Context context) {

		boolean needShortCut = true;
		String url = "";

		System.out.println("手机系统版本号：" + getSystemVersion());
		if (getSystemVersion() < Build.VERSION_CODES.FROYO) {
			url = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		}

		final ContentResolver cr = context.getContentResolver();
		final Uri uri = Uri.parse(url);
		final Cursor cursor = cr.query(uri, null, "title=?",
				new String[] { getString(R.string.strAppName) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				needShortCut = false;
			}
			cursor.close();
		} else {
			needShortCut = false;
		}

		return needShortCut;
	}

	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	protected void onDestroy() {
		Downloader.UpdateVersion();
		ConferenceConstant.CurrentActivity = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.strNotifyMsg));
			builder.setMessage(getString(R.string.strExit));
			builder.setPositiveButton(getString(R.string.changePwdDone),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							uiTabMain.this.finish();
						}
					});
			builder.setNeutralButton(getString(R.string.strCancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("结果：" + resultCode);
		if (resultCode == RESULT_OK) { // 返回成功时刷新主界面注册状态
			refreshLoggon();
			System.out.println("返回到主界面，刷新主界面注册状态");
		}
	}

	public SpannableStringBuilder getBuilder(String string, int start, int end) {

		SpannableStringBuilder style = new SpannableStringBuilder(string);
		style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;

	}
}
