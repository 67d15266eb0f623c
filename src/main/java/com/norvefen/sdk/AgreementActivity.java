/*
 * Shows the user agreement page in the shared agreement layout, and the back button finishes the
 * activity. The WebView loads TwoGameApi.kIPhoneAgreementURL only when a network is available;
 * otherwise a toast is shown. Load progress reported to a WebChromeClient drives the loading
 * dialog and the HIDDENDIALOG message inherited from TowBaseActivity.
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

public class AgreementActivity extends TowBaseActivity implements
		View.OnClickListener {

	private Button backBtn;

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
		// Unlike the about and customer-care screens, this one leaves the subtitle as the layout
		// defines it.
		this.setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_agreement"));
		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_back"));
		backBtn.setOnClickListener(this);
		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this,
				"agreement_webview"));
		// When offline, the WebView stays empty and only the toast tells the user why.
		if (GeneraryUsing.isNetworkAvailable(AgreementActivity.this)) {
			mWebView.loadUrl(TwoGameApi.kIPhoneAgreementURL);
		} else {
			GeneraryUsing.showToast(AgreementActivity.this, "當前網絡不可用,請檢查網絡設置");
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int newProgress) {
             super.onProgressChanged(view, newProgress);
             // Progress from 0 to 99 shows the loading dialog once. Progress 100, or anything
             // outside that range, sends HIDDENDIALOG to the inherited handler.
             if (newProgress >= 0 && newProgress < 100) {
               if (dialog  == null || !dialog.isShowing()) {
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
