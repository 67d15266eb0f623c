/*
 * Loads the page at TwoGameApi.googleplay into a WebView under a title from the two_googleWeb
 * string, and the back button finishes the activity. The payment screen opens it with
 * FLAG_ACTIVITY_NO_HISTORY, so leaving it drops it from the back stack. Without a network only a
 * toast appears. The WebChromeClient shows the inherited loading dialog below 100 progress and
 * posts HIDDENDIALOG to the inherited handler at 100.
 */
package com.norvefen.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

public class GoogleplayWebActivity extends TowBaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private TextView title;
	private WebView mWebView;

	@Override
	public void onClick(View v) {
		// Only backBtn registers this listener, so a matching ID closes the page.
		if (backBtn.getId() == v.getId()) {
			finish();
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(GoogleplayWebActivity.this,
				"two_activity_agreement"));

		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_back"));
		backBtn.setOnClickListener(this);
		title = (TextView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_subtitle"));
		title.setText(TwoResourcesUtil.getStringId(GoogleplayWebActivity.this,
				"two_googleWeb"));
		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_webview"));

		if (GeneraryUsing.isNetworkAvailable(GoogleplayWebActivity.this)) {
			mWebView.loadUrl(TwoGameApi.googleplay);
		} else {
			GeneraryUsing.showToast(this, "當前網絡不可用,請檢查網絡設置");
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Checking dialog first keeps repeated ticks from 0 to 99 from stacking dialogs;
				// at 100 the dialog is hidden through the handler.
				if (newProgress >= 0 && newProgress < 100) {
					if (dialog == null || !dialog.isShowing()) {
						showDialog("正在加載");
					}
				} else {
					Message m = new Message();
					m.what = HIDDENDIALOG;
					handler.sendMessage(m);
				}
			}
		});
	}
}
