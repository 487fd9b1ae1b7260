/*
 * Shows the installed version and lets the user check for, download and install a newer build, or
 * open the help, website and new-user screens. The update button runs updateNewVersion on a worker
 * thread behind a waiting dialog, and every branch of that method closes the dialog on the UI
 * thread. When the server reports a different version, the user may call start_Download, which
 * gives Downloader a callback. That callback is registered in onStart and cleared in onStop, and
 * its three methods post their UI work back to the main thread. Launching with the UpdateVersion
 * extra skips the check and starts the download at once.
 */
package com.syribex.android.aconference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syribex.android.aconference.bll.ApplyConfeService;
import com.syribex.android.aconference.bll.ConfigOperation;
import com.syribex.android.aconference.bll.Downloader;
import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;

import dxwt.android.Tools.GeneralFunction;

public class uiConferenceAbout extends SuperActivity
{
	private TextView txtVersion;
	private String vision;
	private Button btnUpdateToNew;
	private Button btnLinkToWeb;
	private ProgressBar progressBar;
	/**
	 * Static, so it is shared by all instances. It holds the last total passed to onBytesRead, so
	 * the bar's maximum is reset only when that total changes.
	 */
	static int max = 0;
	int fileSize;
	int isDownSize;
	/**
	 * Carries the text from closeDialog, which may run on a worker thread, to the runnable it
	 * posts. A second call before that runnable runs replaces the text.
	 */
	private String message;// 提示信息

	private Button btnBack = null;
	private Button btnHelp = null;
	private Button btnNew_User = null;

	// 此回调函数在线程中被执行
	private Downloader.DownLoadCallBack downLoadCallBack = new Downloader.DownLoadCallBack()
	{
		// Re-enables the update button and hides the bar so the user can try again.
		public void onError(final String message)
		{
			// 此方法在线程中被调用，通过回到主UI线程来执行
			// 如果需要更新程序的UI显示需要通过runOnUiThread来执行
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					uiConferenceAbout.this.btnUpdateToNew.setEnabled(true);
					progressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(uiConferenceAbout.this, message,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void onComplete()
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// 使用对话框提示用户安装或者等下安装
					AlertDialog dialog = new AlertDialog.Builder(
							uiConferenceAbout.this)
							.setTitle("版本提示")
							.setMessage("新版本下载完成")
							.setPositiveButton(R.string.installNow,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											// Hands over to Downloader, then ends the whole
											// process with System.exit, so nothing after this
											// runs.
											Downloader.UpdateVersion();
											System.exit(0);
										}
									})
							.setNeutralButton(R.string.installLater, null)
							.show();
					// These run as soon as the dialog is shown, because show does not wait for a
					// choice. The button and bar are therefore reset whichever option is picked.
					uiConferenceAbout.this.btnUpdateToNew.setEnabled(true);
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setProgress(0);
				}
			});
		}

		public void onBytesRead(final long startPos, final int total)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Example: with max 0 and a first report of total 5000 at startPos 1200, the
					// bar gets max 5000 and progress 1200. Later reports with the same total only
					// move the progress. startPos is cast to int.
					if (max != total)
					{
						max = total;
						progressBar.setMax(max);
					}
					progressBar.setProgress((int) startPos);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		btnUpdateToNew = (Button) findViewById(R.id.btnUpdateToNew);
		btnLinkToWeb = (Button) findViewById(R.id.btnLinkToWeb);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnHelp = (Button) findViewById(R.id.btnToHelp);
		btnNew_User = (Button) findViewById(R.id.btnToNewUser);

		btnNew_User.setOnClickListener(btnListener);
		btnHelp.setOnClickListener(btnListener);
		btnUpdateToNew.setOnClickListener(btnListener);
		btnLinkToWeb.setOnClickListener(btnListener);
		btnBack.setOnClickListener(btnListener);

		vision = ConfigOperation.getCurrentVersion();
		txtVersion.setText(vision);
		// 启动时带有UpdateVersion标记则直接开始下载
		if (getIntent().getBooleanExtra("UpdateVersion", false))
		{
			// The download is written to external storage, so it is refused with a toast when no
			// card is mounted.
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()))
			{
				Toast.makeText(this, "未发现存储卡", 1).show();
			}
			else
			{
				// 下载流程
				start_Download();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Zeroed so the first progress report after returning always sets the bar's maximum. The
		// bar is shown only when registering the callback returns true.
		max = 0;
		// 在当前的activity中注册
		if (Downloader.setCallBack(downLoadCallBack))
			progressBar.setVisibility(View.VISIBLE);
		// Buttons that open another screen are disabled on click. Returning here re-enables the
		// one that was pressed.
		if (btnCurrent != null)
		{
			btnCurrent.setEnabled(true);
			btnCurrent = null;
		}
	}

	// 释放当前在Activity中设置的引用
	@Override
	protected void onStop()
	{
		Downloader.setCallBack(null);
		super.onStop();
	}

	/**
	 * 检测版本
	 * */
	private void updateNewVersion()
	{
		String newVersoin = "";
		// Runs on the worker thread started by the update button, so each outcome reaches the UI
		// only through closeDialog or runOnUiThread.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
		{
			closeDialog("未发现存储卡");
		}
		else
		{
			if (!WSConference.checkNewVersion())
			{
				closeDialog(getString(R.string.strBadWeb));
			}
			else
			{
				newVersoin = ConfigOperation.getNewVersion();

				// Equal strings mean the installed version is already the newest.
				if (newVersoin.equals(vision))
					closeDialog(getString(R.string.strHasUpdate));
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Closes the waiting dialog opened by openDialog before asking whether
							// to download.
							ApplyConfeService.closeDialog();
							new AlertDialog.Builder(uiConferenceAbout.this)
									.setTitle("版本提示")
									.setMessage(
											ConfigOperation
													.getConferenceVersionInfo())
									.setPositiveButton(R.string.strDownNow,
											new DialogInterface.OnClickListener()
											{
												public void onClick(
														DialogInterface dialog,
														int whichButton)
												{
													dialog.dismiss();
													// 下载操作
													uiConferenceAbout.this.btnUpdateToNew
															.setEnabled(true);
													start_Download();
												}
											})
									.setNeutralButton(R.string.strCancel, null)
									.show();
						}
					});
				}
			}
		}
	}

	private void closeDialog(String message)
	{
		this.message = message;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ApplyConfeService.closeDialog();
				ConferenceConstant.showToast(uiConferenceAbout.this, uiConferenceAbout.this.message);
			}
		});

	}

	public void start_Download()
	{
		// If the version to fetch differs from the one recorded for the partial file, the flag is
		// cleared, the new version is recorded and the old file is deleted. Example: recorded
		// version A, server now reports B, so the file is removed and B is recorded.
		String newVersoin = ConfigOperation.getNewVersion();
		//如果当前记录版本和新的版本不一致的情况下需要删除当前文件并重置下载状态
		if(!newVersoin.equals(ConfigOperation.getDownloadVersion()))
		{
			ConfigOperation.setDownLoading(false);
			ConfigOperation.setDownloadVersion(newVersoin);
			GeneralFunction.deleteFile(Downloader.localfile);
		}
		// 下载按钮设置为不可用
		btnUpdateToNew.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		ConfigOperation.setNewVersionPath("");// 清空新版本路径
		Downloader.start(
				ConfigOperation.getDownloadURL(),
				Downloader.localfile, downLoadCallBack);
	}

	Button btnCurrent = null;
	private View.OnClickListener btnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Remembered so onStart can re-enable it when the opened screen returns.
			btnCurrent = ((Button) v);
			switch (v.getId())
			{
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnUpdateToNew:
				// The check needs the server, so without a connection only a toast is shown and no
				// thread starts.
				if (WSConference.checkNetWork() == WSConference.NetWork_Connect)
				{
					openDialog();// 检查版本开启弹窗
					Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							updateNewVersion();// 检查版本
						}
					});
					thread.start();
				}
				else
				{
					ConferenceConstant.showToast(uiConferenceAbout.this,
							R.string.strBadWeb);
				}
				break;
			case R.id.btnLinkToWeb:
				btnCurrent.setEnabled(false);
				Intent intent = new Intent();
				intent.setClass(uiConferenceAbout.this,
						uiConferenceOfficialWebsite.class);
				startActivity(intent);
				break;
			case R.id.btnToNewUser:
				btnCurrent.setEnabled(false);
				// Closes this screen, then sets user_teach to 0.
				finish();
				ConfigOperation.setuser_teach(0);
				break;
			case R.id.btnToHelp:
				btnCurrent.setEnabled(false);
				Intent helpIntent = new Intent(uiConferenceAbout.this,
						uiConferenceHelp.class);
				startActivity(helpIntent);
				break;
			default:
				break;
			}
		}
	};

	public void openDialog()
	{
		// 当前Activity存在时才弹出等待对话框
		if (ConferenceConstant.CurrentActivity != null)
		{

			// Shown on ConferenceConstant.CurrentActivity and stored in ApplyConfeService, so that
			// ApplyConfeService.closeDialog can dismiss it from updateNewVersion. When there is no
			// current activity, no dialog is shown.
			ApplyConfeService.waitConferenceDialog = ProgressDialog.show(
					ConferenceConstant.CurrentActivity,
					getString(R.string.strNotifyMsg),
					getString(R.string.strIsUpadating), true);
		}
	}
}
