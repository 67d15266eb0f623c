/*
 * Holds SDK-wide static configuration: the init flag, the debug and float switches, the dev/live
 * server-id mode, the platform listener and an advertising test flag. The static initialiser reads
 * that test flag once, at class load, from a config.properties file in a folder on external
 * storage, and otherwise leaves it false. setInitSDK records initialisation and, when hasShortcut
 * finds no launcher entry, broadcasts a request to add a home-screen shortcut. verifyServerIdIsDev
 * decides which TwoUserManager server-id field callers fill. It can lower isDev from its default
 * of true using manifest meta-data, and after that only setDev raises it again.
 */
package com.norvefen.sdk.platform;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;

import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.exception.RoleIdException;
import com.norvefen.sdk.exception.ServerIdException;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class TwoConfigManager {
	private static boolean isInitSDK = false;
	public static boolean isDebug = false;
	public static boolean isShowfloat = false;
	//测试服、开发服
	private static boolean isDev = true;
	
	/**
	 * Stored and returned via getListener; nothing in this class invokes it.
	 */
	private static TwoPlatformListener listener;
	
	//广告监测管理 读取配置
	private static boolean adPostTest = false;
	
	static {
		if(!GeneraryUsing.verifyUnmountedSDCard()){
			adPostTest = false;
		}
		File sd = Environment.getExternalStorageDirectory();
		String path = sd.getPath() + "/2twotwo";
		File file = new File(path);
		if(!file.exists()) {
			adPostTest = false;
		}else{
			path = file.getPath() + "/config.properties";
			file = new File(path);
			if(!file.exists()) {
				adPostTest = false;
			}else{
				try {
					FileInputStream fis = new FileInputStream(file);  
					Properties prop = new Properties();
					prop.load(fis);
					fis.close();
					// The "development" property defaults to "false". Boolean.valueOf is true only
					// for a case-insensitive "true", so other text such as "yes" yields false.
					String develop = prop.getProperty("development","false");
					adPostTest = Boolean.valueOf(develop);
				} catch (FileNotFoundException e) {
					// A read failure is only logged and keeps adPostTest at its default false.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 判断activity是否top上
	 * @param context
	 * @param cls
	 * @return
	 */
	public static boolean acitivityIsTop(Context context,Class<?> cls) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the top activity of the first running task and compares its fully
		// qualified class name with cls.getName().
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (cn.getClassName().equals(cls.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 广告监测管理 是否是测试版 读取配置
	 * @return true 测试版
	 */
	public static boolean adIsTest(){
		return adPostTest;
	}
	
	/**
	 * 创建桌面快捷方式
	 * @param mContext
	 */
	@SuppressLint("NewApi")
	public static void createShortcut(Context mContext){
		ApplicationInfo mInfo = mContext.getApplicationInfo();
		PackageManager mPm = mContext.getPackageManager();
		// The label is cast to String and used as the shortcut title, which hasShortcut later
		// searches for by exact match.
		String name = (String) mPm.getApplicationLabel(mInfo);
		
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		//获取桌面快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(mContext, mInfo.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// A "duplicate" value of false asks the launcher not to add a second shortcut with the
		// same name.
		shortcutIntent.putExtra("duplicate", false);
		Intent launchIntent = mPm.getLaunchIntentForPackage(mContext.getPackageName());
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		mContext.sendBroadcast(shortcutIntent);
	}
	
	/**
	 * 删除桌面快捷方式
	 * @param mContext
	 */
	@SuppressLint("NewApi")
	public static void deleteShortcut(Context mContext){
		ApplicationInfo mInfo = mContext.getApplicationInfo();
		PackageManager mPm = mContext.getPackageManager();
		String name = (String) mPm.getApplicationLabel(mInfo);
		
		// The name and launch intent are built the same way as in createShortcut so that they
		// describe the same shortcut.
		Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		Intent launchIntent = mPm.getLaunchIntentForPackage(mContext.getPackageName());
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		mContext.sendBroadcast(shortcutIntent);
	}
	
	/**
	 * 从permission权限获得authority路径
	 * 
	 * @param context
	 * @param permission
	 *            权限
	 * @return authority路径
	 */
	public static String getAuthorityFromPermission(Context context,
			String permission) {
		if (permission == null) {
			FWOLog.w("--init twoconfigmanager--", "初始化 查询authority时permission为空");
			return null;
		}

		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos == null) {
			return null;
		}
		// Scans each installed package's providers and returns the authority of the first one
		// whose read or write permission equals the given one; read is checked before write. Null
		// means no match.
		for (PackageInfo info : packInfos) {
			ProviderInfo[] providers = info.providers;
			if (providers != null) {
				for (ProviderInfo provider : providers) {
					if (permission.equals(provider.readPermission)) {
						return provider.authority;
					}
					if (permission.equals(provider.writePermission)) {
						return provider.authority;
					}
				}
			}
		}
		return null;
	}
	
	public static TwoPlatformListener getListener() {
		return listener;
	}
	
	/**
	 * 判断是否安装快捷方式
	 * @param mContext
	 * @return true为安装 false为未安装
	 */
	@SuppressLint("NewApi")
	public static boolean hasShortcut(Context mContext){
		ApplicationInfo mInfo = mContext.getApplicationInfo();
		PackageManager mPm = mContext.getPackageManager();
		String appName = (String) mPm.getApplicationLabel(mInfo);
		// 无法查询启动器时按已安装处理
		boolean isInstallShortcut = true;
		try
		{
			// Looks up the launcher's settings provider by the permission needed to read it.
			final String AUTHORITY = getAuthorityFromPermission(mContext, "com.android.launcher.permission.READ_SETTINGS");
			if (AUTHORITY != null) {
				// Queries launcher favorites for rows whose title equals the app label; one or
				// more rows counts as installed.
				Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
				Cursor c = mContext.getContentResolver().query(
						CONTENT_URI,
						new String[] { "title", "iconResource" },
						"title=?",
						new String[] { appName }, null);
				boolean found = (c != null) && (c.getCount() > 0);
				if (c != null)
					c.close();
				if (found) {
					return true;
				}
				// Reached only when the launcher was queried and had no matching row. An exception
				// keeps the default true.
				isInstallShortcut = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInstallShortcut;
	}
	
	/**
	 * 获取是否为开发，默认为true
	 * @return isDev
	 *
	 */
	public static boolean isDev() {
		return isDev;
	}

	/**
	 * 获取是否初始化SDK,默认为false
	 * @return isInitSDK
	 *
	 */
	public static boolean isInitSDK() {
		return isInitSDK;
	}
	
	/**
	 * 设置是否测试
	 */
	public static void setDev(boolean dev) {
		isDev = dev;
	}
	
	/**
	 * 设置初始化SDK状态
	 */
	public static void setInitSDK(Context context,boolean initSDK) {
		// The flag is stored before the shortcut check, and the check runs even when initSDK is
		// false.
		isInitSDK = initSDK;
		// Because hasShortcut answers true when the launcher cannot be queried, a shortcut is
		// created only after a successful query that found no matching entry.
		if(!hasShortcut(context)){
			createShortcut(context);
		}
	}
	
	public static void setListener(TwoPlatformListener listener) {
		TwoConfigManager.listener = listener;
	}
	
	/**
	 * 设置玩家的RoleId,ServerId
	 * @param roleId 游戏中流水号,服务器id
	 * @return 状态码
	 *  9==未初始化SDK的异常状态码
	 *  5==roleId异常状态码
	 *  4==服务器id异常状态码
	 * 10==正常状态码
	 */
	public static int setRoleIdAndServerId(Context mContext,String roleId,String serverId){
		int state = 0;
		if(isInitSDK){
			if(isDebug) Log.i("two-sdk", "setRoleIdAndServerId");
			try {
				// The role id is validated before anything is stored, so a RoleIdException leaves
				// ROLE_ID and both server-id fields unchanged.
				DataVerification.verifyRoleId(roleId);
				TwoUserManager.ROLE_ID = roleId;
				// The server id goes to the dev field in dev mode and to the live field otherwise,
				// and the other field is cleared before validation.
				if(verifyServerIdIsDev(mContext)){
					TwoUserManager.SERVER_ID = "";
					TwoUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				}else{
					TwoUserManager.DEV_SERVER_ID = "";
					TwoUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				state = TwoResultCode.SUCCESSCODE;
			} catch (RoleIdException e) {
				e.printStackTrace();
				state = TwoResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				e.printStackTrace();
				state = TwoResultCode.SERVERIDERROR;
			}
		}else{
			state = TwoResultCode.INITSDKERROR;
		}
		return state;
	}
	
	public static boolean verifyServerIdIsDev(Context mContext){
		if(isDebug){
			Log.i("two-sdk", "verifyServerIdIsDev "+isDev);
		}
		// The manifest is read only while isDev is true. Missing meta-data or a missing
		// isDevServerId key keeps it true. A false value lowers it, and later calls skip the
		// lookup and return false until setDev(true).
		if(isDev){
			try {
				ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				if(appInfo.metaData != null) {
					if (appInfo.metaData.containsKey("isDevServerId")) {
						isDev = appInfo.metaData.getBoolean("isDevServerId");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isDev;
	}
}
