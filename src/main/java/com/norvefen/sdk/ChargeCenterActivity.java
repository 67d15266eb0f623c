/*
 * Runs a payment screen that turns the amount string from the launching intent into a per-channel
 * figure, then either submits an order through TwoGameApi or hands off to a Google Play or web
 * payment screen. Radio selection and popup results write shared fields (qudaoID, paymentWhat,
 * amount, currency and card fields), and iapHandler reads those fields when a message numbered by
 * paymentWhat arrives. Popup screens return through onActivityResult, which either stores card
 * data or applies a currency and then messages iapHandler at once. Web and Google Play screens
 * also return there, and their return closes this screen, calling leavePlatform first when
 * isLeavePlatform is set.
 */
package com.norvefen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoGameDailog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment centre screen. The user picks a channel in mRadioGroup and sees the converted amount.
 * Commit then sends paymentWhat to iapHandler: 0 is Google Play, 1 a web payment, 2 a MyCard card, 3
 * GASH and 4 MOL. Picking a channel only sets fields; nothing is sent until commit or a popup
 * result.
 */
public class ChargeCenterActivity extends TowBaseActivity implements View.OnClickListener {
	static String TAG = "ChargeCenterActivity";
	/**
	 * Amount string taken from the intent. Every conversion parses it with Double.parseDouble and
	 * rounds it to a whole number, so the default "1" gives a base of 1.
	 */
	private String money = "1";
	private String gameName = "";
	private String unit = "";
	private String uid = "";
	/**
	 * Channel key sent with the order. iapHandler case 3 overwrites any value containing "gash"
	 * with "gash" before sending.
	 */
	private String qudaoID = "";
	/**
	 * Currency code for the "mol_new" channel, written by mol and mol_wallet and copied into the
	 * CUID key of customParameter in iapHandler case 4.
	 */
	private String bizhong = "";
	/**
	 * Picks which JSON shape iapHandler case 4 builds: "dkcz" fills the dkcz key and "qbcz" fills
	 * the qbcz key.
	 */
	private String czfs = "";
	private String qbcz = "";
	private String dkcz = "";
	private TextView gameuid;
	private TextView gameunit;
	private TextView gamemoney;
	private TextView gamemoney_;
	private TextView gamename;
	private TextView gMoney;
	private TextView qudaotxt;
	private TextView gUnit;
	private TextView gamebit;
	private TextView gamebitunit;
 	private TextView fuhao;
 	private Button closeBtn;
 	private EditText cardIdEdit;
 	private EditText cardPwdEdit;
 	private Button commitBtn;
 	private Button errorBtn;
 	private LinearLayout gMoneyView;
	private LinearLayout gtopView;
	private LinearLayout gtopView_;
	private LinearLayout mycardview;
	/**
	 * Starts as the intent's "customParameter" extra. iapHandler cases 3 and 4 can replace it with
	 * JSON built from channel fields before sending, and then the caller's value is not what gets
	 * sent.
	 */
	private String customParameter = "";
	private RadioGroup mRadioGroup;
	private RadioGroup molRadioGroup;
	private RadioGroup molwalletRadioGroup;
	private RadioButton mycard_payment;
	private RadioButton mycard_ingame;
	private RadioButton fun_point;
	private RadioButton banktransfer;
	private RadioButton googlePlay;
	private RadioButton mol;
	private RadioButton mol_wallet;
	private RadioButton molingame_myr;
	private RadioButton molingame_sgd;
	private RadioButton molingame_thb;
	private RadioButton molwallet_myr;
	private RadioButton molwallet_sgd;
	private RadioGroup xRadioGroup;
	private RadioGroup hRadioGroup;
	private RadioButton gashingame_hkd;
	private RadioButton gashingame_myr;
	private RadioButton gashingame_twd;
	/**
	 * Display switches read by onResume: 1 shows the matching radio button and any other value
	 * hides it. Because they are static, a value set anywhere in the process applies to each
	 * instance on its next resume.
	 */
	public static int MCD = 0;//各渠道的显示参数
	public static int MCDCARD = 0;
	public static int FUN = 0;
	public static int PALPAY = 0;
	public static int MOL = 0;
	public static int MOL_WALLET = 0;
	public static int GOOGLEPLAY = 0;
	public static int GASH_W = 0;
	public static int GASH_I = 0;
	public static int GASH_B = 0;
	/**
	 * When true, each path that closes this screen first calls leavePlatform on the platform
	 * listener.
	 */
	private boolean isLeavePlatform;// 是否离开平台
	/**
	 * Holds the last server "response" value; the success dialog's click listener reads it later,
	 * after the request callback has returned.
	 */
	private String content = null;
	private String paymentResponse = null;
 	/**
 	 * Extra payload from a case 3 success, forwarded to the web screen when non-empty. Inside
 	 * onActivityResult, the Intent parameter named data hides this field.
 	 */
 	private String data= null;
 	/**
 	 * Message number sent to iapHandler. It starts at 1, so a commit before any channel is chosen
 	 * runs case 1 with an empty qudaoID and amount 0.
 	 */
 	private int paymentWhat=1;
 	/**
 	 * Converted figure sent with the order. Being a double, it prints with a decimal part, so a
 	 * base of 10 times 30 shows as "300.0".
 	 */
 	private double amount=0;
 	private int molintmoney=1;
 	/**
 	 * Filled only by a 201 popup result. iapHandler case 2 refuses to send while this or cardPwd
 	 * is empty.
 	 */
 	private String cardId = "";
 	private String cardPwd = "";
 	private TwoProgressDialog progressDialog;
 	/***
 	 * google play充值返回码
 	 */
	public static final int REQUESTCODEGOOGLE = 300;
 	/***
 	 * 充值请求Code，充值完成，finish自己
 	 */
	public static final int REQUESTCODE = 200;
	/***充值支付msg*/
	public static final String PAYMENT_MSG = "提示:請確認是否退出支付中心";
	/**
	 * Each channel branch rewrites qudaoID, paymentWhat and amount. The popup branches (MyCard
	 * card, MOL, MOL wallet) finish their setup only when the popup returns in onActivityResult.
	 */
	private void initListener() {
		// Registered from onCreate after every view field is found, because each branch writes to
		// those views.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				// Reveals the summary block that onCreate hid, on any selection including the
				// popup channels.
				gMoneyView.setVisibility(View.VISIBLE);
				if (checkedId ==TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao1")) {//mycard payment
					qudaoID = "mycard_payment";
					paymentWhat=1;
					gtopView.setVisibility(View.VISIBLE);
					gtopView_.setVisibility(View.GONE);
					// DecimalFormat("#") rounds to a whole number with half-even rounding before
					// parseInt, so "2.5" becomes 2 and "3.5" becomes 4. A base of 10 then gives an
					// amount of 300.
					DecimalFormat df = new DecimalFormat("#");	
					amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 30;
					gamebit.setText(amount + "");
					gamebitunit.setText("MyCard點");
					fuhao.setVisibility(View.VISIBLE);
					qudaotxt.setText("確認無誤後到 MyCard會員轉點 去付款");
                    								 
				} else if (checkedId ==TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao2")) {//mycard ingame
					// A 201 result from this popup carries "name" and "pass" and sends paymentWhat.
					// By then paymentWhat is 2, since the lines below run before any result arrives.
					Intent intent = new Intent(ChargeCenterActivity.this,PopumycardActivity.class);
					startActivityForResult(intent, 101);
					qudaoID = "mycard_ingame";
					paymentWhat=2;
					gtopView.setVisibility(View.GONE);
					gtopView_.setVisibility(View.GONE);
					DecimalFormat df = new DecimalFormat("#");	
					amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 30;
					gamebit.setText(amount + "");
					gamebitunit.setText("MyCard點");
					fuhao.setVisibility(View.VISIBLE);
					qudaotxt.setText("確認無誤後到 MyCard實體卡 去付款");
				} else if (checkedId ==TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao3")) {//fun point
					qudaoID = "fun_point";
					paymentWhat=1;
					gtopView.setVisibility(View.VISIBLE);
					gtopView_.setVisibility(View.GONE);
					DecimalFormat df = new DecimalFormat("#");	
					// Same rounding as above with a factor of 300, so a base of 2 gives 600.0.
					amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 300;
					gamebit.setText(amount + "");
				    gamebitunit.setText("Fun點");
					fuhao.setVisibility(View.VISIBLE);
					qudaotxt.setText("確認無誤後到 Fun點轉儲 去付款");
				} else if (checkedId ==TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao4")) {//banktransfer
					qudaoID = "banktransfer";
					paymentWhat=1;
					gtopView.setVisibility(View.VISIBLE);
					gtopView_.setVisibility(View.GONE);
					DecimalFormat df = new DecimalFormat("#");	
					// No factor here: amount is the rounded base itself, and the converted-figure
					// line is cleared.
					amount = Integer.parseInt(df.format(Double.parseDouble(money)));
					gamebit.setText("");
				    gamebitunit.setText("");
					fuhao.setVisibility(View.GONE);
					qudaotxt.setText("確認無誤後到 PayPal線上支付 去付款");
				} else if(checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao5")){//googlePlay
				    	// Sets the product id for the Google Play screen from the intent's "unit"
				    	// extra. It is a static field, so the value is in place before iapHandler
				    	// case 0 starts that screen.
				    	GooglepaymentActivity.GOOGLE_SKU = unit;
				    	Log.e("----google   pay----", "商品id=" + unit);
				    	qudaoID = "google線上支付";
						// paymentWhat 0 makes commit open the Google Play screen instead of
						// sending an order through TwoGameApi.
						paymentWhat = 0;
				  	    gtopView.setVisibility(View.VISIBLE);
				  	    gtopView_.setVisibility(View.GONE);
						DecimalFormat df = new DecimalFormat("#");	
						amount = Integer.parseInt(df.format(Double.parseDouble(money)));
						gamebit.setText("");
					    gamebitunit.setText("");
						fuhao.setVisibility(View.GONE);
						qudaotxt.setText("確認無誤後到 google play線上支付 去付款");
                 }else if(checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao6")){//mol
                	 // This branch leaves qudaoID, paymentWhat and amount as they were. mol,
                	 // mol_wallet or GASH set them when the popup returns 202.
                	 Intent intent = new Intent();
                	 intent.setClass(ChargeCenterActivity.this, PopuActivity.class);
                	 // The "Recharge" extra tells the popup which mode it serves: 1 here and 2 in
                	 // the next branch. Both use request code 102, which onActivityResult handles
                	 // together with 101.
                	 intent.putExtra("Recharge", 1);
                	 startActivityForResult(intent, 102);
 					 qudaotxt.setText("確認無誤後到 MOL實體卡 去付款");
                 }else if(checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao7")){//mol wallet
                	 Intent intent = new Intent();
                     intent.setClass(ChargeCenterActivity.this, PopuActivity.class);
                     intent.putExtra("Recharge", 2);
                  	 startActivityForResult(intent, 102);
                     fuhao.setVisibility(View.VISIBLE);
                	 qudaotxt.setText("確認無誤後到 MOL錢包儲值 去付款");
				}
			}
		});        
	    }
	    /**
	     * Called from onActivityResult when a 202 result carries a currency code and "in" is 3.
	     * The code is trimmed, and only TWD, HKD and MYR set anything, so any other code leaves
	     * all fields as they were. Each qudaoID set here ends in the code after a 12-character
	     * prefix, which iapHandler case 3 removes with substring(12).
	     */
	    public void GASH(String biz){
			if("TWD".equals(biz.trim())){
				qudaoID = "gash_ingame_TWD";
				paymentWhat=3;
				gtopView.setVisibility(View.VISIBLE);
				DecimalFormat df = new DecimalFormat("#");
				amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 30;
				gamebit.setText(amount + "");
			    gamebitunit.setText("TWD(新臺幣)");
				fuhao.setVisibility(View.VISIBLE);
				qudaotxt.setText("確認無誤後到 GASH儲值卡 去付款");
			}else if("HKD".equals(biz.trim())){
				qudaoID = "gash_ingame_HKD";
				paymentWhat=3;
				gtopView.setVisibility(View.VISIBLE);
				DecimalFormat df = new DecimalFormat("#");
				// Rounds the product to two decimals: a base of 10 gives 10 × 8.1 = 81.0, and
				// Math.round(8100.0) / 100.0 keeps 81.0.
				amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 8.1 * 100) / 100.0;
				gamebit.setText(amount + "");
			    gamebitunit.setText("HKD(港幣");
				fuhao.setVisibility(View.VISIBLE);
				qudaotxt.setText("確認無誤後到 GASH儲值卡 去付款");
			}else if("MYR".equals(biz.trim())){
				qudaoID = "gash_ingame_MYR";
				paymentWhat=3;
				gtopView.setVisibility(View.VISIBLE);
				DecimalFormat df = new DecimalFormat("#");
				// For a base of 7, 7 × 3.3 is just under 23.1 in double arithmetic. Times 100 it
				// rounds to 2310, so amount is 23.1.
				amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 3.3 * 100) / 100.0;
				gamebit.setText(amount + "");
			    gamebitunit.setText("MYR(林吉特)");
				fuhao.setVisibility(View.VISIBLE);
				qudaotxt.setText("確認無誤後到 GASH儲值卡 去付款");
			}
	    }
/**
 * Handles a 202 result whose price is digits only. Amount becomes that price rounded, not a
 * product of money, and it shows in gamemoney_ on the second summary row. It sets paymentWhat to 3
 * but leaves qudaoID as it was, so the commit that follows builds case 3's parameters from the
 * channel key set last.
 */
public void gash(String gsj) {
	paymentWhat=3;
	gtopView.setVisibility(View.GONE);
	gtopView_.setVisibility(View.VISIBLE);
	DecimalFormat df = new DecimalFormat("#");
	amount = Integer.parseInt(df.format(Double.parseDouble(gsj)));
	gamemoney_.setText(amount + "");
	fuhao.setVisibility(View.VISIBLE);
	qudaotxt.setText("確認無誤後到 GASH線上儲值 去付款");
	}
/**
 * Called for a 202 result with "in" 1. Each recognised code sets qudaoID to "mol_new", stores the
 * currency, sets czfs to "dkcz" and paymentWhat to 4, which iapHandler case 4 turns into
 * customParameter. Any other code changes nothing.
 */
public void mol(String biz){
	if("MYR".equals(biz.trim())){
		qudaoID = "mol_new";
		bizhong = "MYR";
		czfs = "dkcz";
		dkcz = "1";
		paymentWhat=4;
		// Hides the converted-figure row. Amount is computed here but not written to gamebit.
		gtopView.setVisibility(View.GONE);
		DecimalFormat df = new DecimalFormat("#");
		amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 3.3 * 100) / 100.0;
		fuhao.setVisibility(View.VISIBLE);
		qudaotxt.setText("確認無誤後到 MOL實體卡 去付款");
	}else if("SGD".equals(biz.trim())){
		qudaoID = "mol_new";
		bizhong = "SGD";
		czfs = "dkcz";
		dkcz = "1";
		paymentWhat=4;
		gtopView.setVisibility(View.GONE);
		DecimalFormat df = new DecimalFormat("#");
		// A base of 10 gives 10 × 1.3 × 100, which rounds to 1300, so amount is 13.0.
		amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 1.3 * 100) / 100.0;
		fuhao.setVisibility(View.VISIBLE);
		qudaotxt.setText("確認無誤後到 MOL實體卡 去付款");
	}else if("THB".equals(biz.trim())){
		qudaoID = "mol_new";
		bizhong = "THB";
		czfs = "dkcz";
		dkcz = "1";
		paymentWhat=4;
		gtopView.setVisibility(View.GONE);
		DecimalFormat df = new DecimalFormat("#");
		// THB uses a whole factor of 300 with no two-decimal rounding, so a base of 2 gives 600.0.
		amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 300;
		fuhao.setVisibility(View.VISIBLE);
		qudaotxt.setText("確認無誤後到 MOL實體卡 去付款");
	}
}
/**
 * Called for a 202 result with "in" 2. It follows mol but sets czfs to "qbcz" and shows the
 * figure, and it recognises only MYR and SGD.
 */
public void mol_wallet(String biz){
	if("MYR".equals(biz.trim())){
		qudaoID = "mol_new";
		bizhong = "MYR";
		czfs = "qbcz";
		qbcz = "1";
		paymentWhat=4;
		gtopView.setVisibility(View.VISIBLE);
		DecimalFormat df = new DecimalFormat("#");
		amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 3.3 * 100) / 100.0;
		gamebit.setText(amount + "");
	    gamebitunit.setText("MYR(林吉特)");
		fuhao.setVisibility(View.VISIBLE);
		qudaotxt.setText("確認無誤後到 MOL錢包儲值 去付款");
	}else if("SGD".equals(biz.trim())){
		qudaoID = "mol_new";
		bizhong = "SGD";
		czfs = "qbcz";
		qbcz = "1";
		paymentWhat=4;
		gtopView.setVisibility(View.VISIBLE);
		DecimalFormat df = new DecimalFormat("#");
		amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 1.3 * 100) / 100.0;
		gamebit.setText(amount + "");
	    gamebitunit.setText("SGD(新幣)");
		fuhao.setVisibility(View.VISIBLE);
		qudaotxt.setText("確認無誤後到 MOL錢包儲值 去付款");
	}
}
	/**
	 * 回调
	 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Compares the result code, not the request code, with 300, so any child screen returning 300
	// closes this screen.
	if(resultCode == REQUESTCODEGOOGLE){//google play支付返回
    	if (isLeavePlatform) {
			TwoPlatform.getInstance().getListener().leavePlatform();
		}
    	ChargeCenterActivity.this.finish();
    }
	// A return from the web payment screen started with REQUESTCODE closes this screen whatever
	// its result code.
	if(requestCode == REQUESTCODE){//網頁支付返回
		if (isLeavePlatform) {
			TwoPlatform.getInstance().getListener().leavePlatform();
		}
		ChargeCenterActivity.this.finish();
	}
	
	//卡號/幣種選擇返回
	if (requestCode == 101 || requestCode == 102) {
		switch (resultCode) {
		case 201:
			// Card number and password come from the popup extras. The message that follows runs
			// the card branch when paymentWhat is 2.
			cardId = data.getStringExtra("name");
			cardPwd = data.getStringExtra("pass");
			iapHandler.sendEmptyMessage(paymentWhat);
			break;
		case 202:
			String price = data.getStringExtra("price");
			// A price made only of digits is treated as an amount. gash sets it up and the break
			// skips the send, so the user must still press commit.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher matcher = pattern.matcher(price);
			if (matcher.matches()) {
				gash(price);
				Toast.makeText(ChargeCenterActivity.this, "点击了0100" +price, Toast.LENGTH_SHORT).show();
				break;
			}
			// Otherwise the value is a currency code and "in" picks the handler. For any other
			// "in", the request below still goes out with the previous paymentWhat.
			int rechargeType = data.getIntExtra("in", 0);
		switch (rechargeType) {
		case 1:
			mol(price);
			Toast.makeText(ChargeCenterActivity.this, "点击了1" +price, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			mol_wallet(price);
			Toast.makeText(ChargeCenterActivity.this, "点击了2" +price, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			GASH(price);
			Toast.makeText(ChargeCenterActivity.this, "点击了3" +price, Toast.LENGTH_SHORT).show();
			break;
		}
		// Sends at once after the currency is applied, so these channels submit without a commit
		// press.
		iapHandler.sendEmptyMessage(paymentWhat);
			break;
		}
	}
	
}
	// 统一回调处理handler
	Handler iapHandler = new Handler() {
		@Override
		@SuppressLint("UseValueOf") public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
		/**
		 * 網頁支付 (MyCard會員轉點, Fun點, PayPal)
		 */
		case 1:
			// The progress dialog cannot be cancelled, so it stays until onSuccess or onFailure
			// dismisses it. Both callbacks dismiss it before doing anything else.
			dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("正在連接中,請稍後...");
			dialog.show();
			// Sends qudaoID, uid, amount and customParameter as they stand at this moment. Later
			// changes to those fields do not affect this request.
			TwoGameApi.payment(ChargeCenterActivity.this, qudaoID,uid, amount, customParameter,new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error) {
					dialog.dismiss();
					GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
							"提示:提交訂單失敗", false, null);
				}
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					dialog.dismiss();
					if (TwoConfigManager.isDebug) {
						Log.i("twotwo-sdk","payment: onSuccess => " + response.toString());
					}
					try {
						// The server signals success with state "1". Any other state shows the
						// server's message, and a missing key lands in the JSONException catch.
						if ("1".equals(response.getString("state"))) {// 成功
							content = response.getString("response");
							if (TwoConfigManager.isDebug) {
								Log.i("twotwo-sdk",
										"payment: success_response => "
												+ content);
							}
							// For "fun_point" no page is opened: the dialog's click reports
							// SUCCESSPAYMENT with content and closes the screen. Other channels
							// treat content as the address to load.
							if (qudaoID.equals("fun_point")) {
								GeneraryUsing.createTwoGameDialog(
										ChargeCenterActivity.this,
										"提示:轉點成功", false,
										new TwoGameDailog.TwoGameDialogListener() {
											@Override
											public void onclick() {
												TwoPlatform.getInstance().getListener()
														.leavePlatform();
												TwoPlatform
														.getInstance()
														.getListener()
														.paymentResult(TwoResultCode.SUCCESSPAYMENT,content);
												ChargeCenterActivity.this.finish();
											}
										});
							} else {
								Intent intent = new Intent(
										ChargeCenterActivity.this,
										TwoGamePaymentWebActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.putExtra("loadUrl", content);
								// REQUESTCODE ties the return to onActivityResult, which then
								// closes this screen.
								startActivityForResult(intent, REQUESTCODE);
							}
						} else {
							GeneraryUsing.showToast(ChargeCenterActivity.this,
									response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						GeneraryUsing.createTwoGameDialog(
								ChargeCenterActivity.this, "提示:數據解析異常",
								false, null);
					}
				}
			});
			
			break;
			
		/**
		 * google play
		 */
		case 0:
			// The amount string from the intent is passed, not the rounded amount.
			Intent intent = new Intent(ChargeCenterActivity.this,GooglepaymentActivity.class);
			intent.putExtra("money", money);
			// Request code 300 is used here, but onActivityResult tests the result code against
			// 300, so whether this screen closes depends on what the Google Play screen returns.
			ChargeCenterActivity.this.startActivityForResult(intent,REQUESTCODEGOOGLE);
			break;
			
		/**
		 * MyCard實體卡
		 */
		case 2:
			//check the card id and password if all correct
			if(cardId.length() == 0 || cardPwd.length() == 0){
				GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:您輸入的卡號和密碼有誤", false, null);
				break;
			}
			//check the login state
			if(!LoginService.isLogin() || uid == null){
				GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:充值前請必須登錄", false, null);
				break;
			}
			dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("正在連接中,請稍後...");
			dialog.show();
			// Card orders send the card number and password along with the same fields as case 1.
			TwoGameApi.paymentWithCard(ChargeCenterActivity.this, 
					qudaoID,
					uid,
					cardId, 
					cardPwd,
					amount, 
					customParameter,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error) {
							dialog.dismiss();
							GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
									"提示:提交訂單失敗", false, null);
						}
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							dialog.dismiss();
							try {
								String state = response.getString("state");
								if ("1".equals(state)) {// 支付成功
									// optString yields an empty string when "response" is missing,
									// unlike getString, so a success without that key still
									// reaches the dialog.
									paymentResponse = response.optString("response");
									GeneraryUsing
											.createTwoGameDialog(
													ChargeCenterActivity.this,
													"提示:支付成功",
													false,
													new TwoGameDailog.TwoGameDialogListener() {
														@Override
														public void onclick() {
															TwoPlatform
																	.getInstance()
																	.getListener()
																	.leavePlatform();
															TwoPlatform
																	.getInstance()
																	.getListener()
																	.paymentResult(
																			TwoResultCode.SUCCESSPAYMENT,
																			paymentResponse);
															ChargeCenterActivity.this.finish();
														}
													});
								} else {
									GeneraryUsing.createTwoGameDialog(
											ChargeCenterActivity.this,
											response.getString("message"),
											false, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								GeneraryUsing.createTwoGameDialog(
										ChargeCenterActivity.this,
										"提示:數據解析異常", false, null);
							}
						}
					});
			break;
			
		/**
		 * GASH
		 */
		case 3:
			dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("正在連接中,請稍後...");
			dialog.show();
			// Each recognised qudaoID builds a fresh JSON object and replaces customParameter. A
			// failing put only prints the stack trace and keeps the keys set so far.
			if (qudaoID.equals("gash_wallet")) {
				JSONObject paramsw = new JSONObject();
				try {
					paramsw.put("PAID", "COPGAM09");
					paramsw.put("CUID", "TWD");
					paramsw.put("dkcz", "");
					paramsw.put("amount", amount + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("2twotwo_sdk", "payment_gash錢包扣點" + paramsw.toString());
				customParameter = paramsw.toString();
				System.out.println(customParameter);
			} else if (qudaoID.contains("gash_ingame")) {
				// For "gash_ingame_TWD", the first 12 characters "gash_ingame_" are dropped,
				// leaving "TWD" as the currency.
				String currency = qudaoID.substring(12);
				Log.i("2twotwo_sdk", "bizhong" +currency);
				JSONObject param = new JSONObject();
				try {
					param.put("PAID", "COPGAM05");
					param.put("dkcz", "1");
					param.put("qbcz", "");
					param.put("CUID", currency);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				customParameter = param.toString();
				System.out.println(customParameter);
			}else if (qudaoID.equals("gash_banktransfer")) {
				JSONObject params = new JSONObject();
				try {
					params.put("PAID", "");
					params.put("dkcz", "");
					params.put("qbcz", "");
					params.put("CUID", "TWD");
					params.put("amount", amount + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				customParameter = params.toString();
				System.out.println(customParameter);
			}
			// Every key containing "gash" collapses to "gash" before sending. A second commit then
			// matches none of the branches above, so customParameter keeps the value built the
			// first time.
			if(qudaoID.contains("gash")){
				qudaoID="gash";
			}
			TwoGameApi.payment(ChargeCenterActivity.this, qudaoID,uid, amount, customParameter,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error) {
							dialog.dismiss();
							GeneraryUsing.createTwoGameDialog(
									ChargeCenterActivity.this, "提示:提交訂單失敗",
									false, null);
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							dialog.dismiss();
							if (TwoConfigManager.isDebug) {
								Log.i("twotwo-sdk",
										"payment: onSuccess => "
												+ response.toString());
							}
							try {
								if ("1".equals(response.getString("state"))) {// 成功
									content = response.getString("response");
									// A response of "success" means message holds a JSON string:
									// its gateway becomes the page address and its data is
									// forwarded. Otherwise response itself is the address.
									if(content.equals("success")){
										JSONObject jsonObject = new JSONObject(response.getString("message"));
										content = jsonObject.getString("gateway");
										data = jsonObject.getString("data");
									}
									System.out.println("responseresponseresponse=="+response);
									if (TwoConfigManager.isDebug) {
										Log.i("twotwo-sdk",
												"payment: success_response => "
														+ content);
									}
									if (!qudaoID.equals("fun_point")) {
										Intent intent = new Intent(ChargeCenterActivity.this,TwoGamePaymentWebActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										intent.putExtra("loadUrl", content);
										// data is a field, so a non-empty value from an earlier
										// order is forwarded again unless a later "success"
										// response overwrites it.
										if(data!=null&&!"".equals(data)){
											intent.putExtra("data", data);
										}
										startActivityForResult(intent, REQUESTCODE);
									}
								} else {
									GeneraryUsing.showToast(
											ChargeCenterActivity.this,
											response.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								GeneraryUsing.createTwoGameDialog(
										ChargeCenterActivity.this, "提示:數據解析異常",
										false, null);
							}
						}
					});
			break;
		/**
		 * MOL
		 */
		case 4:
			dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("正在連接中,請稍後...");
			dialog.show();
			// Parameters are built only for "mol_new". Any other qudaoID sends customParameter
			// unchanged, whether that is the intent's value or one left by an earlier order.
			if (qudaoID.contains("mol_new")) {
				if (czfs.equals("dkcz")) {
					JSONObject props = new JSONObject();
					try {
						props.put("dkcz", dkcz);
						props.put("qbcz", "");
						props.put("CUID", bizhong);
						props.put("PAID", "");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					customParameter = props.toString();
					System.out.println(customParameter);
				} else if (czfs.equals("qbcz")) {
					JSONObject props = new JSONObject();
					try {
						props.put("dkcz", "");
						props.put("qbcz", qbcz);
						props.put("CUID", bizhong);
						props.put("PAID", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					customParameter = props.toString();
					System.out.println(customParameter);
				}
			}
			TwoGameApi.payment(ChargeCenterActivity.this, qudaoID,uid, amount, customParameter,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error) {
							dialog.dismiss();
							GeneraryUsing.createTwoGameDialog(
									ChargeCenterActivity.this, "提示:提交訂單失敗",
									false, null);
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							dialog.dismiss();
							if (TwoConfigManager.isDebug) {
								Log.i("twotwo-sdk",
										"payment: onSuccess => "
												+ response.toString());
							}
							try {
								if ("1".equals(response.getString("state"))) {// 成功
									content = response.getString("response");
									// Here a "success" response means message itself is the page
									// address.
									if(content.equals("success")){
										content = response.getString("message");
										Log.i("twotwo-sdk","content => "+content);
									}
									System.out.println("responseresponseresponse=="+response);
									if (TwoConfigManager.isDebug) {
										Log.i("twotwo-sdk",
												"payment: success_response => "
														+ content);
									}
									if (!qudaoID.equals("fun_point")) {
										Intent intent = new Intent(ChargeCenterActivity.this,TwoGamePaymentWebActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										intent.putExtra("loadUrl", content);
										startActivityForResult(intent,REQUESTCODE);
									}
								} else {
									GeneraryUsing.showToast(ChargeCenterActivity.this,response.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:數據解析異常",false, null);
							}
						}
					});
			break;
		default:
			break;
		}
	}
};

@Override
public void onBackPressed() {
	// Back does not close the screen directly. It closes only from the confirm dialog's click,
	// with the same leavePlatform step as the close button.
	GeneraryUsing.createTwoGameDialog(this, PAYMENT_MSG,true,
			new TwoGameDailog.TwoGameDialogListener() {

				@Override
				public void onclick() {
					if (isLeavePlatform) {
						TwoPlatform.getInstance().getListener().leavePlatform();
					}
					ChargeCenterActivity.this.finish();
				}
			});
	}

@Override
public void onClick(View view) {
	// Commit sends whatever paymentWhat the last channel setup left.
	if (view.getId()==commitBtn.getId()) {
		iapHandler.sendEmptyMessage(paymentWhat);
	}
	if(view.getId()==errorBtn.getId()){
		// Opens the support screen without keeping it in the back stack; this screen stays open
		// beneath it.
		Intent intent = new Intent(this, CustomerCareActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         startActivity(intent);
	}
	if(view.getId()==closeBtn.getId()){
		GeneraryUsing.createTwoGameDialog(this, PAYMENT_MSG,true,
				new TwoGameDailog.TwoGameDialogListener() {

					@Override
					public void onclick() {
						if (isLeavePlatform) {
							TwoPlatform.getInstance().getListener().leavePlatform();
						}
						ChargeCenterActivity.this.finish();
					}
				});
		}
	}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Views are looked up by resource name through TwoResourcesUtil, so the layout must define
	// each id named here.
	setContentView(TwoResourcesUtil.getLayoutId(ChargeCenterActivity.this,"two_activity_chargecenter"));
	progressDialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this,"two_payment_progress_dialog");
	progressDialog.setCanceledOnTouchOutside(false);
	// 初始化
	Intent intent = getIntent();
	// A missing "money" extra keeps the default "1".
	isLeavePlatform = intent.getBooleanExtra("isLeavePlatform", false);
	money = intent.hasExtra("money") ? intent.getStringExtra("money") : money;
	gameName = intent.getStringExtra("gameName");
	// uid is null when the extra is absent. iapHandler case 2 checks for that before sending card
	// orders.
	uid = intent.getStringExtra("uid");
	unit = intent.getStringExtra("unit");
	customParameter = intent.hasExtra("customParameter") ? intent.getStringExtra("customParameter") : customParameter;
	closeBtn = (Button) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"chargecenter_close"));
	closeBtn.setOnClickListener(this);
	errorBtn = (Button) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"twogame_order_error"));
	errorBtn.setOnClickListener(this);
	commitBtn = (Button) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"twogame_order_commit"));
	commitBtn.setOnClickListener(this);
	cardIdEdit = (EditText) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"twogame_payment_card_number"));
	cardPwdEdit = (EditText) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"twogame_payment_card_pwd"));
	gamename = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"chargecenter_gameneme"));
	gamename.setText(gameName);
	gMoney = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"chargecenter_num"));
	gMoney.setText(money);
	gUnit = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"chargecenter_numunit"));
	gUnit.setText("美金");
	qudaotxt=(TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"chargecenter_qudaotxt"));
	gMoneyView = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this,"chargecenter_xiangview"));
	// Hidden until a channel is picked; the radio listener shows it.
	gMoneyView.setVisibility(View.GONE);
	gameuid = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_userid"));
	gameuid.setText(uid);
	gameunit = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_unit"));
	gameunit.setText("美金");
	gamemoney = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_money"));
	gamemoney.setText(money);
	gamemoney_ = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_money_"));
	gamebit = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_unitcont"));
	fuhao = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_fuhao"));
	gamebitunit = (TextView) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_unitbit"));
	mRadioGroup = (RadioGroup) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudaorg"));
	molRadioGroup = (RadioGroup) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_bizhong_mol"));
	// These currency groups are hidden here, and nothing in this class shows them again.
	// Currencies arrive through the popup result instead.
	molRadioGroup.setVisibility(View.GONE);
	molwalletRadioGroup = (RadioGroup) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_mol_wallet"));
	molwalletRadioGroup.setVisibility(View.GONE);
	gtopView = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_topview"));
	gtopView_ = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_topview_"));
	// The second summary row is shown only by gash.
	gtopView_.setVisibility(View.GONE);
	mycard_payment = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao1"));
	mycard_ingame = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao2"));
	fun_point = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao3"));
	banktransfer = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao4"));
	googlePlay = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao5"));
	mol = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao6"));
	mol_wallet = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao7"));
	molingame_myr = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_bizhong1_1"));
	molingame_sgd = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_bizhong2_1"));
	molingame_thb = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_bizhong3_1"));
	molwallet_myr = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_mol_wallet1"));
    molwallet_sgd = (RadioButton) findViewById(TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_mol_wallet2"));
	// Must come after all findViewById calls, since the listener writes to those fields.
	initListener();
	
	}
	
	@Override
protected void onResume() {
		super.onResume();
		// Re-applied on each resume, so changed static flags take effect when the user returns
		// from a popup or child screen.
		if(MCD == 1){mycard_payment.setVisibility(View.VISIBLE);}
		else{mycard_payment.setVisibility(View.GONE);}
		if(MCDCARD == 1){mycard_ingame.setVisibility(View.VISIBLE);}
		else{mycard_ingame.setVisibility(View.GONE);}
		if(FUN == 1){fun_point.setVisibility(View.VISIBLE);}
		else{fun_point.setVisibility(View.GONE);}
		if(PALPAY == 1){banktransfer.setVisibility(View.VISIBLE);}
		else{banktransfer.setVisibility(View.GONE);}
		if(GOOGLEPLAY == 1){googlePlay.setVisibility(View.VISIBLE);}
		else{googlePlay.setVisibility(View.GONE);}
		if(MOL == 1){mol.setVisibility(View.VISIBLE);}
		else{mol.setVisibility(View.GONE);}
		if(MOL_WALLET == 1){mol_wallet.setVisibility(View.VISIBLE);}
		else{mol_wallet.setVisibility(View.GONE);}
	}

}
