/*
 * Static entry point that games call to set up and drive the SDK. Most methods pass straight to
 * config, user, payment, ad, update and floating-window helpers, and the instance methods reached
 * through getInstance touch only shared static state. initTwoPlatform checks the game id and SOAP
 * credentials, stores them in static fields of other classes and marks the SDK initialised. It
 * then starts a Handler loop that logs in over SOAP and keeps the returned session id in
 * two_sessionid. Init should come first, since setRoleIdAndServerId reads the Context it saves and
 * the update helper refuses to run until init is marked.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.services.TwoNewAppVersionInfo;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.widget.TwofloatView;

import org.apache.http.entity.StringEntity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwoPlatform {
	private static final String SDKVERSION = "v2.0.0";
	private static final String TAG = TwoPlatform.class.getSimpleName();
	/**
	 * Lazily created by getInstance; the class holds no instance fields, so every instance method
	 * works on the same static state.
	 */
	private static TwoPlatform platform;
	
	/**
	 * Saved by the init methods and read by setRoleIdAndServerId; it stays null until an init call
	 * passes all its checks.
	 */
	private static Context context;
	/**
	 * Handler of the current session refresh loop, kept so a later init can cancel the earlier
	 * loop's pending posts.
	 */
	private static Handler soapHandler;

	/**
	 * Session id parsed from the latest SOAP login reply; empty until the first reply matches, and
	 * left unchanged when a reply does not match.
	 */
	public static String two_sessionid = "";
	public static String v_sessionid = "2";
	/**
	 * Refresh period in milliseconds: 8 * 60 * 60 * 1000 = 28,800,000, which is eight hours; it is
	 * read when init starts the loop, so changing it later only affects the next init.
	 */
	public static int two_sessionid_delayms = 8 * 60 * 60 * 1000;

	private TwoPlatform() {
	}
 
	public static TwoPlatform getInstance() {

		// Locks on the class so two threads calling at once cannot each create an instance.
		synchronized (TwoPlatform.class) {
			if (platform == null) {
				platform = new TwoPlatform();
			}
		}
		return platform;
	}

	/**
	 * 检查更新 {@link TwoUpdateMode}
	 * 
	 * @param activity
	 *            请传入activity类型，确保可以拿到UIThread
	 */
	public static int updateAppVersion(
			Context activity,
			UpdateAppCallBackListener<Integer> twoUpdateAppCallBackListener) {
		// 未传入监听器时使用空实现
		return TwoUpdateManager.updateAppVersion(activity,
				twoUpdateAppCallBackListener == null ? new UpdateAppCallBackListener<Integer>() {
					@Override
					public void asynCallBack(int code, Integer result) {
					}
				} : twoUpdateAppCallBackListener);

	}

	/**
	 * 检查更新 此方法已被updateAppVersion(Context activity,
	 * TwoUpdateAppCallBackListener twoUpdateAppCallBackListener)取代，请用最新接口。
	 * 
	 * @param activity
	 *            请传入activity类型，确保可以拿到UIThread
	 */
	@Deprecated
	public static int updateAppVersionCheck(
			Context activity,
			UpdateAppCallBackListener<TwoNewAppVersionInfo> callBackListener) {
		// Passes the listener as given; unlike updateAppVersion, it supplies no empty listener
		// when null is passed.
		return TwoUpdateManager.updateAppVersionCheck(activity,
				callBackListener);
	}

	/**
	 * 设置游戏是否开启debug
	 * 
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug) {
		// TwoUpdateManager reads this flag to decide whether to write its debug log lines.
		TwoConfigManager.isDebug = isDebug;
	}

	/**
	 * 设置渠道的参数 只有开发
	 * 
	 * @param isDev
	 */
	public static void setIsDevServerId(boolean isDev) {
		TwoConfigManager.setDev(isDev);
	}

	public static void isShowfloatwin(boolean isShowfloatwin) {
		TwoConfigManager.isShowfloat = isShowfloatwin;
	}

	public static void openGuest(boolean isOpenGuest) {
		TwoUserManager.setOPENGUEST(isOpenGuest);
	}

	/**
	 * 初始化平台
	 * 
	 * @param cont
	 */
	public static int initTwoPlatform(Context cont, String gameid,String soapuser,String soappwd) {
		FWOLog.i("--TWOSDK--TwoPlatform.initTwoPlatform","gameid: "+gameid+"  soapUser: "+soapuser+"  soapPwd: ***");

		// Checks run in the order game id, SOAP user, SOAP password, and the first null or empty
		// one decides the return code; on any failure nothing is stored and no session loop
		// starts.
		if(gameid == null || gameid.length() == 0){
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的gameId为空！");
			return TwoResultCode.GAMEIDERROR;
		}
		
		if(soapuser == null|| soapuser.length() == 0){
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soapuser为空！");
			return TwoResultCode.SOAPUSERERROR;
		}
		
		if(soappwd == null || soappwd.length() == 0){
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soappwd为空！");
			return TwoResultCode.SOAPPWDERROR;
		}
		
		
		// Stored only after all three checks pass, so a failed call leaves the values from any
		// earlier successful init in place.
		context = cont;
		TwoUserManager.GAME_ID = gameid;
		TwoMobileStatus.soapUser = soapuser;
		TwoMobileStatus.soapPwd = soappwd;
		
		// Marks the SDK initialised; TwoUpdateManager checks this flag before running an update.
		TwoConfigManager.setInitSDK(cont, true);

		FWOLog.w("--TWOSDK--TwoPlatform.initTwoPlatform", "initTwoPlatform Complete");
		
		// Because the loop starts here, each successful init, including a repeat call, replaces
		// the running refresh loop.
		initTwoSessionid(two_sessionid_delayms);

		return TwoResultCode.SUCCESSCODE;
	}
	
	
	/**
	 * Same checks, storage, session loop and log tags as initTwoPlatform, step for step.
	 */
	public static int initTwoPlatformFB(Context cont, String gameid,String soapuser,String soappwd) {
		FWOLog.i("--TWOSDK--TwoPlatform.initTwoPlatform","gameid: "+gameid+"  soapUser: "+soapuser+"  soapPwd: ***");

		if(gameid == null || gameid.length() == 0){
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的gameId为空！");
			return TwoResultCode.GAMEIDERROR;
		}
		
		if(soapuser == null|| soapuser.length() == 0){
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soapuser为空！");
			return TwoResultCode.SOAPUSERERROR;
		}
		
		if(soappwd == null || soappwd.length() == 0){
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soappwd为空！");
			return TwoResultCode.SOAPPWDERROR;
		}
		
		
		context = cont;
		TwoUserManager.GAME_ID = gameid;
		TwoMobileStatus.soapUser = soapuser;
		TwoMobileStatus.soapPwd = soappwd;
		
		TwoConfigManager.setInitSDK(cont, true);

		FWOLog.w("--TWOSDK--TwoPlatform.initTwoPlatform", "initTwoPlatform Complete");
		
		initTwoSessionid(two_sessionid_delayms);

		return TwoResultCode.SUCCESSCODE;
	}
	
	
	
	/**
	 * Posts to a Handler bound to the calling thread's Looper, so init must run on a thread that
	 * has one, such as the main thread. Each call stops the repeating chain of the call before and
	 * starts its own.
	 */
	private static void initTwoSessionid(final int delayms){
		FWOLog.i("--TWOSDK--TwoPlatform.init TwoSessionid", "delayms: "+delayms);
		
		if (soapHandler != null)
			soapHandler.removeCallbacksAndMessages(null);
		soapHandler = new Handler();
		// 定时通过SOAP登录获取sessionid，并按delayms重复执行
		Runnable soapThread = new Runnable() {
            @Override
            public void run() {
            	// Credentials are read from TwoMobileStatus each time the runnable fires, so
            	// values stored by a later init are used on the next round.
            	String parms = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\">"
            			+ "<soapenv:Header/>"
            			+ "<soapenv:Body>"
            			+ "<urn:login soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            			+ "<username xsi:type=\"xsd:string\">"
            			+ TwoMobileStatus.soapUser
            			+"</username>"
            			+ "<apiKey xsi:type=\"xsd:string\">"
            			+ TwoMobileStatus.soapPwd
            			+"</apiKey>"
            			+ "</urn:login>"
            			+ "</soapenv:Body>"
            			+ "</soapenv:Envelope>";
        		// A new client is made for each round; the request is asynchronous, so run returns
        		// before the reply arrives.
        		AsyncHttpClient client = new AsyncHttpClient();
        		StringEntity entity = null;
        		try {
        			entity = new StringEntity(parms, "UTF-8");
        		} catch (Exception e1) {
        			e1.printStackTrace();
        		}
        		String getSessionidUrl = TwoGameApi.SOAPURL;
        		FWOLog.i("--TWoSDK--TwoPlatform.init TwoSessionid", "getSessionidUrl: "+TwoGameApi.SOAPURL);
        		// Only onSuccess is overridden, so the session id changes only when a reply is
        		// handled as a success.
        		client.post(null,getSessionidUrl, entity, "text/xml;charset=UTF-8", new AsyncHttpResponseHandler() {
        			@Override
        			public void onSuccess(String content) {
        				// Group 2 is the text between the loginReturn opening tag and the next
        				// '</': one or more characters, none of them '<'. For a body holding
        				// <loginReturn xsi:type="xsd:string">abc123</loginReturn> it yields
        				// abc123; only the first match is used.
        				String regex = "(<loginReturn xsi:type=\"xsd:string\">)([^<]+?)(</)";
        				Pattern pattern = Pattern.compile(regex);
        				Matcher matcher = pattern.matcher(content);
        				if(matcher.find()){
        					two_sessionid = matcher.group(2);
        					FWOLog.i("--TWoSDK--TwoPlatform.init TwoSessionid", "getSessionid: "+two_sessionid);
        					System.out.println("----"+two_sessionid);
        				}
        				FWOLog.w("--TWoSDK--TwoPlatform.init TwoSessionid", "initTwoSessionid complete");
        				
        			}
        		});
                // Reschedules itself right after sending, not after the reply, so rounds stay
                // delayms apart whether or not the login succeeds; only a later init's
                // removeCallbacksAndMessages stops the chain.
                soapHandler.postDelayed(this, delayms);
            }
        };
        
        // The first round runs as soon as the Handler's thread is free, with no initial delay.
        soapHandler.post(soapThread);
	}

	/**
	 * 得到版本号
	 */
	public static String getSDKVersion() {
		return SDKVERSION;
	}

	/**
	 * 设置角色ID 和 服务器ID,请在进入游戏时设置
	 * 
	 * @param roleId
	 *            该游戏每个账号下唯一确定的角色ID
	 * @param serverId
	 *            该游戏每个账号下角色所在的服务器ID
	 */
	public int setRoleIdAndServerId(String roleId, String serverId) {
		// Uses the Context saved by init, so before a successful init this passes null.
		return TwoConfigManager.setRoleIdAndServerId(context, roleId, serverId);
	}

	/**
	 * 显示浮游窗口（非账号中心）
	 * 
	 * @param context
	 */
	public static void showFloatWindow(final Context context,
			TwoPlatformListener callbacklistener) {
		// Replaces the shared listener, the same one setListener sets, before creating the view.
		TwoConfigManager.setListener(callbacklistener);
		TwofloatView.creatFloatView(context);
	}

	/**
	 * dismissFloatWindow
	 * 
	 * @param context
	 */
	public static void dismissFloatWindow(Context context) {
		// Removes at most one window per call: the else-if chain stops at the first non-null one,
		// in the order big window, second big window, email window, ball.
		if (TwofloatView.wm != null) {
			// A big window shows while the ball is off screen: once removed, the ball is gone too.
			if (TwofloatView.bigWindow != null) {
				TwofloatView.removeBigWindow(context);
				TwofloatView.btn_floatView = null;
			} else if (TwofloatView.bigWindowb != null) {
				TwofloatView.removeBigWindowb(context);
				TwofloatView.btn_floatView = null;
			} else if (TwofloatView.emailWindow != null) {
				// Unlike the two big window branches, removing the email window leaves
				// btn_floatView set.
				TwofloatView.removeEmailWindow(context);
			} else if (TwofloatView.btn_floatView != null) {
				TwofloatView.wm.removeView(TwofloatView.btn_floatView);
				TwofloatView.btn_floatView = null;
			}

		} else {
			// With no WindowManager cached yet, one is fetched from the given context and stored
			// so the removals below have one to use; this branch does not clear btn_floatView.
			TwofloatView.wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			if (TwofloatView.bigWindow != null) {
				TwofloatView.removeBigWindow(context);
			} else if (TwofloatView.bigWindowb != null) {
				TwofloatView.removeBigWindowb(context);
			} else if (TwofloatView.emailWindow != null) {
				TwofloatView.removeEmailWindow(context);
			} else if (TwofloatView.btn_floatView != null) {
				TwofloatView.wm.removeView(TwofloatView.btn_floatView);
			}
		}

	}

	/**
	 * 设置账号中心是否隐藏充值按钮
	 * 
	 * @param isPayment
	 */
	public int setPruchaseIsHiddenInAccountCenter(boolean isPayment) {
		return TwoUserManager.setPruchaseIsHiddenInAccountCenter(isPayment);
	}

	/**
	 * 设置AccountCenter自动显示切换账号视图
	 * 
	 * @param showSwitchAccount
	 */
	public void setShowSwitchAccount(boolean showSwitchAccount) {
		TwoUserManager.setShowAutoLoginView(showSwitchAccount);
	}

	public int TwoLogin(final Context activity,
			TwoPlatformListener callbacklistener) {
		return TwoUserManager.TwoLogin(activity, callbacklistener);
	}

	public int TwoChangeAccount(final Context activity,
			TwoPlatformListener callbacklistener) {
		return TwoUserManager.TwoChangeAccount(activity, callbacklistener);
	}

	public int TwoLogout(TwoPlatformListener callbacklistener) {
		return TwoUserManager.TwoLogout(callbacklistener);
	}

	/**
	 * @param context
	 * @param productId
	 *            道具ID
	 * @param orderInfo
	 *            下订单信息
	 * @param price
	 *            价格
	 * @param prodList
	 *            产品列表
	 * @param roleId
	 *            角色ID
	 * @param serverId
	 *            服务器ID
	 * @param callbacklistener
	 * @return
	 */
	public int TwoPayment(Context context, String productId, String orderInfo,
			String price, Map<String, Integer> prodList, String roleId,
			String serverId, TwoPlatformListener callbacklistener) {
		// uid is null when no user is logged in. The helper takes its arguments in a different
		// order from this method, with orderInfo second and productId last.
		return TwoPaymetManager.TwoPayment(context, orderInfo, LoginService.isLogin() ? LoginService.getUser().uid : null,
				serverId, roleId, prodList, price, productId, callbacklistener);
	}

	public int TwoPayment(final Context activity,
			int says_id, String product_key, String order_id,
			String extentionInfo, TwoPlatformListener callbacklistener) {
		// Second payment form, keyed by says_id and product_key, whose arguments go to the helper
		// in the same order they arrive.
		return TwoPaymetManager.TwoPayment(activity, says_id, product_key,
				order_id, extentionInfo, callbacklistener);
	}

	/**
	 * 设置回调接口
	 * 
	 * @param listener
	 */
	public void setListener(TwoPlatformListener listener) {
		TwoConfigManager.setListener(listener);
	}

	/**
	 * 获得回调监听器
	 * 
	 * @return
	 */
	public TwoPlatformListener getListener() {
		return TwoConfigManager.getListener();
	}

	/**
	 * 用户创建角色
	 * 
	 * @param roleName
	 *            角色名
	 */
	public static int createRole(Context context, String roleName) {
		// These three ad hooks each need a Context and return whatever result code TwoAdManager
		// gives.
		return TwoAdManager.createRole(context, roleName);
	}

	/**
	 * 用户进入游戏
	 * 
	 * @param roleName
	 *            角色名
	 */
	public static int enterGame(Context context, String roleName) {
		return TwoAdManager.enterGame(context, roleName);
	}

	/**
	 * 用户开始游戏
	 */
	public static int startGame(Context context) {
		return TwoAdManager.startGame(context);
	}

	/**
	 * 延迟登陆设置
	 * 
	 * @param isDelay
	 * @return
	 */
	@Deprecated
	public int setDelayLogin(boolean isDelay) {
		// Older form without a day count; the overload below also takes delaydays.
		return TwoUserManager.setDelayLogin(isDelay);
	}

	public int setDelayLogin(boolean isDelay, int delaydays) {
		return TwoUserManager.setDelayLogin(isDelay, delaydays);
	}

	/**
	 * 访客登陆接口
	 * 
	 * @param activity
	 * @param callbacklistener
	 */
	public int TwoGeustLogin(final Context activity,
			TwoPlatformListener callbacklistener) {
		return TwoUserManager.TwoGeustLogin(activity, callbacklistener);
	}

	/**
	 * 账号中心
	 * 
	 * @param activity
	 * @param callbacklistener
	 */
	public int TwoAccountCenter(final Context activity,
			TwoPlatformListener callbacklistener) {
		return TwoUserManager.TwoAccountCenter(activity, callbacklistener);
	}

	/**
	 * 当前登录的用户
	 * 
	 * @return TwoUser
	 */
	public TwoUser getLoginUser() {
		return LoginService.getUser();

	}

	/**
	 * 是否已经登陆
	 * 
	 * @return boolean
	 */
	public boolean isLogin() {
		return LoginService.isLogin();
	}

	/**
	 * 账号中心
	 * 
	 * @param activity
	 * @param callbacklistener
	 */
	public int TwoAccountCenter(final Context activity, String account,
			String anounce, TwoPlatformListener callbacklistener) {
		// Overload that also passes an account and an announcement text on to the account center.
		return TwoUserManager.TwoAccountCenter(activity, account, anounce,
				callbacklistener);
	}
}
