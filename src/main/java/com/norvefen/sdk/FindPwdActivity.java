/*
 * Loads the page at TwoGameApi.FindPwdURL into a WebView, and the back button closes the screen.
 * The page loads only when GeneraryUsing reports a network; otherwise a toast appears and the view
 * stays empty. The WebChromeClient ties load progress to the dialog inherited from
 * TowBaseActivity. Below 100 it shows the dialog, and at 100 it posts HIDDENDIALOG to the
 * inherited handler.
 */
package com.norvefen.sdk;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * 找回密码
 */
public class FindPwdActivity extends TowBaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private WebView mWebView;

	@Override
	public void onClick(View v) {
		// Only backBtn registers this listener, so a matching ID simply closes the screen.
		if (backBtn.getId() == v.getId()) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(FindPwdActivity.this,
				"two_activity_findpwd"));

		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"findpwd_back"));
		backBtn.setOnClickListener(this);
		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_webview"));

		if (GeneraryUsing.isNetworkAvailable(FindPwdActivity.this)) {
			mWebView.loadUrl(TwoGameApi.FindPwdURL);
		} else {
			GeneraryUsing.showToast(this, "當前網絡不可用,請檢查網絡設置");
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The isShowing check keeps each progress tick from 0 to 99 from opening another
				// dialog.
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
