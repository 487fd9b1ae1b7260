/*
 * Shows the service terms by loading the URL held in the strServiceWebURL string resource into the
 * layout's WebView; the back button finishes the activity and returns to the previous screen.
 */
package com.syribex.android.aconference;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * 服务条款
 */
public class uiConferenceClause extends SuperActivity {
	private WebView webView = null;
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		btnBack = (Button) findViewById(R.id.clauseback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getString(R.string.strServiceWebURL));
	}
}
