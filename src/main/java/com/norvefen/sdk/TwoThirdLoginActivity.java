/*
 * Runs a third-party login in a WebView. The type extra and fixed flags form the query string of
 * the login URL, and after each page finishes, injected JavaScript passes the page body to the
 * local_obj bridge. A body that parses as JSON ends the flow: code P00307 returns to
 * LoginActivity, and A00000 goes to TwoHttpResultCallBack.dealRegisterResult. Other bodies are
 * ignored. The shared progress dialog shows during loads and is hidden through the base Handler,
 * and back by button or key returns to LoginActivity.
 */
package com.norvefen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.TwoHttpClient;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class TwoThirdLoginActivity extends TowBaseActivity implements View.OnClickListener {

	private WebView mWebView;
	
	private Button backBtn;

	/**
	 * Stays -1 until onCreate parses the type extra.
	 */
	private int loginType = -1;

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			Intent intent = new Intent(TwoThirdLoginActivity.this, LoginActivity.class);
			startActivity(intent);
			TwoThirdLoginActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_thirdlogin"));
		// Must run before the bridge below is created, because the bridge's callback copies
		// loginType when it is built. A missing or non-numeric extra throws NumberFormatException
		// here.
		loginType = Integer.parseInt(getIntent().getStringExtra("type"));
		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "thirdlogin_back"));
		backBtn.setOnClickListener(this);
		
		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this, "thirdlogin_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");    
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Sends the raw innerHTML of the body, so a JSON reply shown as plain text arrives
				// as parseable JSON, while ordinary HTML fails to parse and is ignored.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler sh, SslError error) {
				// Any certificate error cancels that load instead of continuing.
				sh.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				if(TwoConfigManager.isDebug){
					System.out.println("url => " + url);
				}
				view.loadUrl(url);
				return true;
			}

		});
		
	    mWebView.setWebChromeClient(new WebChromeClient(){
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	                super.onProgressChanged(view, newProgress);
	                if(newProgress >= 0 && newProgress <100){
	                    // Shown only when not already visible, so repeated progress ticks do not
	                    // show it again.
	                    if(dialog==null || !dialog.isShowing())
	                    	showDialog("正在加載");
		        }else{
		        	Message message = new Message();
		            message.what = TowBaseActivity.HIDDENDIALOG;
		            handler.sendMessage(message);
		        }
	            }
	    });
		
	    Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("type", String.valueOf(loginType));
		paramMap.put("isiframe", "0");
		paramMap.put("isapp", "1");
		paramMap.put("agenttype", TwoGameApi.iQiyiAgentType); 
	    
	    String url = TwoGameApi.iQiyiThirdLogin+ "?" + TwoHttpClient.buildParam(paramMap);
	    mWebView.loadUrl(url);
	}

	/**
	 * Bridge calls arrive off the main thread, so clearing the WebView is posted here to run on
	 * the thread that created the activity.
	 */
	private Handler clearHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mWebView.clearView();
		}
	};
	
	class InJavaScriptLocalObj {
		
		/**
		 * Built along with the bridge in onCreate, taking loginType and the dialog field as they
		 * are at that moment.
		 */
		private TwoHttpResultCallBack callBack = new TwoHttpResultCallBack(
				TwoThirdLoginActivity.this, dialog, loginType);
		
		@JavascriptInterface
        public void showSource(String html) {
			if(TwoConfigManager.isDebug){
				Log.d("HTML", html);
			}
			try {
				// A body that is not JSON throws here and is ignored without any message, which is
				// what happens for ordinary pages.
				JSONObject response = new JSONObject(html);
				
				// The view is cleared only after the body has parsed as JSON, so the raw reply
				// does not stay on screen.
				clearHandler.sendEmptyMessage(0);
				
				if("P00307".equals(response.getString("code"))) {
					Intent intent = new Intent(TwoThirdLoginActivity.this, LoginActivity.class);
					startActivity(intent);
					TwoThirdLoginActivity.this.finish();
				} else if ("A00000".equals(response.getString("code"))) {
					callBack.dealRegisterResult(response);
				}
			} catch (JSONException e) {
			}

        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button: opens LoginActivity and finishes this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(TwoThirdLoginActivity.this, LoginActivity.class);
			startActivity(intent);
			TwoThirdLoginActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
