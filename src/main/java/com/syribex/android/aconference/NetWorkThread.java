/*
 * Watches connectivity on its own looper thread and reduces it to one of four status codes. A
 * connectivity broadcast makes the receiver post a check onto that thread. The check probes the
 * conference server and then a public host with repeated socket connects, stores the result in the
 * shared volatile status and in WSConference, and notifies an optional listener. getNetWorkThread
 * lazily builds a single instance; its constructor starts the thread, creates the handler and only
 * then registers the receiver. exit queues quit on the looper, and when run returns the receiver
 * is unregistered and the statics are cleared, so the next getNetWorkThread call builds a fresh
 * thread.
 */
package com.syribex.android.aconference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.acApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 判断网络线程
 */
public class NetWorkThread extends HandlerThread
{
	/**
	 * With the 1000 ms connect timeout, an address that only times out can block one check for
	 * about 15 s, and about 30 s when both the server and the public host time out.
	 */
	public static final int Retry_Time = 15;// 每个ip重试15次
	public static final int Connect_TimeOut = 1000;// 每次重试判定为超时的时间限制
	/**
	 * Delay before the thread checks again by itself while the state is NetWork_ServerBusy.
	 */
	private static final int Service_TimeOut = 1000 * 60;// 1分钟
	public static final int NetWork_Connect = 3;
	public static final int NetWork_ServerBusy = 2;
	public static final int NetWork_DisConnect = 1;
	public static final int NetWork_Disable = 0;

	/**
	 * Volatile because the network thread writes it while other threads read it through
	 * getNetWorkStatus.
	 */
	private static volatile int netWorkStatus = NetWork_Disable;
	/**
	 * Holds a ConnectivityManager type and is refreshed only when an active network exists;
	 * TYPE_WIFI is 1.
	 */
	private static int netWorkType = -1;// wifi：1

	/**
	 * @return the netWorkStatus
	 */
	public static int getNetWorkStatus()
	{
		return netWorkStatus;
	}

	/**
	 * @param netWorkStatus
	 *            the netWorkStatus to set
	 */
	public static void setNetWorkStatus(int netWorkStatus)
	{
		NetWorkThread.netWorkStatus = netWorkStatus;
	}

	private static final InetSocketAddress publicUrl = new InetSocketAddress("www.ct10000.com", 80);

	private static NetWorkThread netWorkThread = null;
	private static Handler netWorkHandler = null;
	private OnNetWorkStatusListener onNetWorkStatusListener;
	private NetWorkChangeReceiver receiver = new NetWorkChangeReceiver();
	Context context;

	private NetWorkThread(Context context)
	{
		super("NetWorkThread");
		this.context = context;
		// Calls the overload below, which also starts the thread, so a new instance is already
		// running when the constructor returns.
		start(context);
	}

	public static NetWorkThread getNetWorkThread()
	{
		if (netWorkThread == null)
		{
			netWorkThread = new NetWorkThread(acApplication.getInstance().getApplicationContext());
		}
		return netWorkThread;
	}

	public void start(Context context)
	{
		// start must come first, because getLooper waits for the running thread to prepare its
		// looper and has none to return before that.
		start();
		getNetWorkHandler();
		// 在处理器建立后注册：已有的粘性网络广播可能在注册时立即送达，需要处理器来接收
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
	}

	public Handler getNetWorkHandler()
	{
		if (netWorkHandler == null)
		{
			// Bound to this thread's looper, so every check runs one at a time, off the UI thread.
			netWorkHandler = new Handler(this.getLooper());
		}
		return netWorkHandler;
	}

	public void exit()
	{
		// Quitting through the queue lets runnables that are already due run first; a delayed
		// ServerBusy re-check that is still pending is dropped by quit.
		netWorkHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				quit();
			}
		});
	}

	@Override
	public void run()
	{
		// Returns only after the looper quits, so the cleanup below runs once, on this thread, as
		// it ends.
		super.run();
		context.unregisterReceiver(receiver);
		receiver = null;
		netWorkHandler = null;
		netWorkThread = null;
	}

	/* 接收网络状态改变的广播 */
	class NetWorkChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			System.out.println("启动网络监控线程");
			// Removing first collapses a burst of broadcasts into one queued check and replaces
			// any pending one-minute ServerBusy re-check.
			netWorkHandler.removeCallbacks(checkNetWork);
			netWorkHandler.post(checkNetWork);
		}
	}

	private Runnable checkNetWork = new Runnable()
	{
		public void run()
		{
			netWorkStatus = checkNetWork();
			WSConference.setNetWorkStatus(netWorkStatus);
			switch (netWorkStatus)
			{
			case NetWork_Disable:
				if (onNetWorkStatusListener != null)
					onNetWorkStatusListener.netWork_Disable();
				System.out.println("网络广播：NetWork_Disable");
				break;

			case NetWork_DisConnect:
				if (onNetWorkStatusListener != null)
					onNetWorkStatusListener.netWork_DisConnect();
				System.out.println("网络广播：NetWork_DisConnect");
				break;

			case NetWork_ServerBusy:
				// Only this state schedules itself again; the other states wait for the next
				// broadcast.
				netWorkHandler.postDelayed(checkNetWork, Service_TimeOut);
				if (onNetWorkStatusListener != null)
					onNetWorkStatusListener.netWork_ServerBusy();
				System.out.println("网络广播：NetWork_ServerBusy");
				break;

			case NetWork_Connect:
				// 网络连通后由守护线程执行初始化与未完成的任务
				DeamonThread.getDeamonThread().scheduler();
				if (onNetWorkStatusListener != null)
					onNetWorkStatusListener.netWork_Connect();
				System.out.println("网络广播：NetWork_Connect");
				break;
			}
		}
	};

	/**
	 * Blocks the calling thread while it probes. No active network gives NetWork_Disable; a
	 * reachable server gives NetWork_Connect; only the public host reachable gives
	 * NetWork_ServerBusy; otherwise NetWork_DisConnect.
	 */
	public int checkNetWork()
	{
		int netWorkStatus = NetWork_Disable;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null)
			{
				System.out.println("网络状态：NetWork_Disable");
			}
			else
			{
				netWorkType = info.getType();
				if (socketHandShaking(WSConference.getServerAddress()))
				{
					netWorkStatus = NetWork_Connect;
					System.out.println("网络状态：NetWork_Connect");
				}
				// 每次检查重新解析公网地址：类加载时解析失败的地址会一直不可用
				else if (socketHandShaking(new InetSocketAddress(publicUrl.getHostName(), publicUrl.getPort())))
				{
					netWorkStatus = NetWork_ServerBusy;
					System.out.println("网络状态：NetWork_ServerBusy");
				}
				else
				{
					netWorkStatus = NetWork_DisConnect;
					// Neither host answered over Wi-Fi, so Wi-Fi is switched off. That change can
					// raise a new connectivity broadcast and another check.
					if (ConnectivityManager.TYPE_WIFI == netWorkType)
					{
						WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						if (mWifi != null)
							mWifi.setWifiEnabled(false);
					}
					System.out.println("网络状态：NetWork_DisConnect");
				}
			}
		}
		return netWorkStatus;
	}

	/**
	 * Makes up to Retry_Time attempts, each with a new Socket, and returns true on the first
	 * successful connect. It returns false only after every attempt has failed.
	 */
	private boolean socketHandShaking(InetSocketAddress url)
	{
		boolean socketStatus = false;
		for (int i = 0; i < Retry_Time; i++)
		{
			Socket skt = null;
			try
			{
				skt = new Socket();
				skt.connect(url, Connect_TimeOut);
				socketStatus = skt.isConnected();
				if (socketStatus)
					return true;
			}
			catch (SocketTimeoutException e)
			{
				socketStatus = false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				socketStatus = false;
			}
			finally
			{
				// Closes each attempt's socket, including the successful one, because only
				// reachability is wanted.
				if (skt != null && !skt.isClosed())
				{
					try
					{
						skt.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return socketStatus;

	}

	/**
	 * Callbacks run on the network thread, so UI work in them must be posted to the main thread.
	 */
	public interface OnNetWorkStatusListener
	{
		public void netWork_Disable();

		public void netWork_DisConnect();

		public void netWork_ServerBusy();

		public void netWork_Connect();
	}

	/**
	 * Holds one listener; a new call replaces the previous one, and null stops notifications.
	 */
	public void setOnNetWorkStatusListener(OnNetWorkStatusListener onNetWorkStatusListener)
	{
		this.onNetWorkStatusListener = onNetWorkStatusListener;
	}
}
