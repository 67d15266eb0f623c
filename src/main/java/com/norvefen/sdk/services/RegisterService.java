/*
 * Registers new accounts. register checks the inputs, twotwo_postRegister builds a SOAP
 * customer-create envelope, and twotwo_post_register posts it to the same SOAPLOGINURL as login.
 * The raw reply goes to the callback's twotwo_reg_result together with the credentials, so the
 * callback can continue, for example by logging in. postRegister is a form-parameter variant that
 * parses a JSON reply and reports through dealRegisterResult.
 */
package com.norvefen.sdk.services;

import android.text.TextUtils;
import android.util.Log;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService {
	
	/**
	 * Per instance, unlike LoginService's static callback; it may be null, and every use is
	 * checked.
	 */
	private TwoHttpResultCallBack callBack;

	public RegisterService(TwoHttpResultCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Sends account, passwd and agenttype as form fields. A transport failure and a reply that is
	 * not valid JSON both end in dealRequestError, with different messages.
	 */
	private void postRegister(String username, String password) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("account", username);   
		params.put("passwd", password);
		params.put("agenttype", TwoGameApi.iQiyiAgentType);
		client.post(TwoGameApi.iQiyiRegister, params,
				new AsyncHttpResponseHandler() {
			        public void onFailure(Throwable error) {
						if (TwoConfigManager.isDebug) {
							Log.i("REGISTER", "注册失败");
						}
						if(callBack != null)
							callBack.dealRequestError("注冊失敗");
					};
			
					public void onSuccess(String result){
						super.onSuccess(result);
						if (TwoConfigManager.isDebug) {
							Log.i("REGISTER", "注册结果：" + result);
						}
						try{
							JSONObject json = new JSONObject(result);
							if(callBack != null)
								callBack.dealRegisterResult(json);
						}catch(JSONException e){
                             e.printStackTrace();	
                             if(callBack != null)
 								callBack.dealRequestError("注冊請求異常");
						}
					}
				});
	}
		/**
		 * The user name goes in the email element, first and last names are sent empty, and
		 * website_id, store_id and group_id are each sent as 1. The inserted values are escaped
		 * with htmlEncode.
		 */
		private void twotwo_postRegister(final String username, final String password) {
	    // TwoPlatform.two_sessionid must be non-null before registering, since length() is called
	    // on it.
	    String sessionid = TwoPlatform.two_sessionid;
	    int  sessionidLen = sessionid.length();
		String soap_open = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\">";
		
		StringBuilder builder = new StringBuilder(soap_open);
		builder.append("<soapenv:Header/>");
		builder.append("<soapenv:Body>");
		builder.append("<urn:customerCustomerCreate soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		builder.append("<sessionId xsi:type=\"xsd:string\">").append(TwoPlatform.two_sessionid).append("</sessionId>");
		builder.append("<customerData xsi:type=\"urn:customerCustomerEntityToCreate\">");
		builder.append("<email xsi:type=\"xsd:string\">").append(TextUtils.htmlEncode(username)).append("</email>");
		builder.append("<firstname xsi:type=\"xsd:string\">").append("</firstname>");
		builder.append("<lastname xsi:type=\"xsd:string\">").append("</lastname>");
		builder.append("<password xsi:type=\"xsd:string\">").append(TextUtils.htmlEncode(password)).append("</password>");
		builder.append("<website_id xsi:type=\"xsd:int\">").append("1").append("</website_id>");
		builder.append("<store_id xsi:type=\"xsd:int\">").append("1").append("</store_id>");
		builder.append("<group_id xsi:type=\"xsd:int\">").append("1").append("</group_id>");
		builder.append("</customerData>");
		builder.append("</urn:customerCustomerCreate>");
		builder.append("</soapenv:Body>");
		builder.append("</soapenv:Envelope>");
		String  xml = builder.toString();
			twotwo_post_register(xml, username,password);
			
	}
	
	/**
	 * username and password are final so the anonymous handler can capture them and hand them to
	 * the callback with the reply.
	 */
	private void twotwo_post_register(String  xml,final String username, final String password) {
		AsyncHttpClient client = new AsyncHttpClient();
		final String loginUrl = TwoGameApi.SOAPLOGINURL;
		StringEntity entity = null;
		try {
			entity = new StringEntity(xml,"UTF-8");
		} catch (Exception e) {
            e.printStackTrace();
		}
		client.post(null, loginUrl, entity, "text/xml;charset=UTF-8",
				new AsyncHttpResponseHandler() {
			        public void onFailure(Throwable error) {
						if (TwoConfigManager.isDebug) {
							Log.i("REGISTER", "注册失败");
						}
						if(callBack != null)
							callBack.dealRequestError("注冊失敗");
					};
			
					// The reply is not parsed here; twotwo_reg_result receives the raw string and
					// judges success itself.
					public void onSuccess(String result){
						 
							if(callBack != null)
								callBack.twotwo_reg_result(username,password,result);
					}
				});
	}

	/**
	 * Null or empty input returns silently without calling the callback, unlike
	 * LoginService.login, which reports an error.
	 */
	public void register(String username, String password) {
		if (username != null && !"".equals(username)
				&& password != null && !"".equals(password)) {
			twotwo_postRegister(username, password);
		}
	}
}
