/*
 * Opens the web address from a string resource in an in-app WebView with JavaScript and zoom
 * enabled. Every followed link stays inside the view. The back key steps back through page history
 * and closes the screen only when no history is left.
 */
package com.syribex.android.aconference;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class uiConferenceEMarketWebsite extends SuperActivity {
	private WebView webView = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emarketwebview);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.strEMarketWebURL));
		webView.setWebViewClient(new ConferenceWebViewClient());
		webView.getSettings().setSupportZoom(true);      //支持缩放  
		webView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mret = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
			if (webView.canGoBack()) {
				mret = true;
				// Returning true consumes the key, so the activity stays open while history
				// remains.
				webView.goBack();// 返回前一个页面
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
			// Returning true after loading the link in this same view keeps navigation inside the
			// app instead of handing it to an external browser.
			view.loadUrl(url);
			return true;
		}
	}
}
