/*
 * Checks how NetWorkThread sets WSConference's network status. With a server bound at
 * WSConference.getServerAddress() the status must reach NetWork_Connect and a request naming
 * GetInforBySIM must arrive; with nothing listening it must reach NetWork_DisConnect. A background
 * thread appends each request head to a shared buffer that the polling check reads on the test
 * thread.
 */
package com.syribex.android.aconference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.syribex.android.aconference.bll.WSConference;
import com.syribex.android.aconference.entity.ConferenceConstant;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkThreadTest
{
	/**
	 * Bound only by the first test; tearDown closes it, which also ends the accept loop.
	 */
	private ServerSocket server;
	/**
	 * A StringBuffer because the server thread writes it while the test thread reads it.
	 */
	private final StringBuffer requests = new StringBuffer();

	@Before
	public void setUp()
	{
		// The status is static, so each test starts it from disabled.
		WSConference.setNetWorkStatus(WSConference.NetWork_Disable);
		ConferenceConstant.SIM_CODE = "89860012345678901234";
	}

	/** Robolectric then ends the threads through acApplication.onTerminate. */
	@After
	public void tearDown() throws Exception
	{
		if (server != null)
			server.close();
	}

	/** The phone reports the network up, as a sticky broadcast, and the thread starts. */
	private void startWatch()
	{
		// Sticky, so a receiver registered after this broadcast still gets it.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		NetWorkThread.getNetWorkThread();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// At most 300 rounds of 50 ms, idling the main looper each round so work posted to it
		// runs.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void serverAtStrUrlGivesConnectAndRunsScheduler() throws Exception
	{
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(WSConference.getServerAddress());
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The loop only ends by an exception: closing the server in tearDown makes
					// accept throw, and the outer catch ends the thread.
					while (true)
					{
						try (Socket s = server.accept())
						{
							// keep the request head, then hang up
							s.setSoTimeout(2000);
							InputStream in = s.getInputStream();
							StringBuilder head = new StringBuilder();
							int c;
							// Reads byte by byte up to the blank line that ends an HTTP head, or
							// to end of stream.
							while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1)
								head.append((char) c);
							requests.append(head);
						}
						catch (java.net.SocketTimeoutException e)
						{
						}
					}
				}
				catch (Exception e)
				{
					// server closed
				}
			}
		}).start();

		startWatch();
		// the init that scheduler() queues asks the centre for the SIM's settings
		waitFor(() -> WSConference.getNetWorkStatus() == WSConference.NetWork_Connect
				&& requests.indexOf("GetInforBySIM") >= 0);
	}

	@Test
	public void noServerGivesDisConnect() throws Exception
	{
		startWatch();
		// No server is bound here, so the thread is expected to fail to reach the centre.
		waitFor(() -> WSConference.getNetWorkStatus() == WSConference.NetWork_DisConnect);
	}
}
