/*
 * Drives a game-card payment form. initWithQudaoList fills the channel spinner and, when no fixed
 * amount is given, fills the amount spinner from the first channel's comma-separated pay_money
 * list. The two spinner listeners then keep qudaoId, qudaoType, currentMoney and the conversion
 * line in step as the user picks. Commit checks the amount, the card number and password lengths
 * for each channel, and the login state, then shows a blocking progress dialog and sends the card
 * through TwoGameApi.paymentWithCard. A reply counts as paid only when its state is "1" and its
 * MD5 hash matches, and initWithQudaoList must run before any selection because the listeners read
 * qudaoList.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvefen.sdk.CustomerCareActivity;
import com.norvefen.sdk.adapter.TwoGameSpinnerAdapter;
import com.norvefen.sdk.adapter.TwoQudao;
import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPaymetManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.SimpleCrypto;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoGameCardPaymentView extends LinearLayout implements View.OnClickListener{
	private EditText orderMoneyText;
	private TextView orderNameText;
	private TextView orderAccountText;
	private TextView scaleTextView;
	private View changeMoneyView;
	private EditText cardIdEdit;
	private EditText cardPwdEdit;
	private TextView txtc_place;
	private Button errorBtn;
	private Button commitBtn;
	private Context context;
	private List<TwoQudao> qudaoList;
	private List<String> typeList;
	private TwoGameSpinnerAdapter typeAdapter;
	private Spinner typeSpinner;
	private Spinner moneySpinner;
	private List<String> moneyList;
	private LayoutInflater inflater;
	private TwoGameSpinnerAdapter moneyAdapter;
	private String qudaoId;
	private String qudaoType;
	/**
	 * Amount sent with the payment; 0 means no amount has been chosen, and commit refuses to send
	 * in that case.
	 */
	private int currentMoney;
	/**
	 * Raw "response" string from a successful reply, handed to the platform listener once the user
	 * confirms the success dialog.
	 */
	private String paymentResponse;
	private TwoProgressDialog dialog = null;
	private String  customParameter = "";
	/**
	 * Rate taken from the first channel's bi_per_rmb; while it stays 0 the conversion line is
	 * hidden.
	 */
	private double scale = 0;
	private String biName = "";
	public TwoGameCardPaymentView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(TwoResourcesUtil.getLayoutId(context, "twogame_payment_card"), this);
		orderMoneyText = (EditText) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_card_order_money"));
		// The amount field only mirrors currentMoney, which the spinners or the caller set, so
		// typing into it is blocked.
		orderMoneyText.setEnabled(false);
		orderNameText = (TextView) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_card_order_name"));
		orderAccountText = (TextView) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_card_order_account"));
		scaleTextView = (TextView) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_card_payment_scale"));
		changeMoneyView = this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_card_order_xuanzejine"));
		cardIdEdit = (EditText) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_payment_card_number"));
		cardPwdEdit = (EditText) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_payment_card_pwd"));
		
		txtc_place = (TextView) view.findViewById(TwoResourcesUtil.getViewID(context, "txtc_place"));
		txtc_place.setText("MyCard點");
		errorBtn = (Button) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_card_order_error"));
		errorBtn.setOnClickListener(this);
		commitBtn = (Button) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_card_order_commit"));
		commitBtn.setOnClickListener(this);
		typeSpinner = (Spinner) view.findViewById(TwoResourcesUtil.getViewID(context, "twogame_payment_card_type"));
		moneySpinner = (Spinner) view.findViewById(TwoResourcesUtil.getViewID(context, "twogame_payment_card_money"));

		setSpinnerListener();
	}
	
	
	/**
	 * Creates empty adapters for both spinners and installs their listeners; the lists are filled
	 * later by initWithQudaoList and by the type listener.
	 */
	private void setSpinnerListener() { 
		typeList = new ArrayList<String>();
		typeAdapter = new TwoGameSpinnerAdapter(context);
		typeSpinner.setAdapter(typeAdapter);
		
		moneyList = new ArrayList<String>();
		moneyAdapter = new TwoGameSpinnerAdapter(context);
		moneySpinner.setAdapter(moneyAdapter);
		
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Position indexes qudaoList directly, so the type adapter's order must match
				// qudaoList, as initWithQudaoList builds it.
				TwoQudao qudao = qudaoList.get(position);
				qudaoId = qudao.getQudao_id();
				qudaoType= qudao.getType();
				// The amount list is rebuilt only when the picker is shown (opened with money 0);
				// with a fixed amount, currentMoney keeps the caller's value.
				if(changeMoneyView.getVisibility() == View.VISIBLE){
					moneyList.clear();
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					String []temp = qudao.getPay_money().split(",");
					for(int i=0;i<temp.length;i++){
						moneyList.add(temp[i]);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					// With PAYMENT_DEFAULT_MONEY 150 and pay_money "50,150,300", index 1 is
					// selected and currentMoney becomes 150; a default at index 0 or absent takes
					// the else branch, which also lands on the first entry.
					int defaultIndex = moneyList.indexOf(String.valueOf(TwoPaymetManager.PAYMENT_DEFAULT_MONEY));
					if(TwoPaymetManager.PAYMENT_DEFAULT_MONEY>0&&defaultIndex>0&&defaultIndex<moneyList.size()){
						currentMoney = TwoPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(defaultIndex);
					}else{
						moneySpinner.setSelection(0);
						// Every pay_money entry must be an integer string, otherwise parseInt
						// throws here or in the amount listener.
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		moneySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each pick updates the amount that commit sends and the read-only amount field.
				currentMoney=Integer.parseInt(moneyList.get(position));
				orderMoneyText.setText(""+currentMoney);
				if(scale>0){
					// The "#" pattern rounds to a whole number: amount 30 at scale 1.25 gives
					// 37.5, which HALF_EVEN formats as "38", so the line reads "30=38" plus
					// biName.
					DecimalFormat decimalFormat = new DecimalFormat("#");
					double temp = currentMoney*scale;
					scaleTextView.setVisibility(View.VISIBLE);
					scaleTextView.setText(currentMoney+"="+decimalFormat.format(temp)+biName);
				}else{
					scaleTextView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Resets the form for a new order: money 0 lets the user choose from the first channel's
	 * amounts, any other value is fixed and hides the picker. qudaoList must be non-empty and a
	 * user must be logged in, since its first entry and LoginService.getUser() are read without
	 * checks.
	 */
	public void initWithQudaoList(List<TwoQudao> qudaoList,int money,String customParameter){
		this.customParameter = customParameter;
		this.qudaoList = qudaoList;
		typeList.clear();
		moneyList.clear();
		currentMoney = money;
		for(int i=0;i<qudaoList.size();i++){
			TwoQudao qudao = qudaoList.get(i);
			// Reassigned on every pass, so biName ends as the last channel's bi_name.
			biName = qudao.getBi_name();
			typeList.add(qudao.getQudao_name());
			if(i==0){
				if(money==0){
					changeMoneyView.setVisibility(View.VISIBLE);
					String []temp = qudao.getPay_money().split(",");
					for(int j=0;j<temp.length;j++){
						moneyList.add(temp[j]);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					int defaultIndex = moneyList.indexOf(String.valueOf(TwoPaymetManager.PAYMENT_DEFAULT_MONEY));
					if(TwoPaymetManager.PAYMENT_DEFAULT_MONEY>0&&defaultIndex>0&&defaultIndex<moneyList.size()){
						currentMoney = TwoPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(defaultIndex);
					}else{
						moneySpinner.setSelection(0);
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
				}else{
					changeMoneyView.setVisibility(View.GONE);
				}
				// Only the first channel sets scale; an empty or null bi_per_rmb leaves the
				// previous value in place.
				if(qudao.getBi_per_rmb()!=null&&qudao.getBi_per_rmb().length()>0){
					scale = Double.parseDouble(qudao.getBi_per_rmb());
				}
			}
		}
		typeAdapter.setDataSource(typeList);
		typeAdapter.notifyDataSetChanged();
		// Selecting 0 lets the type listener rebuild the amounts from that channel, so qudaoId and
		// qudaoType are also set directly.
		typeSpinner.setSelection(0);
		qudaoId = qudaoList.get(0).getQudao_id();
		qudaoType = qudaoList.get(0).getType();
		orderMoneyText.setText(currentMoney+"");
		orderNameText.setText(context.getString(TwoResourcesUtil.getStringId(context, "twogame_order_name"))+biName); 
		String accountName = null;
		TwoUser user = LoginService.getUser();
		accountName = user.name;
		// Falls back to the email when the name is null or blank.
		if(accountName == null || accountName.trim().length()==0){
			accountName = user.email;
		}
		orderAccountText.setText(context.getString(TwoResourcesUtil.getStringId(context, "twogame_order_account"))+accountName); 
		// Card fields are cleared so a previous order's card is never resent.
		cardIdEdit.setText("");
		cardPwdEdit.setText("");
		if(scale>0){
			DecimalFormat decimalFormat = new DecimalFormat("#");
			double temp = currentMoney*scale;
			scaleTextView.setVisibility(View.VISIBLE);
			scaleTextView.setText(currentMoney+"="+decimalFormat.format(temp)+biName);
		}else{
			scaleTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == errorBtn.getId()){
			Intent intent = new Intent(context, CustomerCareActivity.class);
			// NEW_TASK lets the activity start even when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		if(v.getId() == commitBtn.getId()){
			if(currentMoney==0){
				GeneraryUsing.createTwoGameDialog(context, "提示:請選擇充值的金額", false, null);
				return;
			}
			String cardNo = cardIdEdit.getEditableText().toString().trim();
			String cardPwd = cardPwdEdit.getEditableText().toString().trim();
			// For channel 5255, a card number of 10 to 17 characters and a password of 8 to 21
			// characters are required; for example, 9 characters fail.
			if("5255".equals(qudaoId)&&(cardNo.length()<10||cardNo.length()>17||cardPwd.length()<8||cardPwd.length()>21)){
				GeneraryUsing.createTwoGameDialog(context, "提示:您輸入的卡號和密碼有誤", false, null);
				return;
			}
			// Channel 5256 needs exactly 15 and 19 characters; any other channel id passes without
			// a length check except mycard_ingame, which only needs both fields non-empty.
			if("5256".equals(qudaoId)&&(cardNo.length()!=15||cardPwd.length()!=19)){
				GeneraryUsing.createTwoGameDialog(context, "提示:您輸入的卡號和密碼有誤", false, null);
				return;
			}
			if("mycard_ingame".equals(qudaoId)&&(cardNo.length()==0||cardPwd.length()==0)){
				GeneraryUsing.createTwoGameDialog(context, "提示:您輸入的卡號和密碼有誤", false, null);
				return;
			}
			TwoUser user = LoginService.getUser();
			if(!LoginService.isLogin()||user==null||user.uid==null){
				GeneraryUsing.createTwoGameDialog(context, "提示:充值前請必須登錄", false, null);
				return;
			}
//			代表开始充值
			dialog = TwoProgressDialog.createDialog(context,"two_payment_progress_dialog");
			// The progress dialog cannot be dismissed by the user, which blocks a second submit
			// until a callback dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("正在連接中,請稍後...");
			dialog.show();
			TwoGameApi.paymentWithCard(context, qudaoId, user.uid, cardNo, cardPwd, currentMoney, customParameter, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e) {
					// Both callbacks dismiss the progress dialog first, so the form is usable
					// again whatever the outcome.
					dialog.dismiss();
					GeneraryUsing.createTwoGameDialog(context, "提示:提交訂單失敗", false, null);
				}
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					dialog.dismiss();
					try {
						// Any state other than "1" shows the server's own message text.
						if("1".equals(response.getString("state"))){
							JSONObject message = response.getJSONObject("message");
							paymentResponse = response.getString("response");
							String hash = message.getString("hash");
							String balance = message.getString("balance");
							String cardno = message.getString("cardno");
							String outerOrderId = message.getString("outerOrderId");
							String gameid = message.getString("gameid");
							// The check string is the plain concatenation outerOrderId, gameid,
							// balance, cardno, soapUser: for example "A1"+"7"+"50"+"C9"+user gives
							// "A1750C9" followed by soapUser, and its MD5 must equal the reply's
							// hash.
							StringBuilder md5String = new StringBuilder();
							md5String.append(outerOrderId);
							md5String.append(gameid);
							md5String.append(balance);
							md5String.append(cardno);
							md5String.append(TwoMobileStatus.soapUser);
							if(SimpleCrypto.toMd5(md5String.toString()).equals(hash)){
								// Success reaches the platform listener only after the user
								// presses the dialog's confirm button.
								GeneraryUsing.createTwoGameDialog(context, "支付成功", false, new TwoGameDailog.TwoGameDialogListener() {
									@Override
									public void onclick() {
										TwoPlatform.getInstance().getListener().paymentResult(TwoResultCode.SUCCESSPAYMENT,paymentResponse);
									}
								});
								return;
							}else{
								GeneraryUsing.createTwoGameDialog(context, "提示:支付異常", false, null);
							}
						}else{
							GeneraryUsing.createTwoGameDialog(context, response.getString("message"), false, null);
						}
					} catch (JSONException e) {
						// A missing key in the reply lands here as well as malformed JSON.
						e.printStackTrace();
						GeneraryUsing.createTwoGameDialog(context, "提示:數據解析異常", false, null);
					}
				}
			});
		}
	}
}
