/*
 * Holds one payment channel's settings as strings, read once from a JSON object in the constructor
 * and then only exposed through getters.
 */
package com.norvefen.sdk.adapter;

import org.json.JSONObject;

/**
 * One payment channel, read from an entry of TwoPaymetManager's QUDAO config
 * (QUDAO_ID, QUDAO_NAME, PAY_TYPE, PAY_MONEY, BI_PER_RMB, DLINK, BI_NAME). A missing key gives "".
 */
public class TwoQudao {
	private String qudao_id;
	private String qudao_name;
	private String type;
	private String pay_money;
	private String bi_per_rmb;
	private String dlink;
	private String bi_name;

	/**
	 * json must not be null; a non-string value such as a number is stored as its string form, so
	 * 10 becomes "10".
	 */
	public TwoQudao(JSONObject json) {
		qudao_id = json.optString("QUDAO_ID");
		qudao_name = json.optString("QUDAO_NAME");
		type = json.optString("PAY_TYPE");
		pay_money = json.optString("PAY_MONEY");
		bi_per_rmb = json.optString("BI_PER_RMB");
		dlink = json.optString("DLINK");
		bi_name = json.optString("BI_NAME");
	}

	public String getQudao_id() {
		return qudao_id;
	}

	public String getQudao_name() {
		return qudao_name;
	}

	/** PAY_TYPE */
	public String getType() {
		return type;
	}

	/** Comma-separated amounts, e.g. "50,100,150". */
	public String getPay_money() {
		return pay_money;
	}

	public String getBi_per_rmb() {
		return bi_per_rmb;
	}

	/** "open": the payment page is opened directly; "close": an order is posted first. */
	public String getDlink() {
		return dlink;
	}

	public String getBi_name() {
		return bi_name;
	}
}
