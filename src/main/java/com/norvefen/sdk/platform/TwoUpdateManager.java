/*
 * Gates the app update flow on SDK init. The first updateAppVersion after init hands the context
 * and listener to UpdateAppService and sets a flag, and later calls only swap in the new listener.
 * Before init, both entry points return INITSDKERROR instead of starting anything.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.util.Log;

import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.services.TwoNewAppVersionInfo;
import com.norvefen.sdk.services.UpdateAppService;

public class TwoUpdateManager {
	/**
	 * Set once the full update has started and never cleared in this class, so it stays true for
	 * the life of the process.
	 */
	private static boolean isUpdate = false;
	/**
	 * 版本更新接口
	 * @param context
	 */
	public static int updateAppVersion(Context context,UpdateAppCallBackListener<Integer> twoUpdateAppCallBackListener){
		
		// A call made before init leaves the flag false, so a call after init still starts the
		// update.
		if(!isUpdate){
			if(TwoConfigManager.isInitSDK()){
				if(TwoConfigManager.isDebug){
	        		Log.i("two-sdk", "updateAppVersion");
	        	}
				UpdateAppService.getInstance().updateAppVersion(context,twoUpdateAppCallBackListener);
				isUpdate = true;
			}else{
				return TwoResultCode.INITSDKERROR;
			}
		}else{
			// Later calls give UpdateAppService the new listener rather than starting a second
			// update.
			UpdateAppService.getInstance().setInstallUpdateCallBackListener(twoUpdateAppCallBackListener);
		}
		return TwoResultCode.SUCCESSCODE;
	}
	
	
	/**
	 * 检查版本更新接口
	 * @param context
	 */
	public static int updateAppVersionCheck(Context context,UpdateAppCallBackListener<TwoNewAppVersionInfo> twoUpdateAppCallBackListener){
		
		// Does not set isUpdate, so checks may repeat; once a full update has started, this
		// returns success without checking.
		if(!isUpdate){
			if(TwoConfigManager.isInitSDK()){
				 if(TwoConfigManager.isDebug){
		        		Log.i("two-sdk", "updateAppVersionCheck");
		        	}
				UpdateAppService.getInstance().updateAppVersionCheck(context,twoUpdateAppCallBackListener);
			}else{
				return TwoResultCode.INITSDKERROR;
			}
		}
		return TwoResultCode.SUCCESSCODE;
	}
}
