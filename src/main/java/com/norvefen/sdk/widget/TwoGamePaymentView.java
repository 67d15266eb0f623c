/*
 * Hosts the in-game top-up screen: it fills a layout with an amount grid, an amount field, a
 * currency-rate line and three buttons, then turns a click into one of three payment paths.
 * initViewWithQudao must run first, because it stores the payment channel, its preset amounts and
 * the custom parameter that every later handler reads. Grid taps and edits to the amount field
 * both feed afterTextChanged, which keeps money, the grid selection and the converted-currency
 * text in step. onClick then sends money or monthCardMoney to the Google activity, a web page, or
 * a server order whose reply opens a page or checks a hash.
 */
package com.norvefen.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvefen.sdk.CustomerCareActivity;
import com.norvefen.sdk.GooglepaymentActivity;
import com.norvefen.sdk.TwoGamePaymentWebActivity;
import com.norvefen.sdk.adapter.TwoGameMoneyAdapter;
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

public class TwoGamePaymentView extends LinearLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	private TwoGameGridView gridView;
	private TwoGameMoneyAdapter moneyAdapter;
	/**
	 * Static, so every instance shares the Context of the most recently constructed view; the
	 * dialogs, intents and casts to Activity all go through it.
	 */
	private static Context context;
	private LayoutInflater inflater;
	private Button commitBtn, errorBtn,monthCardBtn;
	private View moneyView;
	/**
	 * Current top-up amount in the channel's display currency; grid taps, typed text and
	 * initViewWithQudao all overwrite it.
	 */
	private double money = 0;
	/**
	 * Amount sent for the month-card purchase on non-Google channels; only the channel branches of
	 * the rate-sync blocks assign it, so other channels keep whatever value was last set (0 at
	 * start).
	 */
	private double monthCardMoney = 0;
	private EditText orderMoneyText, customMoneyEditText;
	private TextView orderNameText, orderAccountText;
	/**
	 * True when the caller's amount fell outside the SDK range and the grid is in use; the commit
	 * path then enforces PAYMENT_MAX_MONEY.
	 */
	private boolean isLimit = true;
	private TwoProgressDialog dialog = null;
	/**
	 * Whole-number form of money sent with orders; it is recomputed only inside the server-order
	 * branch of the commit path.
	 */
	private int moneyint = 0;
	private TwoQudao qudao;
	private TextView scaleTextView, qudaoTextView;
	private double scale;
	private TextView txt_place;
	private String customParameter;
	/**
	 * Holds the server's "response" string so the success-dialog listener can still read it after
	 * the HTTP callback has returned.
	 */
	private String content;
	private View view;
	/**
	 * Set by initdata to 0–5 for the six known Google prices, and to 6 for the month card.
	 */
	public static int num = 0;
	public static String GOOGLE_KEY = "";

	/**
	 * Resource ids are resolved by name at runtime through TwoResourcesUtil, so each view name
	 * below must exist in the host app's resources or the cast fails.
	 */
	public TwoGamePaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TwoGamePaymentView.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with this as root attaches the layout to the view and returns the view itself,
		// so view.findViewById searches this view's own children.
		view = inflater.inflate(TwoResourcesUtil.getLayoutId(context,
				"twogame_payment"), this);

		gridView = (TwoGameGridView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_money_grid"));
		errorBtn = (Button) view.findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_order_error"));
		errorBtn.setOnClickListener(this);
		commitBtn = (Button) view.findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_order_commit"));
		commitBtn.setOnClickListener(this);
		
		monthCardBtn = (Button) view.findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_butn_monthcard"));
		monthCardBtn.setOnClickListener(this);
		
		
		orderMoneyText = (EditText) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_money"));
		// Registering the watcher means every later orderMoneyText.setText call, in this class
		// too, runs afterTextChanged synchronously.
		orderMoneyText.addTextChangedListener(this);

		orderNameText = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_name"));
		orderAccountText = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_account"));

		moneyView = view.findViewById(TwoResourcesUtil.getViewID(context,
				"twogame_order_xuanzejine"));
		customMoneyEditText = (EditText) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_qita_money"));

		scaleTextView = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_payment_scale"));
		qudaoTextView = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_payment_qudao"));
		txt_place = (TextView) view.findViewById(TwoResourcesUtil.getViewID(
				context, "txt_place"));
		moneyAdapter = new TwoGameMoneyAdapter(context);
		gridView.setAdapter(moneyAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Maps money to num by comparing its String.valueOf text against six fixed prices: 4.99 prints
	 * as "4.99" and sets num to 1. An amount such as 5.0 prints as "5.0", matches nothing and
	 * leaves num at its previous value.
	 */
	private void initdata() {
		if (String.valueOf(money).equals("0.99")) {
			num = 0;
		}
		if (String.valueOf(money).equals("4.99")) {
			num = 1;
		}
		if (String.valueOf(money).equals("9.99")) {
			num = 2;
		}
		if (String.valueOf(money).equals("24.99")) {
			num = 3;
		}
		if (String.valueOf(money).equals("44.99")) {
			num = 4;
		}
		if (String.valueOf(money).equals("99.99")) {
			num = 5;
		}
	}

	@Override
	public void onClick(View v) {

		// 确认支付
		if (v.getId() == commitBtn.getId()) {
			// With no channel set, the commit click does nothing at all.
			if (qudao != null) {
				// The amount passes when the caller's amount was already in range (isLimit false)
				// or is at most PAYMENT_MAX_MONEY; otherwise a notice shows and the click ends.
				if (!isLimit || money <= TwoPaymetManager.PAYMENT_MAX_MONEY) {
					// 非限制情况或者符合范围
				} else {
					GeneraryUsing.createTwoGameDialog(context, "提示:充值的最大金額爲"
							+ TwoPaymetManager.PAYMENT_MAX_MONEY, false, null);
					return;
				}
				// 检查是否登陆
				TwoUser user = LoginService.getUser();
				if (!LoginService.isLogin() || user == null
						|| user.uid == null) {
					GeneraryUsing.createTwoGameDialog(context, "提示:充值前請必須登錄", false,
							null);
					return;
				}

				if (TwoConfigManager.isDebug) {
					Log.i("twotwo-sdk", "onClick_開始支付");
				}

				// Google channel: initdata runs first so num matches the price, then the amount
				// travels as text under "money" and the result returns with request code 300.
				if ("google在线支付".equals(qudao.getQudao_id())) {
					initdata();
					if (money > 0) {
						Intent intent = new Intent(this.getContext(),
								GooglepaymentActivity.class);
						intent.putExtra("money", String.valueOf(money));
						((Activity) context).startActivityForResult(intent,
								300);
					} else {
						dialog.dismiss();
						GeneraryUsing.showToast(context, "金額錯誤");
					}
				} else {
					// A dlink of "open" skips the server order: TwoGameApi builds the payment URL
					// and the web activity loads it. NO_HISTORY keeps that page out of the back
					// stack.
					if ("open".equals(qudao.getDlink())) {
						// 直接打开支付页面
						String loadUrl = TwoGameApi.getPaymentUrl(context,
								qudao.getQudao_id(), user.uid, moneyint,
								customParameter);

						Intent intent = new Intent(context,
								TwoGamePaymentWebActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.putExtra("loadUrl", loadUrl);

						((Activity) context).startActivityForResult(intent,
								200);
					} else {

						// The dialog cannot be cancelled, so it stays up until one of the HTTP
						// callbacks dismisses it.
						dialog = TwoProgressDialog.createDialog(context,
								"two_payment_progress_dialog");
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.setMessage("正在連接中,請稍後...");
						dialog.show();

						// 获取价钱
						moneyint = Integer.parseInt(new DecimalFormat("#")
								.format(this.money));

						// 提交参数处理
						TwoGameApi.payment(context, qudao.getQudao_id(),
								user.uid, moneyint, customParameter,
								new JsonHttpResponseHandler() {
									@Override
									public void onFailure(Throwable e) {
										dialog.dismiss();
										GeneraryUsing.createTwoGameDialog(
												context, "提示:提交訂單失敗", false,
												null);
									}

									@Override
									public void onSuccess(int statusCode,
											JSONObject response) {
										super.onSuccess(statusCode, response);
										dialog.dismiss();

										try {
											// Only a state of "1" counts as success; any other
											// state shows the server's "message" text as a toast.
											if ("1".equals(response.getString("state"))) {

												// 成功，获取response内容
												content = response
														.getString("response");

												// For fun_point the server reply is checked, not
												// opened: success requires the returned hash to
												// equal the MD5 of outerOrderId, gameid and
												// TwoMobileStatus.soapUser joined in that order.
												if (qudao
														.getQudao_id()
														.equals("fun_point")) // 转点功能
												{
													JSONObject jsonMessage = response
															.getJSONObject("message");

													String hash = jsonMessage
															.getString("hash");
													String outerOrderId = jsonMessage
															.getString("outerOrderId");
													String gameid = jsonMessage
															.getString("gameid");

													String key = SimpleCrypto
															.toMd5(outerOrderId
																	+ gameid
																	+ TwoMobileStatus.soapUser);

													// 转点成功
													if (hash.equals(key)) {
														GeneraryUsing
																.createTwoGameDialog(
																		context,
																		"轉點成功",
																		false,
																		new TwoGameDailog.TwoGameDialogListener() {
																			public void onclick() {
																				// Only after the user confirms does the platform
																				// listener get SUCCESSPAYMENT with the saved
																				// response text, and then the host activity closes.
																				TwoPlatform
																						.getInstance()
																						.getListener()
																						.paymentResult(
																								TwoResultCode.SUCCESSPAYMENT,
																								content);

																				((Activity) context)
																						.finish();
																			}
																		});
													} // 转点失败
													else {

														GeneraryUsing
																.createTwoGameDialog(
																		context,
																		"提示:充值異常",
																		false,
																		null);
													}
												} else {
													// 其它情况打开浏览器或登录页面
													Intent intent = new Intent(
															context,
															TwoGamePaymentWebActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
													intent.putExtra("loadUrl",
															content);

													((Activity) context)
															.startActivityForResult(
																	intent,
																	200);
												}

											} else {
												GeneraryUsing.showToast(context,
														response.getString("message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
											GeneraryUsing.createTwoGameDialog(
													context, "提示:數據解析異常", false,
													null);
										}
									}
								});
					}
				}
			}
		}
		// The month card follows the commit flow but skips the amount limit, and a logged-out user
		// gets no message here.
		if (v.getId() == monthCardBtn.getId()) {
			// 检查是否登陆
			TwoUser user = LoginService.getUser();
			if (!LoginService.isLogin() || user == null
					|| user.uid == null) {
				return;
			}

			if (TwoConfigManager.isDebug) {
				Log.i("twotwo-sdk", "onClick_開始购买");
			}

			if ("google在线支付".equals(qudao.getQudao_id())) {
				// On the Google channel the price is fixed: num is 6 and "5.99" is sent whatever
				// money holds; money only has to be above zero.
				num = 6;
				if (money > 0) {
					Intent intent = new Intent(this.getContext(),
							GooglepaymentActivity.class);
					intent.putExtra("money", "5.99");
					((Activity) context).startActivityForResult(intent, 300);
				} else {
					dialog.dismiss();
					GeneraryUsing.showToast(context, "金額錯誤");
				}
			} else {
				if ("open".equals(qudao.getDlink())) {
					// 直接打开支付页面
					String loadUrl = TwoGameApi.getPaymentUrl(context,
							qudao.getQudao_id(), user.uid,
							monthCardMoney, customParameter);

					Intent intent = new Intent(context,
							TwoGamePaymentWebActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loadUrl", loadUrl);

					((Activity) context).startActivityForResult(intent,
							200);
				} else {

					dialog = TwoProgressDialog.createDialog(context,
							"two_payment_progress_dialog");
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setMessage("正在連接中,請稍後...");
					dialog.show();

					// 提交参数处理
					TwoGameApi.payment(context, qudao.getQudao_id(), user.uid,
							monthCardMoney, customParameter, new JsonHttpResponseHandler() {
								@Override
								public void onFailure(Throwable e) {
									dialog.dismiss();
									GeneraryUsing.createTwoGameDialog(context,
											"提示:提交訂單失敗", false, null);
								}

								@Override
								public void onSuccess(int statusCode,
										JSONObject response) {
									super.onSuccess(statusCode, response);
									dialog.dismiss();
									Log.d("yuekakaka",
											"===========>" + monthCardMoney);

									if (TwoConfigManager.isDebug) {
										Log.i("twotwo-sdk",
												"payment: onSuccess => "
														+ response.toString());
									}

									try {
										if ("1".equals(response.getString("state"))) {

											// 成功，获取response内容
											content = response
													.getString("response");

											if (TwoConfigManager.isDebug) {
												Log.i("twotwo-sdk",
														"payment: success_response => "
																+ content);
											}

											if (qudao
													.getQudao_id()
													.equals("fun_point")) // 转点功能
											{
												JSONObject jsonMessage = response
														.getJSONObject("message");

												String hash = jsonMessage
														.getString("hash");
												String outerOrderId = jsonMessage
														.getString("outerOrderId");
												String gameid = jsonMessage
														.getString("gameid");

												// Same hash check as the commit path: MD5 of
												// outerOrderId + gameid + soapUser must equal the
												// server's hash.
												String key = SimpleCrypto
														.toMd5(outerOrderId
																+ gameid
																+ TwoMobileStatus.soapUser);

												System.out
														.println("hash=" + key);

												// 转点成功
												if (hash.equals(key)) {
													GeneraryUsing
															.createTwoGameDialog(
																	context,
																	"轉點成功",
																	false,
																	new TwoGameDailog.TwoGameDialogListener() {
																		public void onclick() {
																			TwoPlatform
																					.getInstance()
																					.getListener()
																					.paymentResult(
																							TwoResultCode.SUCCESSPAYMENT,
																							content);

																			((Activity) context)
																					.finish();
																		}
																	});
												} // 转点失败
												else {

													GeneraryUsing
															.createTwoGameDialog(
																	context,
																	"提示:充值異常",
																	false, null);
												}
											} else {
												// 其它情况打开浏览器或登录页面
												Intent intent = new Intent(
														context,
														TwoGamePaymentWebActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												intent.putExtra("loadUrl",
														content);

												((Activity) context)
														.startActivityForResult(
																intent,
																200);
											}

										} else {
											GeneraryUsing.showToast(context,
													response.getString("message"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										GeneraryUsing.createTwoGameDialog(
												context, "提示:數據解析異常", false,
												null);
									}
								}
							});
				}
			}

		}

		// 打开错误处理界面
		if (v.getId() == errorBtn.getId()) {
			// Opens the customer-care screen without history, so leaving it returns straight to
			// this view's activity.
			Intent intent = new Intent(context, CustomerCareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		moneyAdapter.setSelectItem(position);
		// Adapter items are amount strings; the parsed value becomes money.
		money = Double.parseDouble(moneyAdapter.getItem(position));

		// This setText fires afterTextChanged, which parses the text again, reselects the grid
		// item and refreshes the rate line before the block below runs.
		orderMoneyText.setText(String.valueOf(money));

		// 同步转点
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {

			if (qudao.getQudao_id().equals("google在线支付")) {
				txt_place.setText("美金");
			} else if (qudao.getQudao_id().equals("fun_point")) {
				txt_place.setText("Fun點");
				monthCardMoney = 1800;
			} else if (qudao.getQudao_id().equals("banktransfer")) {
				txt_place.setText("美金");
				monthCardMoney = 6;
			} else if (qudao.getQudao_id().equals("mol_wallet")) {
				txt_place.setText("MYR");
			} else if (qudao.getQudao_id().equals("mol")) {
				txt_place.setText("MYR");
			} else if (qudao.getQudao_id().equals("mycard_payment")) {
				txt_place.setText("MyCard點");
				monthCardMoney = 150;
			} else if (qudao.getQudao_id().equals("mycard_ingame")) {
				txt_place.setText("MyCard點");
				monthCardMoney = 150;
			}

			scaleTextView.setVisibility(View.VISIBLE);
			scale = Double.parseDouble(qudao.getBi_per_rmb());
			DecimalFormat df = new DecimalFormat("#");

			// The amount is rounded to a whole number before conversion: 4.99 becomes 5, and at a
			// rate of 30 the line reads "4.99 = 150" plus the currency name.
			double temp = Double.parseDouble(df.format(money));

			double bi = temp * scale;

			if (qudao.getQudao_id().equals("fun_point")) {
				scaleTextView.setText(money + " = " + df.format(bi)
						+ qudao.getBi_name());
			} else {
				scaleTextView.setText(money + " = " + df.format(bi)
						+ qudao.getBi_name());
			}

		} else {
			scaleTextView.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化布局
	 */
	public void initViewWithQudao(TwoQudao qudao, double money,
			String customParameter) {


		this.qudao = qudao;
		this.customParameter = customParameter;
		this.money = money;

		// 金额超出范围时使用SDK的选择框
		if (money < TwoPaymetManager.PAYMENT_MIN_MONEY
				|| this.money > TwoPaymetManager.PAYMENT_MAX_MONEY) {
			isLimit = true;

			// 用户不可修改金额
			orderMoneyText.setEnabled(false);
			// 金额选择框选择可见
			moneyView.setVisibility(View.VISIBLE);

			// 重设金额列表
			List<String> moneyList = new ArrayList<String>();

			String moneys = qudao.getPay_money();

			// pay_money is a comma-separated list such as "5,10,50"; each piece becomes one grid
			// entry exactly as written.
			String temp[] = moneys.split(",");

			// 创建金额表
			for (String s : temp) {
				moneyList.add(s);
			}

			// 检查是否已有默认值
			if (TwoPaymetManager.PAYMENT_DEFAULT_MONEY > 0) {

				this.money = TwoPaymetManager.PAYMENT_DEFAULT_MONEY;

				// 先找到列表中对应项选中，否则不设定
				int index = moneyList.indexOf(String
						.valueOf(this.money));
				if (0 <= index && index < moneyList.size()) {
					moneyAdapter.setSelectItem(index);
				}
			} else {
				// 默认第一项
				this.money = Double.parseDouble(moneyList.get(0));
				moneyAdapter.setSelectItem(0);
			}

			// The data source is set after the selection, so the afterTextChanged run fired by
			// setText below already searches the new list.
			moneyAdapter.setDataSource(moneyList);
			moneyAdapter.notifyDataSetChanged();
		} else {
			isLimit = false;
			orderMoneyText.setEnabled(false);
			moneyView.setVisibility(View.GONE);
		}

		// This setText fires afterTextChanged, which recomputes the grid selection and rate line
		// from this.money.
		orderMoneyText.setText(String.valueOf(this.money));

		// 设定讯息
		orderNameText
				.setText(context.getString(TwoResourcesUtil.getStringId(context,
						"twogame_order_name")) + qudao.getBi_name());
		TwoUser user = LoginService.getUser();
		// The account line shows the user's name, or the email when the name is null or blank; a
		// user must already be logged in.
		String name = user.name;
		if (name == null || name.trim().length() == 0)
			name = user.email;

		// 同步转点
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			if (qudao.getQudao_id().equals("google在线支付")) {
				txt_place.setText("美金");
			} else if (qudao.getQudao_id().equals("fun_point")) {
				txt_place.setText("Fun點");
				monthCardMoney = 1800;
			} else if (qudao.getQudao_id().equals("banktransfer")) {
				txt_place.setText("美金");
				monthCardMoney = 6;
			} else if (qudao.getQudao_id().equals("mol_wallet")) {
				txt_place.setText("MYR");
			} else if (qudao.getQudao_id().equals("mol")) {
				txt_place.setText("MYR");
			} else if (qudao.getQudao_id().equals("mycard_payment")) {
				txt_place.setText("MyCard點");
				monthCardMoney = 150;
			} else if (qudao.getQudao_id().equals("mycard_ingame")) {
				txt_place.setText("MyCard點");
				monthCardMoney = 150;
			}
			scaleTextView.setVisibility(View.VISIBLE);
			scale = Double.parseDouble(qudao.getBi_per_rmb());
			DecimalFormat df = new DecimalFormat("#");

			double temp = Double.parseDouble(df.format(this.money));

			double bi = temp * scale;

			if (qudao.getQudao_id().equals("fun_point")) {
				scaleTextView.setText(this.money + " = " + df.format(bi)
						+ qudao.getBi_name());
			} else {
				scaleTextView.setText(this.money + " = " + df.format(bi)
						+ qudao.getBi_name());
			}

		} else {
			scaleTextView.setVisibility(View.GONE);
		}

		orderAccountText.setText(context.getString(TwoResourcesUtil
				.getStringId(context, "twogame_order_account")) + name);
		// The separate custom-amount field is cleared on each setup.
		customMoneyEditText.setText("");
		
		qudaoTextView.setText("確認無誤後到 " + qudao.getQudao_name() + " 去付款");
		commitBtn.setText("到 " + qudao.getQudao_name() + " 去付款");
		
	}

	// 文本监听函数
	@Override
	public void afterTextChanged(Editable s) {
		// 检查是否有字符输入
		if (s.toString().trim().length() == 0)
			return;

		// The trimmed text must parse as a number, since parseDouble throws otherwise.
		money = Double.parseDouble(s.toString().trim());

		if (money > 0) {

			List<String> moneyList = moneyAdapter.getDataSource();

			if (moneyList != null) {

				// -1 goes to the adapter when no entry matches the typed amount as String.valueOf
				// prints it, such as "20.0".
				int selectPosition = -1;

				// 设定文本框选中金额
				int index = moneyList.indexOf(String.valueOf(money));
				if (0 <= index && index < moneyList.size()) {
					selectPosition = index;
				}
				moneyAdapter.setSelectItem(selectPosition);
				moneyAdapter.notifyDataSetInvalidated();
			}
		} else {
			// A zero or negative amount resets to the first grid entry. This needs getItem(0), so
			// a grid with no data source at this point fails.
			orderMoneyText.setText("");
			moneyAdapter.setSelectItem(0);
			moneyAdapter.notifyDataSetInvalidated();
			money = Double.parseDouble(moneyAdapter.getItem(0));

		}

		// 同步转点
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {

			if (qudao.getQudao_id().equals("google在线支付")) {
				txt_place.setText("美金");
			} else if (qudao.getQudao_id().equals("fun_point")) {
				txt_place.setText("Fun點");
				monthCardMoney = 1800;
			} else if (qudao.getQudao_id().equals("banktransfer")) {
				txt_place.setText("美金");
				monthCardMoney = 6;
			} else if (qudao.getQudao_id().equals("mol_wallet")) {
				txt_place.setText("MYR");
			} else if (qudao.getQudao_id().equals("mol")) {
				txt_place.setText("MYR");
			} else if (qudao.getQudao_id().equals("mycard_payment")) {
				txt_place.setText("MyCard點");
				monthCardMoney = 150;
			} else if (qudao.getQudao_id().equals("mycard_ingame")) {
				txt_place.setText("MyCard點");
				monthCardMoney = 150;
			}

			scaleTextView.setVisibility(View.VISIBLE);
			scale = Double.parseDouble(qudao.getBi_per_rmb());
			DecimalFormat df = new DecimalFormat("#");

			// DecimalFormat("#") rounds half-even before the rate is applied: 24.99 becomes 25.
			double temp = Double.parseDouble(df.format(money));

			double bi = temp * scale;

			if (qudao.getQudao_id().equals("fun_point")) {
				scaleTextView.setText(money + " = " + df.format(bi)
						+ qudao.getBi_name());
			} else {
				scaleTextView.setText(money + " = " + df.format(bi)
						+ qudao.getBi_name());
			}

		} else {
			scaleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only afterTextChanged is used; the other two TextWatcher methods do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
