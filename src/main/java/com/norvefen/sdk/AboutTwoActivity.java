/*
 * Shows the about page inside the shared agreement layout. The subtitle is replaced with the
 * two_about string, and the back button finishes the activity. The WebView loads
 * TwoGameApi.AboutUrl only when a network is available; otherwise a toast is shown and nothing is
 * requested. A WebChromeClient ties page-load progress to the loading dialog, the handler and the
 * HIDDENDIALOG value inherited from TowBaseActivity.
 */
package com.norvefen.sdk;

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

public class AboutTwoActivity extends TowBaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private TextView title;

	private WebView mWebView;

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The agreement and customer-care screens reuse this same layout, so the view names here
		// carry the agreement_ prefix.
		this.setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_agreement"));
		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_back"));
		backBtn.setOnClickListener(this);

		title = (TextView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_subtitle"));
		// setText receives a string resource id, so the subtitle text comes from the app's
		// resources rather than a literal.
		title.setText(TwoResourcesUtil.getStringId(this, "two_about"));

		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_webview"));
		if (GeneraryUsing.isNetworkAvailable(AboutTwoActivity.this)) {
			mWebView.loadUrl(TwoGameApi.AboutUrl);
		} else {
			GeneraryUsing.showToast(AboutTwoActivity.this, "當前網絡不可用,請檢查網絡設置");
		}

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress from 0 to 99 opens the inherited loading dialog only if none is
				// showing. Progress 100, or any value outside 0 to 99, sends HIDDENDIALOG to the
				// inherited handler instead.
				if (newProgress >= 0 && newProgress < 100) {
					if (dialog == null || !dialog.isShowing()) {
						showDialog("正在加載");
					}
				} else {
					Message message = new Message();
					message.what = HIDDENDIALOG;
					handler.sendMessage(message);
				}
			}
		});
	}
}
