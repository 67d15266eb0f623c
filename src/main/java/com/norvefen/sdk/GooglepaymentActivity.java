/*
 * Runs one Google Play in-app purchase of GOOGLE_SKU for the amount passed in the money extra.
 * init starts IabHelper setup, and on success queries the inventory so an owned but unconsumed
 * item can be consumed first. but_ok posts message 1 to iapHandler, which launches the purchase
 * flow, and the result returns through onActivityResult into mHelper. A finished purchase is
 * posted with its JSON and signature to the payment server, and only state 1 leads to
 * consumeAsync. A successful consumption reports to the TwoPlatform listener and finishes. The
 * callbacks test mHelper for null because onDestroy disposes and clears it.
 */
package com.norvefen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvefen.sdk.google.IabHelper;
import com.norvefen.sdk.google.IabResult;
import com.norvefen.sdk.google.Inventory;
import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.SimpleCrypto;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoGameDailog;
import com.norvefen.sdk.widget.TwoGamePaymentView;
import com.norvefen.sdk.widget.TwoProgressDialog;

import org.json.JSONObject;

public class GooglepaymentActivity extends TowBaseActivity {

	/**
	 * Read from the money extra in init, then shown on screen, sent as amount and used as the
	 * first piece of the hash string.
	 */
	private String money = "";
	private String originalJson = "";
	private String signature = "";
	/**
	 * Fixed to TwoGameApi.ORDERID when the activity object is created, then handed to
	 * launchPurchaseFlow as the developer payload.
	 */
	private String payload = TwoGameApi.ORDERID;
	/**
	 * One dialog per phase (verify, consume, query); each is created fresh when its phase starts
	 * and dismissed by that phase's callbacks.
	 */
	private TwoProgressDialog verifyDialog = null;
	private TwoProgressDialog consumeDialog = null;
	private TwoProgressDialog queryDialog = null;
	/**
	 * Static, so it outlives the activity. It is set only after a successful purchase and passed
	 * to googlepaymentResult once consumption succeeds. The inventory restore path consumes
	 * without updating it.
	 */
	private static Purchase verifiedPurchase = null;
	/**
	 * Public and static; the value held when the purchase launches is the SKU that is bought,
	 * looked up in the inventory and matched after consumption.
	 */
	public static String GOOGLE_SKU = "";
	int mTank;
	private Button but_close;
	private TextView txt_money;
	private EditText txt_expatiation;
	private Button but_ok, but_error, but_google;
	private Button expatiation;
	/**
	 * Becomes true only in the setup callback, after a successful result while mHelper is still
	 * set. but_ok and iapHandler both refuse to buy while it is false.
	 */
	private boolean iap_is_ok = false;
	static final String TAG = "TrivialDrive";
	// The helper object
	IabHelper mHelper;
	static final int RC_REQUEST = 10001; // Event Google payment

	/**
	 * Must run after setContentView, because every view is looked up here. Setup finishes
	 * asynchronously, so until its callback succeeds, but_ok shows the failure dialog.
	 */
	private void init() {
		expatiation = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"text_expatiation"));
		txt_money = (TextView) findViewById(TwoResourcesUtil.getViewID(this,
				"txt_money"));
		txt_expatiation = (EditText) findViewById(TwoResourcesUtil.getViewID(
				this, "txt_expatiation"));
		txt_expatiation.setText("商品詳情以官方爲准...");
		but_ok = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"but_ok"));
		but_error = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"but_error"));
		but_google = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"but_google"));
		but_close = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"but_close"));
		money = getIntent().getStringExtra("money");
		txt_money.setText("將要儲值" + money + "美金");

		String base64EncodedPublicKey = TwoGamePaymentView.GOOGLE_KEY;
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");

		// 開始啟動完成監聽
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				// A setup failure shows nothing here; iap_is_ok stays false, so the next press of
				// but_ok shows the failure dialog.
				if (!result.isSuccess()) {
					// 有着問題，則停止服務
					Log.d("Problem setting up in-app billing: ", "" + result);
					return;
				}

				// 有監聽的狀況下，則物品列表去呈現
				if (mHelper == null)
					return;
				iap_is_ok = true;
				Log.d(TAG, "Setup successful. Querying inventory.");

				if (iap_is_ok) {
					queryDialog = TwoProgressDialog.createDialog(
							GooglepaymentActivity.this,
							"two_payment_progress_dialog");
					// The query dialog can't be cancelled, so the screen stays blocked until
					// mGotInventoryListener dismisses it on each of its outcomes.
					queryDialog.setCanceledOnTouchOutside(false);
					queryDialog.setCancelable(false);
					queryDialog.setMessage("正在查詢商品,請稍後...");
					queryDialog.show();
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} else {
					GeneraryUsing
							.createTwoGameDialog(
									GooglepaymentActivity.this,
									"Google Play初始化失敗,當前無法進行支付，請確定您所在地區支持Google Play支付或重啓遊戲再試！",
									false, null);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void listener() {
		but_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing goes through onBackPressed, so the user is asked to confirm first.
				onBackPressed();
			}
		});

		but_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GooglepaymentActivity.this,
						GoogleplayWebActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the opened page out of the back stack once the
				// user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		but_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GooglepaymentActivity.this,
						CustomerCareActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("结果++++(" + requestCode + "," + resultCode + ","
				+ data);
		// mHelper sees the result first; only results it does not handle fall through to the base
		// class.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult結果已被IABUtil處理.");
		}
	}

	// 監聽物品的購買是否真實
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Called by mHelper when the purchase flow ends. The verify dialog is shown before the
		// result is checked and is dismissed again on failure.
		public void onIabPurchaseFinished(IabResult result,
				final Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// 進度條開始提示訊息
			verifyDialog = TwoProgressDialog.createDialog(
					GooglepaymentActivity.this,
					"two_payment_progress_dialog");
			verifyDialog.setCanceledOnTouchOutside(false);
			verifyDialog.setCancelable(false);
			verifyDialog.setMessage("正在驗證中,請稍後...");
			verifyDialog.show();
			if (result.isFailure()) {
				Log.d("Error purchasing: ", "" + result);
				verifyDialog.dismiss();
				return;
			} else if (mHelper == null)
				return;
			Log.d(TAG, "Purchase successful.");
			originalJson = purchase.getOriginalJson();
			signature = purchase.getSignature();
			// Stored so that googlepaymentResult can report this purchase after consumption.
			verifiedPurchase = purchase;
			AsyncHttpClient client = new AsyncHttpClient();
			TwoUser user = LoginService.getUser();
			RequestParams params = new RequestParams();
			params.put("amount", money);
			params.put("email", user.uid);
			params.put("payment_method", "googleplay");
			params.put("outer_order_id", TwoGameApi.ORDERID);
			params.put("platform_type", "mobile");
			params.put("notify_url", "");
			params.put("return_url", TwoGameApi.RETURN_URL);
			params.put("allow_new_account", "0");
			params.put("gameid", TwoUserManager.GAME_ID);
			params.put("sessionId", TwoPlatform.two_sessionid);
			// The hash is the MD5 of these values joined without separators in this fixed order,
			// ending with TwoMobileStatus.soapUser, which is not sent as a parameter. For example,
			// money 4.99 and uid u1 give an input that starts 4.99u1googleplay followed by the
			// order ID. Changing a sent value or the order here changes the hash.
			String paramStr = money + user.uid + "googleplay" + TwoGameApi.ORDERID
					+ "mobile" + TwoGameApi.RETURN_URL + "0"
					+ TwoUserManager.GAME_ID + 	TwoMobileStatus.soapUser;
			String md5Str = SimpleCrypto.toMd5(paramStr);
			params.put("hash", md5Str);
			params.put("version", "sdk_v1.0");
			params.put("originalJson", originalJson);
			params.put("signature", signature);
			// Nothing is consumed until this request answers with state 1. A network failure, any
			// other state or unparsable JSON all end in the same failure dialog.
			client.post(null, "https://www.sdkvendor.example/onlinepay/payment/pay/", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error) {
							verifyDialog.dismiss();
							GeneraryUsing.createTwoGameDialog(
									GooglepaymentActivity.this,
									"提示:Google Play 驗證失敗", false, null);
						}

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							Log.i("twotwo-sdk", "login => " + response);
							try {
								JSONObject obj = new JSONObject(response);
								// getString throws when state is missing; the catch below then
								// shows the failure dialog.
								String state = obj.getString("state");
								if ("1".equals(state)) {
									Log.i("twotwo-sdk", "google play => "
											+ obj.getString("response"));
									if (purchase.getSku() != null) {
										verifyDialog.dismiss();
										// 進度條開始提示訊息
										consumeDialog = TwoProgressDialog
												.createDialog(
														GooglepaymentActivity.this,
														"two_payment_progress_dialog");
										consumeDialog.setCanceledOnTouchOutside(false);
										consumeDialog.setCancelable(false);
										consumeDialog.setMessage("正在處理,請稍後...");
										consumeDialog.show();
										// Consuming removes the item from the account so it can be
										// bought again; the outcome arrives in
										// mConsumeFinishedListener.
										mHelper.consumeAsync(purchase,
												mConsumeFinishedListener);
									}
								} else {
									verifyDialog.dismiss();
									GeneraryUsing.createTwoGameDialog(
											GooglepaymentActivity.this,
											"提示:Google Play 驗證失敗", false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
								verifyDialog.dismiss();
								GeneraryUsing.createTwoGameDialog(
										GooglepaymentActivity.this,
										"提示:Google Play 驗證失敗", false, null);
							}
						}
					});
		}
	};

	// 商品消耗完成後，通知支付結果並關閉頁面
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Shared by a new purchase and by the inventory restore path. On success with a SKU equal
		// to GOOGLE_SKU, it sets the result, reports SUCCESSPAYMENT with verifiedPurchase and
		// finishes. A failed consumption only dismisses the dialog and shows a toast.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			Log.d(TAG, "购买. Purchase: >>>" + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// 如果消耗成功，这可以像遊戲中可以获取物品
			if (result.isSuccess()) {
				if (purchase.getSku().equals(GOOGLE_SKU)) {
					consumeDialog.dismiss();
					Log.d("支付成功", "成功购买");
					GeneraryUsing.showToast(GooglepaymentActivity.this, "處理完成");
					Intent intent = new Intent(GooglepaymentActivity.this,
							ChargeCenterActivity.class);
					// REQUESTCODEGOOGLE is passed as the result code, so the caller receives it in
					// resultCode.
					setResult(ChargeCenterActivity.REQUESTCODEGOOGLE, intent);
					TwoPlatform.getInstance().getListener()
							.googlepaymentResult(TwoResultCode.SUCCESSPAYMENT, "支付成功", verifiedPurchase);
					finish();
				}
			} else {
				consumeDialog.dismiss();
				GeneraryUsing.showToast(GooglepaymentActivity.this, "處理异常");
				Log.d("Error while consuming: ", "" + result);
			}
		}
	};

	// 查詢未消耗的商品
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs once after setup. A non-null purchase for GOOGLE_SKU means the account still owns
		// an unconsumed one; the user is told, and on confirming it is consumed through
		// mConsumeFinishedListener.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d(TAG, "Query inventory finished.");

			// 是否查询是否失败
			if (result.isFailure()) {
				// A failed query only closes the dialog; purchasing still works, because iap_is_ok
				// is already true.
				queryDialog.dismiss();
				Log.d("Failed to query inventory: ", "" + result);
				return;
			} else {
				Log.d(TAG, "Query inventory was successful.");
				// 这里的查询是指，是否有查询到，消耗物品
				final Purchase mPurchase = inv.getPurchase(GOOGLE_SKU);

				if (mPurchase != null && verifyDeveloperPayload(mPurchase)) {
					queryDialog.dismiss();
					Log.d("查询成功", "查询到有商品需要恢复");
					GeneraryUsing
							.createTwoGameDialog(
									GooglepaymentActivity.this,
									"查询到有商品異常",
									false,
									new TwoGameDailog.TwoGameDialogListener() {
										@Override
										public void onclick() {
											// 進度條開始提示訊息
											consumeDialog = TwoProgressDialog
													.createDialog(
															GooglepaymentActivity.this,
															"two_payment_progress_dialog");
											consumeDialog.setCanceledOnTouchOutside(false);
											consumeDialog.setCancelable(false);
											consumeDialog.setMessage("正在處理,請稍後...");
											consumeDialog.show();
											mHelper.consumeAsync(mPurchase,
													mConsumeFinishedListener);
										}
									});
				} else {
					queryDialog.dismiss();
					Log.d("查询成功", "没有商品需要恢复");
				}
			}
		}
	};

	// payload未做校驗，始終返回true
	boolean verifyDeveloperPayload(Purchase p) {
		@SuppressWarnings("unused")
		String payload = p.getDeveloperPayload();

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must exist before init looks up views, and init must assign
		// but_ok before its listener is attached below.
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(GooglepaymentActivity.this,
				"twogame_payment_google"));
		init();
		listener();
		but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iap_is_ok) {
					// The press goes through iapHandler message 1, which checks iap_is_ok again
					// before launching the flow.
					iapHandler.sendEmptyMessage(1);
				} else {
					GeneraryUsing
							.createTwoGameDialog(
									GooglepaymentActivity.this,
									"Google Play初始化失敗,當前無法進行支付，請確定您所在地區支持Google Play支付或重啓遊戲再試！",
									false, null);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with a confirm dialog; the activity finishes only
		// when the user confirms.
		GeneraryUsing.createTwoGameDialog(GooglepaymentActivity.this,
				"是否退出Google play支付平台", true,
				new TwoGameDailog.TwoGameDialogListener() {
					@Override
					public void onclick() {
						finish();
					}
				});
	}

	Handler iapHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			// Only message 1 is handled; other values do nothing.
			switch (message.what) {
			case 1:
				if (iap_is_ok) {
					mHelper.launchPurchaseFlow(GooglepaymentActivity.this,
							GOOGLE_SKU, RC_REQUEST,
							mPurchaseFinishedListener, payload);
				} else {
					GeneraryUsing
							.createTwoGameDialog(
									GooglepaymentActivity.this,
									"Google Play初始化失敗,當前無法進行支付，請確定您所在地區支持Google Play支付或重啓遊戲再試！",
									false, null);
				}
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning false for the back key without calling super skips the base handling for it;
		// all other keys go to super.
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("IAProxy", "onDestroy=======");
		// Disposing and nulling mHelper here is what lets the null checks in the billing callbacks
		// stop once the screen is gone.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
