/*
 * Stand-in for Google Play in-app billing's Inventory (the billing service can't be had here):
 * the purchases the stand-in billing service holds, by SKU.
 */
package com.norvefen.sdk.google;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * Holds only purchases, copied at query time; Google's Inventory also holds SKU details.
	 */
	Inventory(Map<String, Purchase> owned) {
		purchases.putAll(owned);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
