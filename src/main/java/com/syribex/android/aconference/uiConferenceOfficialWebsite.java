/*
 * Shows the official web site inside the app. onCreate builds a WebView with JavaScript and zoom,
 * loads the address from resources, and installs a client that keeps followed links in the same
 * view. This lets the back key step through the visited pages before it closes the screen.
 */
package com.syribex.android.aconference;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 官方网站
 */
public class uiConferenceOfficialWebsite extends SuperActivity {
	/**
	 * Set in onCreate and read by onKeyDown, so key handling assumes onCreate has already run.
	 */
	private WebView webView = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.officialwebview);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is installed before loadUrl, so links and redirects from the first page
		// already stay in this view.
		webView.setWebViewClient(new ConferenceWebViewClient());
		webView.getSettings().setSupportZoom(true);      //支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(getString(R.string.webSiteURL));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mret = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// 有历史页面时返回前一个页面，否则关闭界面
			if (webView.canGoBack()) {
				mret = true;
				webView.goBack();
			} else {
				mret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			mret = super.onKeyDown(keyCode, event);
			break;
		}
		return mret;
	}

	/**
	 * 在应用内继续显示跳转后的页面
	 */
	private class ConferenceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps it out of other apps and adds it to
			// the history that canGoBack walks.
			view.loadUrl(url);
			return true;
		}
	}
}
