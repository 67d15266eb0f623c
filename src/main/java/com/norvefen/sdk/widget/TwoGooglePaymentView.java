/*
 * Shows a payment form for one qudao: a grid of preset amounts, an amount field, a rate label and
 * buttons to pay or reach customer care. initViewWithQudao must run first, since every handler
 * except onClick reads qudao with no null check. The initial setup, grid taps and typed text all
 * end in afterTextChanged, which parses the field into money and selects the matching grid cell. A
 * commit click checks money against the payment limits in grid mode, then opens a payment web page
 * for the logged-in user.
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
import com.norvefen.sdk.TwoGamePaymentWebActivity;
import com.norvefen.sdk.adapter.TwoGameMoneyAdapter;
import com.norvefen.sdk.adapter.TwoQudao;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPaymetManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick or type an amount and start payment through a qudao. money, the grid
 * selection, the amount field and the scale label are kept in step by every handler below.
 */
public class TwoGooglePaymentView extends LinearLayout implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextWatcher {
	private Context context;
	private LayoutInflater inflater;
	private View view;
	private TwoGameGridView gridView;
	private Button errorBtn;
	private Button commitBtn;
	private EditText orderMoneyText;
	private TextView orderNameText;
	private TextView orderAccountText;
	private View moneyView;
	private EditText customMoneyEditText;
	/**
	 * Set by initViewWithQudao; supplies the preset amounts, the coin name and rate, and the id
	 * sent with the payment.
	 */
	private TwoQudao qudao;
	/**
	 * Passed unchanged into the payment URL.
	 */
	private String customParameter;
	/**
	 * Holds the amount as an int. Every path writes it before the scale label is redrawn.
	 */
	private int money = 0;
	private TextView scaleTextView;
	private TextView qudaoTextView;
	private TwoGameMoneyAdapter moneyAdapter;
	/**
	 * False in fixed-amount mode, where onClick skips the min and max checks.
	 */
	private boolean isLimit = true;// 是否需要限制金额.
	/**
	 * Assigned only on the Google branch of onClick.
	 */
	private TwoProgressDialog dialog = null;
	private String outerorderid;

	/**
	 * Inflates the payment layout into this view and wires the listeners. Each view id is looked
	 * up by name and used right away, so the layout must define every one.
	 */
	public TwoGooglePaymentView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(
				TwoResourcesUtil.getLayoutId(context, "twogame_payment"), this);
		gridView = (TwoGameGridView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_money_grid"));

		errorBtn = (Button) view.findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_order_error"));
		errorBtn.setOnClickListener(this);

		commitBtn = (Button) view.findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_order_commit"));
		commitBtn.setOnClickListener(this);
		orderMoneyText = (EditText) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_money"));
		// Because of this listener, every setText on the amount field, here or in the handlers,
		// also runs afterTextChanged.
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

		moneyAdapter = new TwoGameMoneyAdapter(context);
		gridView.setAdapter(moneyAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * An in-range defaultMoney is treated as fixed: the field is locked and the grid hidden.
	 * Otherwise the grid is filled from pay_money and an amount is preset. With pay_money
	 * "10,50,100" and PAYMENT_DEFAULT_MONEY 50, money becomes 50 and cell 1 is selected. With
	 * PAYMENT_DEFAULT_MONEY 0, money becomes 10 and cell 0 is selected.
	 */
	public void initViewWithQudao(final TwoQudao qudao, int defaultMoney,
			String customParameter) {
		this.qudao = qudao;
		this.customParameter = customParameter;
		money = defaultMoney;
		if (defaultMoney < TwoPaymetManager.PAYMENT_MIN_MONEY
				|| defaultMoney > TwoPaymetManager.PAYMENT_MAX_MONEY) {
			isLimit = true;
			orderMoneyText.setEnabled(true);
			moneyView.setVisibility(View.VISIBLE);
			List<String> dataSource = new ArrayList<String>();
			// Each comma-separated entry becomes one grid cell, kept as text. When there is no
			// positive default, the first entry must parse as an int.
			String[] arrays = qudao.getPay_money().split(",");
			for (String money : arrays) {
				dataSource.add(money);
			}
			if (TwoPaymetManager.PAYMENT_DEFAULT_MONEY > 0) {
				money = TwoPaymetManager.PAYMENT_DEFAULT_MONEY;
				// A default that is not in the list, such as 30 with the list above, still sets
				// money but leaves the selection untouched.
				int index = dataSource.indexOf(String.valueOf(money));
				if (index >= 0 && index < dataSource.size()) {
					moneyAdapter.setSelectItem(index);
				}
			} else {
				money = Integer.parseInt(dataSource.get(0));
				moneyAdapter.setSelectItem(0);
			}
			moneyAdapter.setDataSource(dataSource);
			moneyAdapter.notifyDataSetChanged();
		} else {
			isLimit = false;
			orderMoneyText.setEnabled(false);
			moneyView.setVisibility(View.GONE);
		}
		// This fires afterTextChanged, which re-reads money from the text and resyncs the
		// grid selection.
		orderMoneyText.setText(money + "");
		orderNameText.setText(context.getString(TwoResourcesUtil.getStringId(
				context, "twogame_order_name"))
				+ qudao.getBi_name());
		// Unlike onClick, this does not null-check getUser, so it needs a logged-in user.
		TwoUser user = LoginService.getUser();
		String uname = user.name;
		if (uname == null || uname.trim().length() == 0) {
			uname = user.email;
		}
		// The bi_per_rmb rate multiplies money: with "10" and money 50 the label reads 50=500
		// followed by bi_name. A null or empty rate hides the label.
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(money + "=" + (scale * money)
					+ qudao.getBi_name());
		} else
			scaleTextView.setVisibility(View.GONE);
		orderAccountText.setText(context.getString(TwoResourcesUtil
				.getStringId(context, "twogame_order_account")) + uname);
		customMoneyEditText.setText("");
		qudaoTextView.setText("确认无误后到 " + qudao.getQudao_name() + " 去付款");
		commitBtn.setText("到 " + qudao.getQudao_name() + " 去付款");
	}

	/**
	 * The commit and customer-care checks are independent. A commit click does nothing until
	 * initViewWithQudao has set qudao.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == commitBtn.getId() && qudao != null) {
			if (isLimit) {
				// 如果是有限定金额,则验证金额是否合法.
				if (money < TwoPaymetManager.PAYMENT_MIN_MONEY) {
					GeneraryUsing.createTwoGameDialog(context, "提示:充值的最小金额为"
							+ TwoPaymetManager.PAYMENT_MIN_MONEY, false, null);
					return;
				}
				if (money > TwoPaymetManager.PAYMENT_MAX_MONEY) {
					GeneraryUsing.createTwoGameDialog(context, "提示:充值的最大金额为"
							+ TwoPaymetManager.PAYMENT_MAX_MONEY, false, null);
					return;
				}
			}
			// Payment also needs a login with a uid; otherwise a dialog asks the user to log in.
			TwoUser user = LoginService.getUser();
			if (LoginService.isLogin() && user != null && user.uid != null) {
				if (TwoConfigManager.isDebug)
					Log.i("twotwo-sdk", "onClick_开始支付");

				// Only the fixed Google qudao id takes this branch; every other qudao opens the
				// web payment page.
				if ("google在线支付".equals(qudao.getQudao_id())) {
					// Google支付
					dialog = TwoProgressDialog.createDialog(context,
							"two_payment_progress_dialog");
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setMessage("正在连接中,请稍后...");
					dialog.show();
					dialog.dismiss();
				} else {
					// The URL is built from the qudao id, uid, money and customParameter, so money
					// must already hold the final amount here.
					String loadUrl = TwoGameApi.getPaymentUrl(context,
							qudao.getQudao_id(), user.uid, money,
							customParameter);

					// Opens the page with no history and asks for a result under request code 200.
					// Because context is cast to Activity, this view must sit inside an Activity.
					Intent intent = new Intent(context,
							TwoGamePaymentWebActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loadUrl", loadUrl);
					((Activity) context).startActivityForResult(intent, 200);
				}
			} else {
				GeneraryUsing.createTwoGameDialog(context, "提示:充值前请必须登录",
						false, null);
			}

		}
		if (v.getId() == errorBtn.getId()) {
			Intent intent = new Intent(context,
					CustomerCareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Typing 50 with cells 10,50,100 selects cell 1, while typing 55 clears the selection with -1.
	 * The trimmed text must parse as an int, because parseInt throws otherwise.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text is ignored, so money keeps its previous value.
		if (s.toString().trim().length() != 0){
			money = Integer.parseInt(s.toString().trim());
			if (money > 0) {
				List<String> dataSource = moneyAdapter.getDataSource();
				if (dataSource != null) {
					int index = dataSource.indexOf(String.valueOf(money));
					if (index >= 0 && index < dataSource.size()) {
						moneyAdapter.setSelectItem(index);
					} else {
						moneyAdapter.setSelectItem(-1);
					}
					moneyAdapter.notifyDataSetInvalidated();
				}
			} else {
				// This setText runs this method again before the next lines. That pass sees empty
				// text and returns, so the reset to the first cell below is what remains.
				orderMoneyText.setText("");
				moneyAdapter.setSelectItem(0);
				moneyAdapter.notifyDataSetInvalidated();
				money = Integer.parseInt(moneyAdapter.getItem(0));
			}
			
			if (qudao.getBi_per_rmb() != null
					&& qudao.getBi_per_rmb().length() > 0) {
				scaleTextView.setVisibility(View.VISIBLE);
				int scale = Integer.parseInt(qudao.getBi_per_rmb());
				scaleTextView.setText(money + "="
						+ (scale * money) + qudao.getBi_name());
			} else
				scaleTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Takes money from the tapped cell. The setText that follows runs afterTextChanged, which
	 * finds the same cell and draws the rate label once before the lines below draw it again with
	 * the same value.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		moneyAdapter.setSelectItem(position);
		money = Integer.parseInt(moneyAdapter.getItem(position));
		orderMoneyText.setText(money + "");
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(money + "=" + (scale * money)
					+ qudao.getBi_name());
		} else
			scaleTextView.setVisibility(View.GONE);
	}
}
