/*
 * Builds a share URL for one of two microblog services from the weiboType extra: 2 picks the
 * second service, any other value the first. It appends the URL-encoded invitation text and loads
 * the page in a WebView that keeps every later page inside itself. The back key steps back through
 * the web history and closes the screen only when there is nothing to go back to.
 */
package com.syribex.android.aconference;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.syribex.android.aconference.bll.ConfigOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 分享邀请到微博：在WebView中打开所选微博的分享页，登录和发布都由微博的网页完成。<br>
 * 传入weiboType：1新浪微博，2腾讯微博。
 */
public class TencentWebViewActivity extends SuperActivity {
	/** 新浪微博分享页 */
	private static final String SINA_SHARE_URL = "http://service.weibo.com/share/share.php?title=";
	/** 腾讯微博分享页 */
	private static final String TENCENT_SHARE_URL = "http://share.v.t.qq.com/index.php?c=share&a=index&title=";
	/** 没有服务器下发的邀请文字时分享的内容 */
	private static final String DEFAULT_SHARE_TEXT = "口袋通是一款不错的电话会议软件，挺方便的，推荐你用一下。";

	private WebView webView = null;
	private Button btnBack = null;
	private TextView txtTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboweb);
		webView = (WebView) findViewById(R.id.webView);
		btnBack = (Button) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A missing extra defaults to 1.
		int weiboType = getIntent().getIntExtra("weiboType", 1);
		String url;
		if (weiboType == 2) {
			txtTitle.setText("分享到腾讯微博");
			url = TENCENT_SHARE_URL;
		} else {
			txtTitle.setText("分享到新浪微博");
			url = SINA_SHARE_URL;
		}
		// 分享内容：服务器下发的邀请短信，没有时用默认的邀请文字
		String content = ConfigOperation.getMessageInvitation();
		// Null or empty invitation text falls back to the default text.
		if (TextUtils.isEmpty(content))
			content = DEFAULT_SHARE_TEXT;
		try {
			// Java always supports UTF-8, so the catch is not expected to run. If it did, url
			// would keep only its base.
			url += URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// 登录、发布等后续页面仍在本界面中显示
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页中后退，没有可后退的页面时关闭界面
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
