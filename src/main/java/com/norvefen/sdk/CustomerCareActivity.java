/*
 * Shows the customer-care page in the shared agreement layout, with the subtitle set to the
 * two_customercare string and a back button that finishes the activity. The WebView loads
 * TwoGameApi.kServiceURL only when a network is available; otherwise a toast is shown. JavaScript
 * is enabled for the page, and a WebChromeClient maps load progress onto the inherited loading
 * dialog and the HIDDENDIALOG message.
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

public class CustomerCareActivity extends TowBaseActivity implements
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

	/**
	 * The annotation silences the lint warning for the setJavaScriptEnabled call below; it has no
	 * effect at runtime.
	 */
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_agreement"));
		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_back"));
		backBtn.setOnClickListener(this);

		title = (TextView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_subtitle"));
		title.setText(TwoResourcesUtil.getStringId(this, "two_customercare"));

		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_webview"));
		// When offline, nothing is loaded and the page stays blank apart from the toast.
		if (GeneraryUsing.isNetworkAvailable(CustomerCareActivity.this)) {
			mWebView.loadUrl(TwoGameApi.kServiceURL);
		} else {
			GeneraryUsing.showToast(CustomerCareActivity.this, "當前網絡不可用,請檢查網絡設置");
		}
		// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress from 0 to 99 shows the loading dialog once. Progress 100, or anything
				// outside 0 to 99, sends HIDDENDIALOG to the inherited handler.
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
