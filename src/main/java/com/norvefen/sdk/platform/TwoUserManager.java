/*
 * Static entry points for an Android SDK's account flows: login, guest sign-in, account switching,
 * logout and the account center screen. Most public methods first check
 * TwoConfigManager.isInitSDK() and return INITSDKERROR if it is false. Otherwise they register the
 * caller's listener with TwoConfigManager and then start a service or an activity. TwoLogin
 * chooses its path from values that GeneraryUsing reads for the context: the guest flag first,
 * then third-party login, then a saved login name. Static fields hold the role and server ids, the
 * delay-login settings and the guest switch, and every caller in the process shares them.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvefen.sdk.AccountCenterActivity;
import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.exception.RoleIdException;
import com.norvefen.sdk.exception.ServerIdException;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.List;

public class TwoUserManager {

	/**
	 * Tag passed to FWOLog for every log line written by TwoLogin.
	 */
	private static final String LOG = "--TWOSDK--TwoUserManager.TwoLogin";

	// 延迟登陆状态
	private static boolean isShowDelayLogin = true;
	/**
	 * Only read and written through getShowAutoLoginView and setShowAutoLoginView in this class.
	 */
	private static boolean isShowAutoLoginView = true;

	/**
	 * Changed only by the two-argument setDelayLogin and read through getDelayTime.
	 */
	private static int delayTime = 3;// 默认三秒

	/**
	 * TwoLogin compares this id against the fast-login game id list to decide isFastLogin.
	 */
	public static String GAME_ID = "10002";

	// 区服id default
	public static String SERVER_ID = "";
	// 区服id default 开发
	public static String DEV_SERVER_ID = "";

	// 角色id default
	public static String ROLE_ID = "";

	
	
	/**
	 * 调用账号中心
	 * 
	 * @return
	 */
	public static int TwoAccountCenter(Context context,
			TwoPlatformListener listener) {
		if (TwoConfigManager.isInitSDK()) {
			// user用户指令
			if (TwoConfigManager.isDebug)
				Log.i("two-sdk", "TwoAccountCenter");
			// 设置listener
			TwoConfigManager.setListener(listener);
			// Purchase is hidden because this overload has no role or server id to charge against.
			TwoUserManager.setPruchaseIsHiddenInAccountCenter(true);
			// 显示账号中心
			context.startActivity(new Intent(context, AccountCenterActivity.class));
			return TwoResultCode.SUCCESSCODE;
		} else {
			return TwoResultCode.INITSDKERROR;
		}
	}

	/**
	 * 调用账号中心 充值等需要角色信息和区服信息
	 * 
	 * @return
	 */
	public static int TwoAccountCenter(Context context,String roleid,String serverid,
			TwoPlatformListener listener) {
		if (TwoConfigManager.isInitSDK()) {
			// user用户指令
			if (TwoConfigManager.isDebug)
				Log.i("two-sdk", "TwoAccountCenter");
			// 设置listener
			TwoConfigManager.setListener(listener);
			// The role id is verified before the server id, so input with both ids invalid returns
			// ROLERIDERROR. A server-id failure still leaves ROLE_ID already updated.
			try {
				DataVerification.verifyRoleId(roleid);
				ROLE_ID = roleid;
				//根据开发者设置...设定serverId
				if (TwoConfigManager.verifyServerIdIsDev(context)) {
					TwoUserManager.SERVER_ID = "";
					DEV_SERVER_ID = DataVerification.verifyServerId(serverid);
				} else {
					TwoUserManager.DEV_SERVER_ID = "";
					SERVER_ID = DataVerification.verifyServerId(serverid);
				}
				// Purchase is shown only once both ids have passed verification.
				TwoUserManager.setPruchaseIsHiddenInAccountCenter(false);
				// 显示账号中心
				context.startActivity(new Intent(context, AccountCenterActivity.class));
				return TwoResultCode.SUCCESSCODE;
			} catch (RoleIdException e) {
				e.printStackTrace();
			    return TwoResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				e.printStackTrace();
				return TwoResultCode.SERVERIDERROR;
			}
		} else {
			return TwoResultCode.INITSDKERROR;
		}

	}

	
	/**
	 * 调用正常登陆
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public static int TwoLogin(final Context context,
			TwoPlatformListener listener) {
		if (TwoConfigManager.isInitSDK()) {
			// 设置listener
			TwoConfigManager.setListener(listener);
			//是否是游客登陆
			//1. 游客身份登陆
			if(GeneraryUsing.getGuestFlag(context)){
				FWOLog.w(LOG, "lastlogin is guestLogin");
				TwoGeustLogin(context, listener);
				return TwoResultCode.SUCCESSCODE;
			}
			
			FWOLog.w(LOG, "lastlogin is NOT guestLogin");
			
			boolean isAutoLogin = GeneraryUsing.getIsAutoLogin(context);
			//2. 第三方登陆
			if (GeneraryUsing.getIsThirdLogin(context)) {
				
				FWOLog.w(LOG, "lastlogin is ThirdLogin");
				
				String cookie = "";
				String loginType = "";
				String nickName = "";
				loginType = GeneraryUsing.getLoginType(context);
				cookie = GeneraryUsing.getCookie(context);
				nickName = GeneraryUsing.getNickName(context);
				
				FWOLog.i(LOG, "ThirdLogin...loginType: "+loginType +"  nickName: "+nickName );
				
				// Auto-login needs the auto-login flag plus a non-empty login type and cookie. If
				// any of these is missing, the login screen opens instead.
				if (isAutoLogin && loginType != null && !"".equals(loginType)
						&& cookie != null && !"".equals(cookie)) {
					// 自动登陆
					FWOLog.w(LOG, "ThirdLogin...AutoLogin");
					new LoginService().autoLogin(context, loginType,
							cookie, nickName, TwoUserManager.isShowDelayLogin);
				} else {
					// 拉取登陆界面..直接拉起来就行了
					FWOLog.w(LOG, "ThirdLogin...NOT AutoLogin, startActivity LoginActivity");
					Intent mintentLoginActivity = new Intent(context,LoginActivity.class);
					context.startActivity(mintentLoginActivity);
				}
				
			}else {
				
				//3. 应该过滤掉ThirdLogin的走这里的流程
				
				FWOLog.w(LOG, "lastlogin is NOT ThirdLogin");
				
				//没有第三方登陆返回下单独loginName
				String loginName = "";
				// isFastLogin becomes true only when no last login user is stored and the
				// fast-login list exists but lacks GAME_ID. For example, the list ["10001"] with
				// GAME_ID "10002" gives true, while a null list gives false.
				boolean isFastLogin = false;
				loginName = GeneraryUsing.getLastLoginUser(context);
					// 如果单纯保存了userName 还要走快速注册登陆
					if (loginName == null || "".equals(loginName)) {
					// Falls back to the cached "LastLoginName" value when no last login user is
					// stored.
					loginName = GeneraryUsing.getCacheDataByKey(context, "LastLoginName");
					
					//如果过滤游戏里没有当前自动登陆就是快速一次性注册登陆...
					List<String> fastLoginGameids = GeneraryUsing.getFastLoginGameId(context);
					FWOLog.i(LOG, "NOT ThirdLogin...fastLoginGameids: "+fastLoginGameids);
					
					if(null != fastLoginGameids && !fastLoginGameids.contains(GAME_ID)){
						isFastLogin = true;		
					}else {
						FWOLog.e(LOG, "fastLoginGameids:="+fastLoginGameids);
					}
				}
					
				FWOLog.i(LOG, "NOT ThirdLogin...isFastLogin: "+isFastLogin );
					
				// A cached name found above can still trigger auto-login here, with isFastLogin
				// passed through.
				if (isAutoLogin && loginName != null && !"".equals(loginName)) {
					FWOLog.w(LOG, "NOT ThirdLogin...AutoLogin");
					new LoginService().autoLogin(context, loginName,
							TwoUserManager.isShowDelayLogin,isFastLogin);
				} else {
					//拉取登陆
					//拉取登陆界面
					FWOLog.w(LOG, "NOT ThirdLogin...startActivity LoginActivity");
					Intent intentLoginActivity = new Intent(context, LoginActivity.class);
					context.startActivity(intentLoginActivity);
					return TwoResultCode.SUCCESSCODE;
				}
			}

			return TwoResultCode.SUCCESSCODE;
		} else {
			return TwoResultCode.INITSDKERROR;
		}
	}

	/**
	 * 直接游客账号创建登陆
	 * 
	 * @param context
	 * @param listener
	 */
	public static int TwoGeustLogin(Context context, TwoPlatformListener listener) {
		if (TwoConfigManager.isInitSDK()) {
			// 设置listener
			TwoConfigManager.setListener(listener);
			// Guest sign-in always reports SUCCESSCODE once started; its outcome reaches the
			// caller only through the registered listener.
			new TwoGuestSignInService(context).SignIn();
			return TwoResultCode.SUCCESSCODE;
		} else {
			return TwoResultCode.INITSDKERROR;
		}
	}

	// 是否切换账号
	public static int TwoChangeAccount(Context context,
			TwoPlatformListener listener) {
		if (TwoConfigManager.isInitSDK()) {
			// user用户指令
			if (TwoConfigManager.isDebug)
				Log.i("two-sdk", "TwoChangeAccount");
			// When no one is logged in, the listener is not replaced, nothing is changed, and the
			// method returns 0.
			if (!LoginService.isLogin()) {
				// 没有登陆
			} else {
				// 设置listener
				TwoConfigManager.setListener(listener);
				// 取消自动登录
				GeneraryUsing.setIsAutoLogin(context, false);
				// Auto-login is switched off first, so the next TwoLogin on the third-party or
				// saved-name path opens LoginActivity instead of logging straight back in.
				new LoginService().logout(context);
				return TwoResultCode.SUCCESSCODE;
			}
			return 0;
		} else {
			return TwoResultCode.INITSDKERROR;
		}
	}

	
	public static int TwoLogout(TwoPlatformListener listener) {
		if (TwoConfigManager.isInitSDK()) {
			// user用户指令
			if (TwoConfigManager.isDebug)
				Log.i("two-sdk", "twoLogout");
			if (!LoginService.isLogin()) {
				// 没有登陆
			} else {
				// 设置listener
				TwoConfigManager.setListener(listener);
				// Logs out with a null context and leaves the auto-login flag as it was, unlike
				// TwoChangeAccount.
				new LoginService().logout(null);
				return TwoResultCode.SUCCESSCODE;
			}
			return 0;
		} else {
			return TwoResultCode.INITSDKERROR;
		}
	}

	/**
	 * 延迟登录
	 * 
	 * @param isShowDelayLogin
	 */
	public static int setDelayLogin(boolean isShowDelayLogin) {
		if (TwoConfigManager.isInitSDK()) {
			// user用户指令
			if (TwoConfigManager.isDebug)
				Log.i("two-sdk", "setDelayLogin " + isShowDelayLogin);
			// 设置需要显示延迟登录
			TwoUserManager.isShowDelayLogin = isShowDelayLogin;
			// The flag is later passed to LoginService.autoLogin by TwoLogin.
			return TwoResultCode.SUCCESSCODE;
		} else {
			return TwoResultCode.INITSDKERROR;
		}
	}

	/**
	 * 动态设置delay的timer时间
	 * 
	 * @param isShowDelayLogin
	 * @param time
	 * @return
	 */
	public static int setDelayLogin(boolean isShowDelayLogin, int time) {
		// delayTime is stored even when the SDK is not initialized, because it is set before the
		// delegated check runs.
		delayTime = time;
		return setDelayLogin(isShowDelayLogin);
	}

	public static boolean getShowAutoLoginView() {
		return isShowAutoLoginView;
	}

	public static void setShowAutoLoginView(boolean isShowAutoLogin) {
		isShowAutoLoginView = isShowAutoLogin;
	}

	public static int getDelayTime() {
		return delayTime;
	}

	/**
	 * Only read and written through getOPENGUEST and setOPENGUEST in this class.
	 */
	private static boolean OPENGUEST = false;

	public static boolean getOPENGUEST() {
		return OPENGUEST;
	}

	public static void setOPENGUEST(boolean open) {
		OPENGUEST = open;
	}

	/**
	 * 动态设置是否在账号中心中隐藏充值 method name: setPruchaseIsHiddenInAccountCenter
	 * dealhiddened: true 隐藏 false 显示
	 * 
	 */

	public static int setPruchaseIsHiddenInAccountCenter(boolean dealhiddened) {
		// Writes TwoPaymetManager.isHiddenPruchase, where true hides purchase in the account
		// center and false shows it. Both TwoAccountCenter overloads call this method before
		// opening AccountCenterActivity.
		if (TwoConfigManager.isInitSDK()) {
			// user用户指令
			if (TwoConfigManager.isDebug)
				Log.i("two-sdk", "setPruchaseIsHiddenInAccountCenter "
						+ dealhiddened);
			// 设置是否在账号中心中隐藏充值
			TwoPaymetManager.isHiddenPruchase = dealhiddened;
			return TwoResultCode.SUCCESSCODE;
		} else {
			return TwoResultCode.INITSDKERROR;
		}
	}
}
