/*
 * Runs SDK account login and keeps the logged-in state. The autoLogin overloads decide whether to
 * show a login dialog, run a silent login with saved credentials, or open LoginActivity. login and
 * faceBookLogin build a SOAP envelope and post it asynchronously to TwoGameApi.SOAPLOGINURL, then
 * pass the reply to the static callBack. The static user and isLogin fields hold session state
 * shared by every instance: setLoginUserInfo sets them and logout clears them. Because callBack is
 * static, construct with the callback before calling login, or responses go to whichever callback
 * was set last.
 */
package com.norvefen.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norvefen.sdk.AccountCenterActivity;
import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoLoginDialog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import org.apache.http.entity.StringEntity;

public class LoginService {

	/**
	 * Logged-in user shared by all instances; it is null until setLoginUserInfo runs and again
	 * after logout.
	 */
	private static TwoUser user;
	public static boolean isLogin = false;
	private String userName;
	/**
	 * Login type handed to TwoLoginDialog: 1 to 4 come from the loginType string, 6 from fast
	 * login and 0 from a plain saved login. Because it is an instance field, an unmatched
	 * loginType keeps whatever value the last call left.
	 */
	private int type = 0;
	/**
	 * Overwritten by every login or faceBookLogin call on this instance; the response handlers
	 * read the field when the reply arrives, not when the request was sent.
	 */
	private TwoProgressDialog progressDialog = null;
	/**
	 * A single static slot: every response handler of every instance reports through whichever
	 * callback was stored here last, and each use is null-checked.
	 */
	public static TwoHttpResultCallBack callBack;
	
	/**
	 * Leaves the static callBack as it is, so this instance reports to the callback set by an
	 * earlier constructor.
	 */
	public LoginService(){}
	
	public LoginService(TwoHttpResultCallBack callBack){
		LoginService.callBack = callBack;
	}
	
	public static TwoUser getUser() {
		return user;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	/**
	 * The only place that marks the session logged in; login results are expected to be delivered
	 * here by the callback.
	 */
	public static void setLoginUserInfo(TwoUser user) {
		LoginService.user = user;
		isLogin = true;
	}

	/**
	 * Third-party auto-login. For example, loginType "3" sets type to 3 and "5" keeps the previous
	 * type. The cookie is stored in TwoGameApi before any UI is shown. With isShowDelayLogin true,
	 * a TwoLoginDialog carries the user name and type; otherwise LoginActivity is started.
	 */
	public void autoLogin(Context context, String loginType, String cookie, String userName, boolean isShowDelayLogin) {
		if (TwoConfigManager.isDebug) {
			Log.i("twotwo-sdk", "autoLogin");
		}
		this.userName =userName;
		if("1".equals(loginType)){
			type =1;
		}else if("2".equals(loginType)){
			type =2;	
		}else if("3".equals(loginType)){
			type =3;
		}else if("4".equals(loginType))
		{
			type =4;
		}
		TwoGameApi.iQiyiAuthCookie = cookie;
		if(isShowDelayLogin) {
			TwoLoginDialog loginDialog = new TwoLoginDialog(context,TwoResourcesUtil.getStyleId(context, "TwoProgressDialog"));
			loginDialog.setUserName(this.userName);
			loginDialog.setLoginType(type);
			loginDialog.show();			
		}else{
			// No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Auto-login for a saved account. isFastLogin picks type 6, otherwise 0. With isShowDelayLogin
	 * true, TwoUserManager.getShowAutoLoginView chooses between the interactive dialog and a
	 * silent login using the stored password.
	 */
	public void autoLogin(Context context, String userName, boolean isShowDelayLogin, boolean isFastLogin) {
		FWOLog.i("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)", "userName: "+userName+"  isShowDelayLogin: "+isShowDelayLogin+"  isFastLogin: "+isFastLogin);
		this.userName = userName;
			if(isFastLogin){
				type = 6;
			}else{
				type = 0;
			}
		if(isShowDelayLogin) {
			if(TwoUserManager.getShowAutoLoginView()){
				FWOLog.w("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)","ShowAutoLoginView TWOLoginDialog");
				FWOLog.i("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)","set TWOLoginDialog => userName: "+userName+"  type: "+type);
				TwoLoginDialog loginDialog = new TwoLoginDialog(context,TwoResourcesUtil.getStyleId(context, "TwoProgressDialog"));
				loginDialog.setUserName(this.userName);
				loginDialog.setLoginType(type);
				loginDialog.show();
			}else{
				FWOLog.w("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)", "showDialog: "+"two_payment_progress_dialog");
				// This local dialog is separate from the field and is handed to the new callback,
				// which is left to dismiss it; login then shows its own dialog as well.
				final TwoProgressDialog progressDialog = TwoProgressDialog.createDialog(context, "two_payment_progress_dialog");
				progressDialog.setMessage("正在登錄");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				// If no password is stored for this name, login takes its empty-input branch and
				// the callback receives an error instead of a request being sent.
				String passwd = GeneraryUsing.getPasswordByUsername(context, this.userName);
				// Constructing with a callback replaces the static callBack, so this login's reply
				// goes to the new callback.
				LoginService loginService = new LoginService(new TwoHttpResultCallBack(context,this.userName,passwd,progressDialog,this.type));
				loginService.login(context, this.userName, passwd, true);
			}	
		}else{
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Logs in with a Facebook token. With autoLogin true, transport or handling errors are also
	 * reported to the platform listener as TwoResultCode.ERRORLOGIN, so the game is told even when
	 * no login UI is showing.
	 */
	public void faceBookLogin(final Context context, final String  fbtoken, final boolean autoLogin) {
		
		FWOLog.i("--TWOSDK--LoginService.faceBookLogin", "token: ***"+"  autoLogin: "+autoLogin);
		progressDialog = TwoProgressDialog.createDialog(context, "two_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在登錄...");
		progressDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		final String loginUrl = TwoGameApi.SOAPLOGINURL;
		FWOLog.i("--TWOSDK--LoginService.faceBookLogin", "loginUrl: "+loginUrl);
		
		String soap_open = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
		
		StringBuilder builder = new StringBuilder(soap_open);
		builder.append("<soapenv:Header/>");
		builder.append("<soapenv:Body>");
		builder.append("<urn:customerCustomersdklogin soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		// TwoPlatform.two_sessionid is inserted without escaping and must already hold the session
		// obtained earlier.
		builder.append("<sessionId xsi:type=\"xsd:string\">").append(TwoPlatform.two_sessionid).append("</sessionId>");
		builder.append("<filters xsi:type=\"urn:filters\">");
		builder.append("<filter xsi:type=\"urn:associativeArray\" soapenc:arrayType=\"urn:associativeEntity[]\">");
		builder.append("<item>");
		builder.append("<key>").append("fbtoken").append("</key>");
		// htmlEncode escapes characters such as < and & so the token cannot break the XML
		// structure.
		builder.append("<value>").append(TextUtils.htmlEncode(fbtoken)).append("</value>");
		builder.append("</item>");
		builder.append("<item>");
		builder.append("<key>").append("gameid").append("</key>");	
		builder.append("<value>").append(TwoUserManager.GAME_ID).append("</value>");
		builder.append("</item>");
		builder.append("</filter>");
		builder.append("<complex_filter xsi:type=\"urn:complexFilterArray\" soapenc:arrayType=\"urn:complexFilter[]\"/>");
		builder.append("</filters>");
		builder.append("</urn:customerCustomersdklogin>");
		builder.append("</soapenv:Body>");
		builder.append("</soapenv:Envelope>");

		StringEntity entity = null;
		try {
			entity = new StringEntity(builder.toString(),"UTF-8");
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		// The first argument, the context, is null; the body is sent as text/xml in UTF-8.
		client.post(null, loginUrl, entity, "text/xml;charset=UTF-8", new AsyncHttpResponseHandler(){
			// On failure the dialog is always dismissed first; the callback and, when autoLogin is
			// set, the platform listener are told independently.
			public void onFailure(Throwable error) {
				progressDialog.dismiss();
				FWOLog.w("--TWOSDK--LoginService.faceBookLogin", "LoginError: "+error);
				if(callBack != null)
					callBack.dealRequestError("登錄失敗");
				if(autoLogin){
					TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.ERRORLOGIN, null);
				}
			};
			
			// The raw reply string is handed to callBack.dealLoginResult for parsing; any
			// exception it throws is caught below and turned into an error report.
			public void onSuccess(String result){
				
				super.onSuccess(result);
				FWOLog.i("--TWOSDK--LoginService.faceBookLogin", "loginResult: "+result);
				try{
					System.out.println("json=>"+result);
					if(callBack != null){
                        System.out.println("json=>----");
                        progressDialog.dismiss();
						callBack.dealLoginResult(result, autoLogin);
					}	
				}catch(Exception e){
                    e.printStackTrace();	
                    if(callBack != null){
                        progressDialog.dismiss();
						callBack.dealRequestError("登錄請求異常");
                    }
                    if(autoLogin){
        				TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.ERRORLOGIN, null);
        			}
				}
				
			}
		});
	}
	
	/**
	 * Password login. Both userName and passwd must be non-null and non-empty; for example, ("a",
	 * "") sends no request and only reports an error to the callback if one is set.
	 */
	public void login(final Context context, final String userName, final String passwd, final boolean autoLogin) {
		
		FWOLog.i("--TWOSDK--LoginService.login", "username: "+userName+"  password: ***"+"  autoLogin: "+autoLogin);
		if(userName != null && !"".equals(userName) && passwd != null && !"".equals(passwd)){
			progressDialog = TwoProgressDialog.createDialog(context, "two_payment_progress_dialog");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在登錄...");
			progressDialog.show();
			AsyncHttpClient client = new AsyncHttpClient();
			final String loginUrl = TwoGameApi.SOAPLOGINURL;
			FWOLog.i("--TWOSDK--LoginService.login", "loginUrl: "+loginUrl);
			
			String soap_open = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			
			StringBuilder builder = new StringBuilder(soap_open);
			builder.append("<soapenv:Header/>");
			builder.append("<soapenv:Body>");
			builder.append("<urn:customerCustomersdklogin soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
			builder.append("<sessionId xsi:type=\"xsd:string\">").append(TwoPlatform.two_sessionid).append("</sessionId>");
			builder.append("<filters xsi:type=\"urn:filters\">");
			builder.append("<filter xsi:type=\"urn:associativeArray\" soapenc:arrayType=\"urn:associativeEntity[]\">");
			builder.append("<item>");
			// The user name is sent under the key email, escaped the same way as the password.
			builder.append("<key>").append("email").append("</key>");
			builder.append("<value>").append(TextUtils.htmlEncode(userName)).append("</value>");
			builder.append("</item>");
			builder.append("<item>");
			builder.append("<key>").append("password").append("</key>");	
			builder.append("<value>").append(TextUtils.htmlEncode(passwd)).append("</value>");
			builder.append("</item>");
			builder.append("<item>");
			builder.append("<key>").append("gameid").append("</key>");	
			builder.append("<value>").append(TwoUserManager.GAME_ID).append("</value>");
			builder.append("</item>");
			builder.append("</filter>");
			builder.append("<complex_filter xsi:type=\"urn:complexFilterArray\" soapenc:arrayType=\"urn:complexFilter[]\"/>");
			builder.append("</filters>");
			builder.append("</urn:customerCustomersdklogin>");
			builder.append("</soapenv:Body>");
			builder.append("</soapenv:Envelope>");

			StringEntity entity = null;
			try {
				entity = new StringEntity(builder.toString(),"UTF-8");
			} catch (Exception e) {
                e.printStackTrace();
			}
			
			client.post(null, loginUrl, entity, "text/xml;charset=UTF-8", new AsyncHttpResponseHandler(){
				public void onFailure(Throwable error) {
					progressDialog.dismiss();
					FWOLog.w("--TWOSDK--LoginService.login", "LoginError: "+error);
					if(callBack != null)
						callBack.dealRequestError("登錄失敗");
					if(autoLogin){
						TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.ERRORLOGIN, null);
					}
				};
				
				public void onSuccess(String result){
					
					super.onSuccess(result);
					FWOLog.i("--TWOSDK--LoginService.login", "loginResult: "+result+";;");
					try{
						if(callBack != null){
							progressDialog.dismiss();
							callBack.dealLoginResult(result, autoLogin);
						}	
					}catch(Exception e){
	                    e.printStackTrace();	
	                    if(callBack != null){
	                        progressDialog.dismiss();
							callBack.dealRequestError("登錄請求異常");
	                    }
	                    if(autoLogin){
	        				TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.ERRORLOGIN, null);
	        			}
					}
					
				}
			});
		}else{
			if(callBack != null){
				callBack.dealRequestError("用戶名或者密碼爲空");
			}
		}
	}

	/**
	 * Clears the static state first, so isLogin() and getUser() report logged out before the
	 * listener's logout() runs. The platform listener must already be set. With a non-null
	 * context, it also blanks the saved third-party login and reopens LoginActivity.
	 */
	public void logout(Context context) {
		isLogin = false;
		if (user != null) {
			user = null;
		}
		TwoPlatform.getInstance().getListener().logout();
		if (context != null) {
			GeneraryUsing.saveThirdLoginUser(context, "", "", "");
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			// Finishing the account center keeps Back from returning to a screen of the signed-out
			// account.
			if (context instanceof AccountCenterActivity) {
				((Activity) context).finish();
			}
		}
	}
}
