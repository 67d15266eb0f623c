/*
 * Reports install, login, register and start events to the Baidu ad logging endpoint with a GET
 * that carries the device ID and package name. Each report runs on a shared cached thread pool. An
 * event that fails from no network, a non-200 status or an I/O error is appended to a
 * SharedPreferences list. Creating a new instance empties that list and queues every stored event
 * again. Every read and write of that list holds the class lock, so pool threads and constructors
 * don't overwrite each other's changes.
 */
package com.norvefen.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BaiduAdvertisingService {

	private static final String BAIDU_U = "BAIDU_MEMBER_ID";
	private static final String TYPE = "12";
	private static final String BAIDU_AD = "baidu";
	private static final String BAIDUACTIVATIONURL = "http://mobads-logs.baidu.com/dz.zb";
	
	private Context context;
	
	public static final String ACTIVATE = "activate";
	public static final String LOGIN    = "login";
	public static final String REGISTER = "register";
	public static final String START 	= "start";
	
	/**
	 * The list is saved empty before the events are queued, so an event that fails again is
	 * appended once instead of being counted twice; pool threads wait on the same lock until this
	 * block ends.
	 */
	public BaiduAdvertisingService(Context context) {
		this.context = context;
		// resend the events that could not be reported before; the store is emptied before they
		// go out, so one that fails again is kept
		synchronized (BaiduAdvertisingService.class) {
			List<String> list = loadPendingEvents();
			if(list != null && list.size()>0){
				List<String> resend = new ArrayList<String>(list);
				list.clear();
				savePendingEvents(list);
				for (String string : resend) {
					postBaiduAdvertising(string);
				}
			}
		}
	}

	/**
	 * Events are stored as one string joined by "∑"; an empty string, which savePendingEvents
	 * writes for an empty list, gives an empty list.
	 */
	private List<String> loadPendingEvents() {
		List<String> list = new ArrayList<String>();
		SharedPreferences preferences = context.getSharedPreferences("baiduadvertisement",Context.MODE_PRIVATE);
		String str = preferences.getString("twobaidu", "");
		if(str.length()>0){
			String[] events = str.split("∑");
			if(events.length>0){
				for (String string : events) {
					list.add(string);
				}
				
			}
		}
		return list;
	}
	
	/**
	 * Returns 0 at once in every case; the outcome is known only in the background task, which
	 * re-stores the event on failure.
	 */
	public int postBaiduAdvertising(final String eventType) {
		Thread postTask = new Thread(){
			public void run() {
				postData(eventType);
			}
			
		};
		threadPool.execute(postTask);
		return 0;
	}
	
	private void postData(String eventType){
		String imei = getDeviceIMEI(context);
		String packageName = getPackageName(context);
		// Example query: ?type=12&u=BAIDU_MEMBER_ID&pk=<package>&sn=<device id>&st=2&op=login; the
		// values are not URL-encoded.
		String param = "?type="+TYPE+"&u="+BAIDU_U+"&pk="+packageName+"&sn="+imei+"&st=2&op="+eventType;
		String adurl = BAIDUACTIVATIONURL + param;
		
		if(TwoConfigManager.isDebug){
			Log.i(BAIDU_AD, "baidu ad url:"+adurl);
		}
		TwoLog.log("baidu => "+adurl);
		// With no network, no request is attempted and the event goes straight into the pending
		// list.
		if(GeneraryUsing.isNetworkAvailable(context)){
			HttpGet request = new HttpGet(adurl);
			try {
				HttpParams httpParams = new BasicHttpParams();          
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000); 
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if(TwoConfigManager.isDebug){
						Log.i(BAIDU_AD, "baidu ad success！imei:"+imei+" pk:"+packageName+" op:"+eventType);
					}
					TwoLog.log(adurl+"  baidu ad success:"+imei+" pk:"+packageName+" op:"+eventType);
				}else{
					if(TwoConfigManager.isDebug){
						Log.i(BAIDU_AD, "baidu ad faile！imei:"+imei+"pk:"+packageName+" op:"+eventType);
					}
					TwoLog.log(adurl+"  baidu ad faile！imei:"+imei+" pk:"+packageName+" op:"+eventType);
					// A reply other than 200 keeps the event so the next instance will send it
					// again.
					synchronized (BaiduAdvertisingService.class) {
						List<String> list = loadPendingEvents();
						if(list != null){
							list.add(eventType);
							savePendingEvents(list);
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// I/O errors keep the event, while protocol errors and any other exception drop
				// it.
				synchronized (BaiduAdvertisingService.class) {
					List<String> list = loadPendingEvents();
					list.add(eventType);
					savePendingEvents(list);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(TwoConfigManager.isDebug){
				Log.i(BAIDU_AD, "not network，baidu ad faile！imei:"+imei+"pk:"+packageName+" op:"+eventType);
			}
			TwoLog.log(adurl+"  not network，baidu ad faile！imei:"+imei+" pk:"+packageName+" op:"+eventType);
			synchronized (BaiduAdvertisingService.class) {
				List<String> list = loadPendingEvents();
				if(list != null){
					list.add(eventType);
					savePendingEvents(list);
				}
			}
		}
	}

	/**
	 * Example: ["login", "start"] is saved as "login∑start", with no separator after the last
	 * item.
	 */
	private void savePendingEvents(List<String> list) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i));
			if(i != list.size()-1){
				buffer.append("∑");
			}
		}
		Editor editor = context.getSharedPreferences("baiduadvertisement",Context.MODE_PRIVATE).edit();
		editor.putString("twobaidu", buffer.toString());
		editor.commit();
		
	}

	private String getDeviceIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	private String getPackageName(Context context) {
		return context.getApplicationInfo().packageName;
	}
	
	/**
	 * Shared by every instance, so queued reports keep running after the instance that queued them
	 * is gone.
	 */
	private final static ExecutorService threadPool = Executors.newCachedThreadPool();
}
