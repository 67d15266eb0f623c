/*
 * Reports game lifecycle events (role creation, entering a game, app start) once the SDK has been
 * initialised, and can also forward some of them to a Baidu advertising service. createRole and
 * enterGame first validate the server id. They store it in either TwoUserManager.DEV_SERVER_ID or
 * SERVER_ID, depending on TwoConfigManager.verifyServerIdIsDev, and clear the other field. They
 * then pick a guest or regular TwoMobileStatus event based on TwoGuestSignInService.GUESTISLOGIN.
 * ISPOSTBAIDU is shared static state: setPostBaidu sets it, and isPostBaiduAdvert fills it from
 * manifest meta-data while it is false. After one successful startGame, ISPOSTOPEN makes later
 * calls return success without doing anything.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvefen.sdk.exception.DataException;
import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.services.BaiduAdvertisingService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoMobileStatus;

/**
 * @ClassName TwoAdManager
 * @Description 广告传送类 
 */
public class TwoAdManager {
	//配置传送百度广告
	private static boolean ISPOSTBAIDU = false;
	//配置open传送百度广告
	private static boolean ISPOSTOPEN = false;
	/**
	 * 创角传送百度广告
	 * @param mContext	
	 * @param serverId 进入游戏的服务器id
	 * @return 状态码
	 *  9==未初始化SDK的异常状态码
	 *  4==服务器id异常状态码
	 * 10==正常状态码
	 */
	public static int createRole (Context mContext,String serverId){
		// The init flag is read before the try, so an uninitialised SDK returns INITSDKERROR
		// without touching the stored server ids.
		boolean isInitSDK = TwoConfigManager.isInitSDK();
		int state = 0;
		try {
			if(isInitSDK){
				// On success exactly one server-id field holds the id and the other is empty. If
				// verifyServerId throws a DataException, the opposite field has already been
				// cleared and SERVERIDERROR is returned.
				if(TwoConfigManager.verifyServerIdIsDev(mContext)){
					TwoUserManager.SERVER_ID = "";
					TwoUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				}else{
					TwoUserManager.DEV_SERVER_ID = "";
					TwoUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				TwoMobileStatus mStatus = new TwoMobileStatus(mContext);
				// Guest sessions report through separate guest events rather than the regular
				// ones.
				if(TwoGuestSignInService.GUESTISLOGIN){
					mStatus.guestActivateEvent();
				}else {
					mStatus.activateEvent();
				}
				//传送百度广告
				postBaiduAdvertising(mContext, "activate");
				if(TwoConfigManager.isDebug){
					Log.i("two-sdk", "createRole");
				}
				state = TwoResultCode.SUCCESSCODE;
			}else{
				state = TwoResultCode.INITSDKERROR;
			}
		} catch (DataException e) {
			e.printStackTrace();
			state = TwoResultCode.SERVERIDERROR;
		}
		return state;
	}
	
	/**
	 * 进入游戏传送百度广告
	 * @param mContext	
	 * @param serverId 进入游戏的服务器id
	 * @return 状态码
	 *  9==未初始化SDK的异常状态码
	 *  4==服务器id异常状态码
	 * 10==正常状态码
	 */
	public static int enterGame(Context mContext,String serverId){
		boolean isInitSDK = TwoConfigManager.isInitSDK();
		int state = 0;
		try {
			if(isInitSDK){
				if(TwoConfigManager.verifyServerIdIsDev(mContext)){
					TwoUserManager.SERVER_ID = "";
					TwoUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				}else{
					TwoUserManager.DEV_SERVER_ID = "";
					TwoUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				// Server-id handling matches createRole; only the reported event differs, and no
				// Baidu advertising is posted.
				TwoMobileStatus mStatus = new TwoMobileStatus(mContext);
				if (TwoGuestSignInService.GUESTISLOGIN){
					mStatus.guestToGameEvent();
				}else {
					mStatus.toGameEvent();
				}
				if(TwoConfigManager.isDebug){
					Log.i("two-sdk", "enterGame");
				}
				state = TwoResultCode.SUCCESSCODE;
			}else{
				state = TwoResultCode.INITSDKERROR;
			}
		} catch (DataException e) {
			e.printStackTrace();
			state = TwoResultCode.SERVERIDERROR;
		}
		return state;
	}
	
	/**
	 * 获取是否设置广告传送
	 * @param mContext
	 * @return boolean
	 */
	public static boolean isPostBaiduAdvert (Context mContext){
		// A true flag is returned at once, whether it came from setPostBaidu or an earlier
		// manifest read, and stays for the process. A false flag triggers a fresh manifest lookup
		// on every call.
		if(ISPOSTBAIDU) return ISPOSTBAIDU;
		try {
			Log.i("two-sdk", "read androidmanifest");
			//----判断是否配置了广告传送
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo.metaData != null) {
				// Absent meta-data or a missing POSTBAIDU key leaves the flag false. A present key
				// stores its boolean, so a manifest value of false is read again on later calls.
				if(appInfo.metaData.containsKey("POSTBAIDU")){
					if(TwoConfigManager.isDebug){
						Log.i("two-sdk", "read POSTBAIDU");
					}
					ISPOSTBAIDU = appInfo.metaData.getBoolean("POSTBAIDU");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is only logged, and the current flag, which is false here,
			// is returned.
			e.printStackTrace();
		}
		if(TwoConfigManager.isDebug) {
			Log.i("two-sdk", "isPostBaiduAdvert "+ISPOSTBAIDU);
		}
		return ISPOSTBAIDU;
	}
	
	/**
	 * 设置游戏是否上传设备开启
	 * @param isPost
	 * @return 状态码
	 *  9==未初始化SDK的异常状态码
	 * 10==正常状态码
	 */
	public static int setPostBaidu (boolean isPost){
		int state = 0;
		if(TwoConfigManager.isInitSDK()){
			// Setting false does not stop isPostBaiduAdvert from re-reading the manifest on its
			// next call.
			ISPOSTBAIDU = isPost;
			if(TwoConfigManager.isDebug){
				Log.i("two-sdk", "set isPostBaiduAdvert "+ISPOSTBAIDU);
			}
			state = TwoResultCode.SUCCESSCODE;
		}else {
			state = TwoResultCode.INITSDKERROR;
		}
		return state;
	}
	
	/**
	 * 开启游戏传送广告服务器
	 * @param mContext
	 * @return 状态码
	 *  9==未初始化SDK的异常状态码
	 * 10==正常状态码
	 */
	public static int startGame (Context mContext){
		// Starting from SUCCESSCODE means calls after the first successful start return success
		// without sending anything.
		int state = TwoResultCode.SUCCESSCODE;
		if(!ISPOSTOPEN){
			if(TwoConfigManager.isInitSDK()){
				TwoMobileStatus myStatus = new TwoMobileStatus(mContext);
				//在这里调用接口
				myStatus.openWithAppId("");
				//传送百度广告
				postBaiduAdvertising(mContext, "start");
				
				if(TwoConfigManager.isDebug){
					Log.i("two-sdk", "startGame");
				}
				// Set only on the success path, so a call made before initialisation can be
				// repeated once the SDK is ready.
				ISPOSTOPEN = true;
				state = TwoResultCode.SUCCESSCODE;
			}else {
				state = TwoResultCode.INITSDKERROR;
			}
		}
		return state;
	}
	
	/**
	 * 发送广告 
	 * @param mContext
	 * @param status 广告状态
	 */
	public static void postBaiduAdvertising(Context mContext,String status){
		// Whether anything is sent depends on isPostBaiduAdvert, which may read the manifest. A
		// new BaiduAdvertisingService is built for each post.
		if(isPostBaiduAdvert(mContext)){
			if(TwoConfigManager.isDebug){
				Log.i("two-sdk", "postBaiduAdvertising");
			}
			BaiduAdvertisingService baiduAdvert = new BaiduAdvertisingService(mContext);
			baiduAdvert.postBaiduAdvertising(status);
		}
	}
}
