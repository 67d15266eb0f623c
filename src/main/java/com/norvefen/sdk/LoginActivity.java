/*
 * Shows the account and password login screen and sends each entry path on to other screens or
 * services. onCreate picks the layout by the guest setting and wires every button. onResume
 * refills the fields from the saved last user and builds the saved account list for the drop-down.
 * onClick sends each button to its action, and a valid login goes through loginAction to
 * LoginService with a TwoHttpResultCallBack. Quick register posts the platform session ids, fills
 * the fields from the reply, and then clicks the login button itself, so the new account takes the
 * same checked path as a manual login.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/***
 * 
 * Title: LoginActivity.java(帳號密碼登入編寫頁面)
 * Description: 
 * 1.自動登入選項
 * 2.記住上次登入帳號密碼功能
 * 3.按下其中一筆帳號顯示該帳號之密碼功能
 * 4.呼叫GeneraryUsing.java檔案類別
 * 5.呼叫TwoHttpResultCallBack.java檔案類別
 */
public class LoginActivity extends TowBaseActivity implements View.OnClickListener {

	private Button loginBtn; // 登录按钮
	private Button qregisterBtn;// 快速注册按钮
	private Button registerBtn;// 用户注册按钮
	private Button findPwdBtn; // 找回密码按钮
	private ImageView allUsersBtn;// 下拉弹出下拉列表按钮

	private CheckBox autoCheckBox;// 自动登录复选按钮
	/**
	 * Set from LoginService.callBack in onCreate; loginAction builds and uses its own local
	 * callback instead.
	 */
	private TwoHttpResultCallBack callBack;


	private TextView sdkVersionText;
	private EditText usernameText; // 用户名输入框
	private EditText passwordText; // 密码输入框

	private ImageView login_facebook;// facebook帐户登录
	
	private ImageView qqImage ; //qq帐户登录
	private ImageView renrenImage ; //人人帐户登录
	private ImageView baiduImage ; //百度帐户登录
	private TwoProgressDialog quickRegisterDialog = null;
	
	/**
	 * Filled in onResume only when more than one saved account exists, which is also the only case
	 * where the drop-down arrow that reads it is made visible.
	 */
	private  String[] allUsers;//所有使用者帳號
	/**
	 * Index preselected in the account chooser; if the typed name matches no saved account, it
	 * keeps its previous value.
	 */
	private  int userSelected;
	
	private String fname;

	

	private String PENDING_ACTION_BUNDLE_KEY = "com.example.hellofacebook:PendingAction";

	private static final String PERMISSION = "publish_actions";	

	private Button guestLoginBtn;

	private boolean canPresentShareDialogWithPhotos;

	/***
	 *  判断超出边界判断
	 * @param context
	 * @param event
	 * @return
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		// A point counts as outside when it lies more than the touch slop past any edge of the
		// decor view: with slop 16 and width 720, x = -20 or x = 740 is outside, while x = 730 is
		// not.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/***
	 * 验证用户信息是否为空
	 * @param userName
	 *            帐号名称
	 * @param password
	 *            帐号密码
	 * @return
	 */
	private boolean verificationUserInfo(String userName, String password) {
		// The account is checked before the password, so with both empty only the missing-account
		// toast appears; a false result stops onClick before any login starts.
		boolean isCanSubmit = false;
		if (userName != null && userName.length() != 0) {
			if (password != null && password.length() != 0) {
				isCanSubmit = true;
			} else {
				GeneraryUsing.showToast(LoginActivity.this, "親，還沒有填寫密碼哦");
			}
		} else {
			GeneraryUsing.showToast(LoginActivity.this, "親，還沒有填寫賬號哦");
		}
		return isCanSubmit;
	}

	/***
	 * 点击登录调用此方法完成自动和手动的登录 （进入登录到组件初始化结束）
	 */
	public void loginAction(String userName, String password) {
		FWOLog.w("--TWOSDK--LoginActivity.loginAction", "do loginAction...");
		showDialog("正在登錄");

		TwoHttpResultCallBack callBack;
		// 0 selects a normal login and 1 a fast login; the callback mode below follows from it.
		int fastLogin = 0;

		// 上次登录的帐号若未在当前游戏登录过，采用快速登录的方式
		String lastName = GeneraryUsing.getCacheDataByKey(
				LoginActivity.this, "LastLoginName");
		// Fast login applies only when the name equals the cached last login name and the saved
		// game id list exists but lacks the current GAME_ID; a null cached name fails equals, so
		// it falls back to normal login.
		if (userName.equals(lastName)) {
			List<String> gameIDs = GeneraryUsing.getFastLoginGameId(this);
			if (gameIDs != null && !gameIDs.contains(TwoUserManager.GAME_ID)) {
				fastLogin = 1;
			}
		}

		// The callback gets mode 6 for fast login and 0 otherwise, together with the inherited
		// dialog so it can close the progress display shown above.
		if (fastLogin != 0) {
			// 快速登录
			callBack = new TwoHttpResultCallBack(LoginActivity.this,
					userName, password, dialog, 6);
		} else {
			System.out.println("Loign");
			callBack = new TwoHttpResultCallBack(LoginActivity.this, userName,	password, dialog, 0);
		}
		// LoginService sends the request and reports back through the callback; the false argument
		// is the same for both modes.
		LoginService loginService = new LoginService(callBack);
		loginService.login(LoginActivity.this, userName, password, false);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Both fields are read on every click, but only the login branch uses them.
		String userName = usernameText.getEditableText().toString();
		String password = passwordText.getEditableText().toString();
		if (loginBtn.getId() == view.getId()) {
			if (!GeneraryUsing.isNetworkAvailable(LoginActivity.this)) {
				GeneraryUsing.showToast(LoginActivity.this,"當前網絡不可用,請檢查網絡設置");
			} else if (verificationUserInfo(userName, password)) {
				// 隐藏输入法键盘
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before login starts so it does not cover the progress
				// dialog.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				loginAction(userName, password);
			}
		} else if (registerBtn.getId() == view.getId()) {
			// 注册
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			// Registration replaces this screen, while find-password below leaves it on the back
			// stack.
			finish();
		} else if (findPwdBtn.getId() == view.getId()) {
			// 找回密码
			startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
		} 
		else if (allUsersBtn.getId() == view.getId()) {
			String currentUsername = usernameText.getEditableText().toString();
			// Finds the typed name in the saved list so the chooser opens with that account
			// marked.
			for(int index = 0 ; index < allUsers.length; index++){
				if(currentUsername.equals(allUsers[index])){
					userSelected = index;
					break;
				}
			}
			
			 AlertDialog.Builder builder=new AlertDialog.Builder(this);
			 builder.setTitle("選擇用戶"); //設置大標题 
			 builder.setSingleChoiceItems(allUsers, userSelected,
			 new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  // Choosing an account fills in its stored password too, so one tap readies both
				  // fields.
				  String user = allUsers[which];
				  String password = GeneraryUsing.getPasswordByUsername(LoginActivity.this , user);
				  usernameText.setText(user);//设置选择的用户名
				  passwordText.setText(password);//设置选择的用户密碼
				  dialog.dismiss();//消除dialog 
			  }
			  }
			 );
			 AlertDialog mAlertDialog = builder.create();
			 mAlertDialog.show();
		 } 
		else if (login_facebook.getId() == view.getId()) {
			// Only logs, because onCreate hides this icon.
			Log.w("--TWOSDK--LoginActivity.onClick", "facebook btn click");
		}
		//qq帐户登录
		else if (qqImage.getId() == view.getId()) {
			Intent intent = new Intent(LoginActivity.this,
					TwoThirdLoginActivity.class);
			// Each third-party icon starts TwoThirdLoginActivity with its own type string and then
			// closes this screen.
			intent.putExtra("type", "4");
			startActivity(intent);

			finish();
		}
		else if (renrenImage.getId() == view.getId()) { //人人帐户登录
			Intent intent = new Intent(LoginActivity.this,
					TwoThirdLoginActivity.class);
			
			intent.putExtra("type", "3");
			startActivity(intent);


			finish();
		}
		else if (baiduImage.getId() == view.getId()) { //百度帐户登录
			Intent intent = new Intent(LoginActivity.this,
					TwoThirdLoginActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			finish();
		}
		// Kept outside the else-if chain and gated on the guest setting, because guestLoginBtn is
		// assigned only in the guest layout branch of onCreate and is null otherwise.
		if(TwoUserManager.getOPENGUEST()){
			if(guestLoginBtn.getId() == view.getId()){
				TwoPlatform twoPlatform = TwoPlatform.getInstance();
				twoPlatform.TwoGeustLogin(LoginActivity.this, twoPlatform.getListener());
			}
		}
	}

	/***
	 * 创建登录组件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guest setting picks one of two layouts; only the guest layout has the guest button.
		if(!TwoUserManager.getOPENGUEST()){
			FWOLog.w("--TWOSDK--LoginActivity.onCreate", "setContentView two_activity_login");
			setContentView(TwoResourcesUtil.getLayoutId(this,"two_activity_login"));
		}else{
			FWOLog.w("--TWOSDK--LoginActivity.onCreate", "setContentView two_activity_login_guest");
			setContentView(TwoResourcesUtil.getLayoutId(this,"two_activity_login_guest"));
			guestLoginBtn = (Button)findViewById(TwoResourcesUtil.getViewID(this,"twogame_guest_login"));
			guestLoginBtn.setOnClickListener(this);
			// The guest button stays visible only on first boot and is removed from the layout on
			// later starts.
			if(GeneraryUsing.isFirstBoot(this)){
				//true 为第一次启动
				//不做处理
			}else {	
				guestLoginBtn.setVisibility(View.GONE);
			}
		}

		// Must run before the views below are looked up; it only copies the shared LoginService
		// callback.
		callBack = LoginService.callBack; //初始化调取 TwoHttpResultCallBack.java檔案類別

		sdkVersionText = (TextView) findViewById(TwoResourcesUtil
				.getViewID(this,"two_sdk_version")); //Sdk版本信息
		sdkVersionText.setText(TwoPlatform.getSDKVersion());
		
		loginBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,"login_login")); //登入按钮
		loginBtn.setOnClickListener(this);
		registerBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,"login_register")); //註冊按鈕
		registerBtn.setOnClickListener(this);
		
		findPwdBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,"login_findPwd")); //找回密碼按鈕
		findPwdBtn.setOnClickListener(this);
		
		allUsersBtn = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,"login_down_arrow")); //下方箭頭圖示
		allUsersBtn.setOnClickListener(this);
		
		usernameText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,"login_username")); //顯示使用者帳號欄位
		passwordText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,"login_password")); //顯示使用者密碼欄位
		
		autoCheckBox = (CheckBox) findViewById(TwoResourcesUtil.getViewID(this,"login_autologin")); //自動登入鍵
		// The checkbox saves its state at once, so auto-login is kept even if the user never logs
		// in.
		autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 保存是否自动登录选项
				GeneraryUsing.setIsAutoLogin(LoginActivity.this,isChecked);
			}
		});
		
		login_facebook = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,"login_facebook")); //facebook登入按鈕圖示
		login_facebook.setOnClickListener(this);
		// The Facebook entry is always hidden, so its click branch is never reached from the UI.
		login_facebook.setVisibility(View.GONE);
		
		qqImage = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,"login_qq")); //qq登入按鈕圖示
		qqImage.setOnClickListener(this);
		
		renrenImage = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,"login_renren")); //人人登入按鈕圖示
		renrenImage.setOnClickListener(this);
		
		baiduImage = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,"login_baidu")); //百度登入按鈕圖示
		baiduImage.setOnClickListener(this);
		
		qregisterBtn = (Button) findViewById(TwoResourcesUtil
				.getViewID(LoginActivity.this, "login_qregister"));
		qregisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a network, it shows a progress dialog that cannot be cancelled and posts
				// the session ids; without one, it offers retry or the system settings.
				if (GeneraryUsing.isNetworkAvailable(getApplication())) {
					quickRegisterDialog = TwoProgressDialog.createDialog(LoginActivity.this, "two_payment_progress_dialog");
					quickRegisterDialog.setCanceledOnTouchOutside(false);
					quickRegisterDialog.setCancelable(false);
					quickRegisterDialog.setMessage("正在注册...");
					quickRegisterDialog.show();
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					// The quick-register request carries only the two platform session ids.
					params.put("sessionId", TwoPlatform.two_sessionid);
					params.put("sessionv", TwoPlatform.v_sessionid);
					Log.i("--LoginActivity fastlogin--", "快速登录sessionid="+ TwoPlatform.two_sessionid);
					client.post(TwoGameApi.qRegisterUrl, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(Throwable error) {
									FWOLog.e("--TWOSDK--LoginActivity.onCreate", "qRegister.onClick onFailure error: " + error);
									Toast.makeText(LoginActivity.this, "注册失败",	Toast.LENGTH_SHORT).show();
									quickRegisterDialog.dismiss();
								}

								@Override
								public void onSuccess(String json) {
									FWOLog.i("--TWOSDK--LoginActivity.onCreate", "qRegister.onClick onSuccess");
									try {
										JSONObject jsonobj = new JSONObject(json);
										quickRegisterDialog.dismiss();
										// A state of "1" means success; the message object
										// supplies email and password, which are put into the
										// fields before the dialog shows them.
										if ("1".equals(jsonobj.getString("state"))) {
											JSONObject msg = jsonobj.getJSONObject("message");
											usernameText.setText(msg.getString("email"));
											passwordText.setText(msg.getString("password"));
											new AlertDialog.Builder(
													LoginActivity.this)
													.setTitle("請記錄您的賬號信息")
													.setMessage(
															"賬號:"
																	+ msg.getString("email")
																	+ "\n\n密碼:"
																	+ msg.getString("password"))
													.setPositiveButton("確認",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Confirming clicks the login button, which goes
																	// through network and field checks in onClick and
																	// then loginAction.
																	loginBtn.performClick();
																	dialog.dismiss();
																}
															}).show();
										} else {
											new AlertDialog.Builder(LoginActivity.this)
													.setMessage("\n   快速注冊失敗 !\n")
													.setPositiveButton("重試",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Retry clicks the quick-register button again,
																	// which repeats the network check and the request.
																	qregisterBtn.performClick();
																	dialog.dismiss();
																}
															})
													.setNegativeButton("取消",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										quickRegisterDialog.dismiss();
										Toast.makeText(LoginActivity.this, "注册失败",	Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					// Closes any base-class progress dialog before showing the connection failure
					// dialog.
					hiddenDialog();
					new AlertDialog.Builder(LoginActivity.this)
							.setMessage("\n   網絡連接失敗 !\n")
							.setPositiveButton("重新連接",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											qregisterBtn.performClick();
											dialog.dismiss();
										}
									})
							.setNegativeButton("設置網絡",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Opening system settings also finishes this screen.
											Intent intent = new Intent(Settings.ACTION_SETTINGS);
											startActivity(intent);
											finish();
											dialog.dismiss();
										}
									}).show();
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never reaches super.onKeyDown, so the default back handling does not start from
			// this key and the screen stays open.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();



		// 在监听用户名编辑框内容时判断用户名是否为空
		usernameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Clearing the account with the editor action also clears the password, so a stale
				// password is not kept for a new name.
				if (v.getEditableText().length() == 0) {
					passwordText.setText("");
					return true;
				} else {
					return false;
				}
			}
		});
			// The last login user is preferred; when it is null or empty, the cached LastLoginName
			// is used instead, and the password is then looked up for whichever name was chosen.
			String userName = GeneraryUsing.getLastLoginUser(this);
			if(userName == null || "".equals(userName)){
				userName = GeneraryUsing.getCacheDataByKey(this, "LastLoginName");
			}
			String userPwd = GeneraryUsing.getPasswordByUsername(this, userName);
			FWOLog.i("--TWOSDK--LoginActivity.onResume", "lastUserName: " + userName);
			usernameText.setText(userName);
			passwordText.setText(userPwd); //读取缓存自动填写用户名和密码
			// If the stored value differs from the box, the listener from onCreate fires and saves
			// the same value back.
			autoCheckBox.setChecked(GeneraryUsing.getIsAutoLogin(this));
		
		///////获取所有使用者帳號
		Set<String> loginUserSets = GeneraryUsing.getAllLoginUser(this);
		// With one saved account or none, there is nothing to choose, so the arrow is hidden and
		// allUsers is left as it was.
		if(loginUserSets != null && loginUserSets.size() > 1){
			allUsers = new String[loginUserSets.size()];
			int index =0;
			// The array order follows the set's iteration order, which is also the order shown in
			// the chooser.
			for(Iterator iter= loginUserSets.iterator(); iter.hasNext(); ){
				String username = (String) iter.next();
				allUsers[index] = username;
				index++;
				
			}
			allUsersBtn.setVisibility(View.VISIBLE);
		}else{
			allUsersBtn.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	/***
	 * 點擊窗口外部時攔截按下事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// A press outside the window plus slop is consumed, so the default touch handling, which
		// can finish the activity on an outside touch, never sees it.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(LoginActivity.this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

}
