/*
 * Shows the payment page in a WebView, opened with a loadUrl extra and an optional data extra.
 * When data is present, it is URL-encoded and posted as data=..., instead of a plain GET.
 * Navigation stays inside the view, and two URL prefixes mark the payment as done by setting
 * isFinish; the pay-over prefix also closes the screen at once. onBackPressed is the single exit:
 * it cancels a visible progress dialog, asks for confirmation while payment is unfinished, or
 * reports success to the platform listener, and every closing path sets RESULTCODE.
 */
package com.norvefen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoGameDailog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi") public class TwoGamePaymentWebActivity extends TowBaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private Button closeBtn;
	/**
	 * Becomes true once a pay-over or return URL is reached, and decides whether closing reports
	 * SUCCESSPAYMENT or asks for confirmation.
	 */
	private boolean isFinish = false;
	private TwoProgressDialog progressDialog;
	public static final int RESULTCODE = 200;
	/**
	 * URL-encoded post data; null means the page was loaded by GET, and only in that case does the
	 * progress callback show the dialog.
	 */
	private String data;

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// No cache, wide viewport, zoom and a 25 percent initial scale, so each visit fetches the
		// page again and it starts zoomed out.
		mWebView.getSettings().setCacheMode(
				android.webkit.WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setInitialScale(25);

		mWebView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				String payOverUrl = "http://pay.acme-play.example/payover";
				String returnUrl = "http://pay.acme-play.example/payment/api/return_url";
				// In debug mode both prefixes switch to the test host and each URL is logged.
				if(TwoConfigManager.isDebug){
					Log.i("twotwo-sdk", "url => " + url);
					payOverUrl = "http://test.pay.acme-play.example/payover";
					returnUrl = "http://test.pay.acme-play.example/payment/api/return_url";
				}
				// Prefix matches, so trailing query strings still count; the return URL keeps
				// loading but marks the payment finished for a later close.
				if (url.startsWith(payOverUrl)) {
					isFinish = true;
					onBackPressed();
				} else if (url.startsWith(returnUrl)) {
					isFinish = true;
					view.loadUrl(url);
				} else {
					view.loadUrl(url);
				}
				// Loading the URL here and returning true keeps every link inside this WebView.
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true marks the message as handled, so console output is dropped unless
				// debug is on.
				return !TwoConfigManager.isDebug;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// A value from 0 to 99 means loading; 100 or anything else cancels the dialog. The
				// show is skipped while finishing, so the dialog never opens on a closing window.
				if (newProgress >= 0 && newProgress < 100) {
					if (!isFinishing() && data==null) {
						try {
							progressDialog.show();
						} catch (Exception e) {

						}
					}
				} else {
					progressDialog.cancel();
				}
			}
		});
	}

	@Override
	public void finish() {
		// Dismissed before finishing so the dialog is not left attached to the finished activity's
		// window.
		progressDialog.dismiss();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// While the page is loading, the first back press only cancels the dialog; a second press
		// is needed to leave.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		} else if (!isFinish) {
			GeneraryUsing.createTwoGameDialog(
					TwoGamePaymentWebActivity.this,
					"提示:請確認是否退出支付中心", false,
					new TwoGameDailog.TwoGameDialogListener() {
						@Override
						public void onclick() {
							TwoPlatform.getInstance().getListener().leavePlatform();
							TwoGamePaymentWebActivity.this.setResult(RESULTCODE);
							TwoGamePaymentWebActivity.this.finish();
						}
					});
		} else {
			// Reached once isFinish is set: calls leavePlatform, then reports SUCCESSPAYMENT with
			// no payload, then sets the result code.
			TwoPlatform.getInstance().getListener().leavePlatform();
			TwoPlatform.getInstance().getListener().paymentResult(TwoResultCode.SUCCESSPAYMENT, null);
			setResult(RESULTCODE);
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == closeBtn.getId()) {
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_chargecenter_web"));

		closeBtn = (Button) findViewById(TwoResourcesUtil.getViewID(
				this, "chargecenter_close"));
		closeBtn.setOnClickListener(this);

		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(
				this, "chargecenter_webview_web"));
		progressDialog = TwoProgressDialog.createDialog(
				this, "two_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在連接中,請稍後...");
		if(TwoConfigManager.isDebug){
			Log.i("twotwo-sdk", "TwoGamePaymentWebActivity: onCreate!");
		}
		Intent intent = getIntent();
		String loadUrl = intent.getStringExtra("loadUrl");
		// This local variable shadows the field, and only the encoded copy goes into this.data;
		// for example, a=b&c becomes a%3Db%26c and is posted as data=a%3Db%26c. If encoding
		// throws, the field stays null and the page loads by GET.
		String data =  intent.getStringExtra("data");
		
		setWebView();
		if(data!=null){
			try {
				this.data = URLEncoder.encode(data ,"utf-8") ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(TwoConfigManager.isDebug){
			Log.i("twotwo-sdk", "TwoGamePaymentWebActivity: loadUrl_string => "
					+ loadUrl);
			Log.i("2twotwo_sdk","loadUrl====>"+loadUrl);
			Log.i("2twotwo_sdk","data======>"+this.data);
		}
		
		// A URL that is not http or https loads nothing, leaving an empty view with only the close
		// button working.
		if (URLUtil.isHttpUrl(loadUrl)||URLUtil.isHttpsUrl(loadUrl)) {
			if(TwoConfigManager.isDebug){
				Log.i("twotwo-sdk", "TwoGamePaymentWebActivity: loadUrl(http/https) => " + loadUrl);
			}
			progressDialog.show();
			if(this.data==null){
				mWebView.loadUrl(loadUrl);
			}
			if(this.data!=null){
				mWebView.postUrl(loadUrl, EncodingUtils.getBytes("data="+this.data, "BASE64"));
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on pause; onProgressChanged can show it again while a GET load is still
		// running after return.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
