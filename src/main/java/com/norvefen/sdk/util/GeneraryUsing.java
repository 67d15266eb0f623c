/*
 * Keeps the SDK's login state in the "TwoUserInfo" SharedPreferences file and mirrors part of it
 * in an encrypted JSON file, data.txt, under a "2twotwo" directory on external storage, so the
 * data can still be read from there when preferences lack it. saveLoginUser is the main writer: it
 * encrypts the password, merges it into the "AllLoginUser" JSON map, commits preferences, then
 * rewrites the SD file with LastLoginName, AllLoginUser and a "∑"-joined gameids list. The readers
 * for users, passwords and game ids check preferences first and fall back to getCacheDataByKey,
 * which parses the SD file through getCacheDataFromSDCard on every call. The rest are single-key
 * preference getters and setters, network checks, and small dialog and toast helpers.
 */
package com.norvefen.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.widget.TwoGameDailog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class GeneraryUsing {

	/**
	 * 创建提示对话框
	 * 
	 * @param context
	 * @return
	 */
	public static AlertDialog.Builder createAlertDialog(Context context, String message) {
		// The builder is returned without being shown, and its one button only dismisses the
		// dialog, so the caller adds anything else and calls show().
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setMessage(message);
		return builder;
	}
	public static void createTwoGameDialog(Context context, String message, boolean cancelFlag,
			TwoGameDailog.TwoGameDialogListener listener){
		// Unlike createAlertDialog, this builds and shows the dialog at once; button presses go to
		// the given listener, and cancelFlag is passed to setCancelButtonShow.
		TwoGameDailog dialog = new TwoGameDailog(context);
		dialog.setMessage(message);
		dialog.setDialogListener(listener);
		dialog.setCancelButtonShow(cancelFlag);
		dialog.show();
	}
	
	/**
	 * 获得所有登录的游戏用户
	 * 
	 * @param context
	 * @return
	 */
	public static Set<String> getAllLoginUser(Context context) {
		// The usernames are the keys of the AllLoginUser JSON map that saveLoginUser writes; the
		// encrypted passwords stay in the values.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TwoUserInfo", Context.MODE_PRIVATE);
		String allLoginUser = sharedPreferences
				.getString("AllLoginUser", null);
		// The SD cache is consulted only when the key is absent from preferences; a stored empty
		// string does not trigger the fallback and leads to null below.
		if (allLoginUser==null) {
			allLoginUser = getCacheDataByKey(context, "AllLoginUser");
		}
		if (null != allLoginUser && allLoginUser.trim().length() > 0) {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();

			// 序列化Map
			Map<String, String> map = gson.fromJson(allLoginUser,
					new TypeToken<Map<String, String>>() {
					}.getType());
			return map.keySet();
		}
		// Null rather than an empty set when neither store has a user, so callers must check for
		// null.
		return null;
	}

	public static String getCacheDataByKey(Context context,String key){
		// Each call re-reads and decrypts the whole file, so looking up several keys costs several
		// file reads.
		Map<String, String> map = getCacheDataFromSDCard(context);
		String value = null;
		if (map != null && map.containsKey(key)) {
			FWOLog.i("--GeneraryUsing--", "SD卡的缓存信息存在, key=" + key);
			value = map.get(key);
		} else {
			FWOLog.i("--GeneraryUsing--", "SD卡的缓存信息没有");
		}
		// Null when the card is not mounted, the file is missing or unreadable, or the key is
		// absent.
		return value;
	}
	public static Map<String, String> getCacheDataFromSDCard(Context context) {
		Map<String, String> cacheData = null;
		// Every early exit and every caught exception leaves cacheData null, so callers cannot
		// tell a missing file from a corrupt one.
		if (verifyUnmountedSDCard()) {
			File fileRoot = Environment.getExternalStorageDirectory();
			File fileTwoTwo = new File(fileRoot.getPath() + "/2twotwo");
			if (fileTwoTwo != null && fileTwoTwo.exists()) {
				String strDataPath = fileTwoTwo.getPath() + "/data.txt";
				File fileData = new File(strDataPath);
				if (fileData == null || !fileData.exists()) {
					return null;
				}
				BufferedReader buffReader = null;
				try {
					buffReader = new BufferedReader(new InputStreamReader(
							new FileInputStream(fileData)));
					// Only the first line is read, because saveCacheDataToSDCard writes the
					// encrypted JSON with a single write call and adds no line separator.
					String encryptedLine = buffReader.readLine();
					String decryptedJson = SimpleCrypto
							.decrypt("YOUR_ENCRYPTION_KEY", encryptedLine);
					GsonBuilder builder = new GsonBuilder();
					builder.excludeFieldsWithoutExposeAnnotation();
					Gson gson = builder.create();
					Type type = new TypeToken<Map<String, String>>() {
					}.getType();
					// The decrypted text must be a flat JSON object of string values, like the one
					// saveLoginUser builds with the keys LastLoginName, AllLoginUser and gameids.
					cacheData = gson.fromJson(decryptedJson, type);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (buffReader != null) {
						try {
							buffReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return cacheData;
	}
	
	/**
	 * 获得登录过的游戏用户的密码
	 * 
	 * @param context
	 * @param username
	 * @return
	 */
	public static String getPasswordByUsername(Context context, String username) {
		// An empty string, not null, is returned for a blank username, an unknown user or a
		// decryption failure.
		String password = "";
		if (username != null && !"".equals(username)) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
			String allLoginUser = sharedPreferences.getString("AllLoginUser",
					null);
			if (allLoginUser==null) {
				allLoginUser = getCacheDataByKey(context, "AllLoginUser");
			}
			if (null != allLoginUser && allLoginUser.trim().length() > 0) {
				GsonBuilder builder = new GsonBuilder();
				builder.excludeFieldsWithoutExposeAnnotation();
				Gson gson = builder.create();

				// 序列化Map
				Map<String, String> map = gson.fromJson(allLoginUser,
						new TypeToken<Map<String, String>>() {
						}.getType());

				// Map values are the ciphertexts that saveLoginUser produced, so each is decrypted
				// with the same key before it is returned.
				if (map.containsKey(username)) {
					try {
						password = map.get(username);	
						password = SimpleCrypto.decrypt("YOUR_ENCRYPTION_KEY", map.get(username));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return password;
	}

	/**
	 * 获得游戏之前登录的所有的序列
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getFastLoginGameId(Context context) {
		// saveLoginUser writes gameids only to the SD cache, so this reads no preference. For
		// example, a cached "10∑22" gives the list [10, 22], and null is returned when nothing is
		// cached.
		String cachedGameIds = getCacheDataByKey(context, "gameids");
		List<String> gameIds = null;
		if (cachedGameIds!=null&&!"".equals(cachedGameIds)) {
			gameIds = new ArrayList<String>();
			String[] arr = cachedGameIds.split("∑");
			for (String str : arr) {
				gameIds.add(str);
			}
		}
		return gameIds;
	}

	/**
	 * 获得最后本地登录注册的用户
	 * 
	 * @param context
	 * @return
	 */
	public static String getLastLoginUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TwoUserInfo", Context.MODE_PRIVATE);
		// Returns an empty string until saveLoginUser has stored a name under this key.
		return sharedPreferences.getString("LastLoginName", "");
	}

	/**
	 * 获取用户上次的登录方式
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TwoUserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("loginType", "");
	}

	/**
	 * 判断用户的前次登录准备改为自动登录状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsAutoLogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TwoUserInfo", Context.MODE_PRIVATE);
		// Defaults to true, so auto-login stays on until setIsAutoLogin stores false.
		return sharedPreferences.getBoolean("autoLogin", true);
	}

	/**
	 * 判断用户的前次登录准备改为游客登录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getGuestFlag(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TwoUserInfo", Context.MODE_PRIVATE);
		// The key spelling "guestLoin" must match the one setGuestFlag writes.
		return sharedPreferences.getBoolean("guestLoin", false);
	}

	/**
	 * 返回用户是否是第三方登录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsThirdLogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TwoUserInfo", Context.MODE_PRIVATE);
		// saveThirdLoginUser sets this to true and saveLoginUser sets it to false, so it reflects
		// whichever of the two ran last.
		return sharedPreferences.getBoolean("isThird", false);
	}

	/**
	 * 判断用户当前是否有网络可用
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// WiFi is checked first; the second check accepts any active available network, so it also
		// returns true when only WiFi is up.
		return isWiFiActive(context) || is3GAvailable(context);
	}

	/**
	 * 判断WiFi网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWiFiActive(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// An IP address of 0 is treated as not connected, even when the WiFi radio is enabled.
		int ipAddress = info == null ? 0 : info.getIpAddress();
		return wifiManager.isWifiEnabled() && ipAddress != 0;
	}

	/**
	 * 判断3G网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is3GAvailable(Context context) {
		boolean is3GAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Any network type passes here, not only mobile data; being active and available is
			// the only condition.
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null && network.isAvailable()) {
				is3GAvailable = true;
			}
		}
		return is3GAvailable;
	}

	/**
	 * 从assets文本中读取渠道Id
	 * 
	 * @param context
	 */
	public static boolean readChannelId(Context context) {
		try {
			AssetManager asset = context.getAssets();
			// A missing asset throws IOException, and the method returns false without changing
			// the static credentials.
			InputStream in = asset.open("zConfig/ff_packetid.properties");
			Properties properties = new Properties();
			properties.load(in);
			// Missing properties fall back to "test", so the method still returns true when the
			// file exists but lacks these keys.
			TwoMobileStatus.soapUser = properties.getProperty("soapuser", "test");
			TwoMobileStatus.soapPwd = properties.getProperty("soappwd", "test");
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存游戏的用户信息到SharedPreferences中
	 * 
	 * @param context
	 * @param username
	 * @param password
	 */
	public static void saveLoginUser(Context context, String username,
			String password) {
		// Both values must be non-empty before trimming, so a value of only spaces passes this
		// check and is saved as an empty string once trimmed.
		if (username != null && !"".equals(username) && password != null
				&& !"".equals(password)) {
			username = username.trim();
			password = password.trim();
			try {
				// The password is encrypted before it enters the map, matching the decrypt in
				// getPasswordByUsername.
				password = SimpleCrypto
						.encrypt("YOUR_ENCRYPTION_KEY", password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastLoginName", username);
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			// 获取整个游戏已经保存的所有用户信息
			String allLoginUser = sharedPreferences.getString("AllLoginUser",
					null);
			// Like the readers, the merge starts from preferences and falls back to the SD cache,
			// so users known only to the SD file are copied back into preferences on this save.
			if (allLoginUser==null) {
				allLoginUser = getCacheDataByKey(context, "AllLoginUser");
			}
			Map<String, String> map = null;
			if (allLoginUser != null && !"".equals(allLoginUser)) {
				map = gson.fromJson(allLoginUser,
						new TypeToken<Map<String, String>>() {
						}.getType());
			} else {
				map = new HashMap<String, String>();
			}
			// 如果已经存在
			if (map.containsKey(username)) {
				map.remove(username);
			}
			// Saving an existing username replaces its password, and all other stored users are
			// kept.
			map.put(username, password);
			editor.putString("AllLoginUser", gson.toJson(map));
			editor.putBoolean("isThird", false);
			// Preferences are committed synchronously before the SD write, so a failed SD write
			// still leaves preferences updated.
			editor.commit();
			
			// Example: a cached "10∑22" with GAME_ID "31" becomes "10∑22∑31"; if GAME_ID is "22"
			// the value stays the same; with nothing cached it is just GAME_ID.
			String gameIds = getCacheDataByKey(context, "gameids");
			if (gameIds == null || "".equals(gameIds)) {
				gameIds = TwoUserManager.GAME_ID;
			} else {
				if (!Arrays.asList(gameIds.split("∑")).contains(TwoUserManager.GAME_ID)) {
					gameIds += ("∑" + TwoUserManager.GAME_ID);
				}
			}
			// The SD file is rewritten whole from these three keys, so any other key it held is
			// dropped on every save.
			Map<String,String> cacheMap = new HashMap<String,String>();
			cacheMap.put("LastLoginName",username);
			cacheMap.put("AllLoginUser", gson.toJson(map));
			cacheMap.put("gameids", gameIds);
			saveCacheDataToSDCard(context,gson.toJson(cacheMap));
		}
	}
	/**
	 * 保存缓存信息到SD卡 
	 * @param context
	 * @param value
	 */
	public static void saveCacheDataToSDCard(Context context,String value){
		// Nothing is written unless external storage is mounted; the directory and the file are
		// created on first use.
		if (verifyUnmountedSDCard()) {
			File fileRoot = Environment.getExternalStorageDirectory();
			File fileTwoTwo = new File(fileRoot.getPath() + "/2twotwo");
			if (fileTwoTwo != null && !fileTwoTwo.exists()) {
				fileTwoTwo.mkdirs();
			}
			String strDataPath = fileTwoTwo.getPath() + "/data.txt";
			File fileData = new File(strDataPath);
			BufferedWriter writer = null; 
			try {
				if (fileData != null && !fileData.exists()) {
					fileData.createNewFile();
				}
				// The whole JSON string is encrypted as one value, which getCacheDataFromSDCard
				// decrypts from the file's first line.
				value = SimpleCrypto.encrypt("YOUR_ENCRYPTION_KEY", value);
				// FileWriter is opened without append, so each save replaces the previous
				// contents.
				writer = new BufferedWriter(new FileWriter(fileData));
				writer.write(value);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			} finally{
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	
	/**
	 * 保存第三方登录用户的简要信息
	 * 
	 * @param context
	 * @param loginType
	 * @param loginCookie
	 * @param nickName
	 */
	public static void saveThirdLoginUser(Context context, String loginType,
			String loginCookie, String nickName) {
		// A third-party login stores only its type, cookie and nickname; the AllLoginUser map and
		// the SD cache are left untouched.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TwoUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("loginType", loginType);
		editor.putString("loginCookie", loginCookie);
		editor.putString("nickName", nickName);
		editor.putBoolean("isThird", true);
		editor.commit();
	}

	/**
	 * 返回用户上次登录的nickName
	 * 
	 * @param context
	 * @return
	 */
	public static String getNickName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("nickName", "");
	}

	/**
	 * 返回用户上次登录的cookie
	 * 
	 * @param context
	 * @return
	 */
	public static String getCookie(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("loginCookie", "");
	}

	/**
	 * 返回用户上次登录的macId
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("macId", "");
	}

	/**
	 * 判断SD卡是否被挂载
	 * 
	 * @return
	 */
	public static boolean verifyUnmountedSDCard() {
		boolean verify = false;
		// True only when the state is MEDIA_MOUNTED; in read-only and all other states, every SD
		// read and write in this class is skipped.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			verify = true;
		}
		return verify;
	}

	/**
	 * 返回用户是否为第一次开机
	 * 
	 * @return
	 */
	public static boolean isFirstBoot(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		// Defaults to true until setFisrtBoot stores a value.
		return sharedPreferences.getBoolean("firstboot", true);
	}

	/**
	 * 记录用户是否为第一次开机
	 * 
	 * @param context
	 * @param isBoot
	 */
	public static void setFisrtBoot(Context context, boolean isBoot) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("firstboot", isBoot);
		editor.commit();
	}

	/**
	 * 设置用户是否改为游客登录模式
	 * 
	 * @param context
	 * @param isGuest
	 */
	public static void setGuestFlag(Context context, boolean isGuest) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("guestLoin", isGuest);
		editor.commit();
	}

	/**
	 * 设置用户是否在下次进入游戏时自动登录登录
	 * 
	 * @param context
	 * @param autoLogin
	 */
	public static void setIsAutoLogin(Context context, boolean autoLogin) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("autoLogin", autoLogin);
		editor.commit();
	}

	/**
	 * 保存macId
	 * 
	 * @param context
	 * @param macId
	 */
	public static void setMacId(Context context, String macId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// getMacId reads this key back and returns an empty string when nothing has been stored.
		editor.putString("macId", macId);
		editor.commit();
	}

	/**
	 * 使用类库显示Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// The toast is centred on screen instead of using the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
