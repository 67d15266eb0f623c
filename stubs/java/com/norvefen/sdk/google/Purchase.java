/*
 * Stand-in for Google Play in-app billing's Purchase (the billing service can't be had here).
 */
package com.norvefen.sdk.google;

public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	/**
	 * Takes the SKU and payload as given; Google's Purchase parses them from the purchase JSON.
	 */
	public Purchase(String sku, String developerPayload, String originalJson, String signature) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String toString() {
		return "Purchase: " + originalJson;
	}
}
