/*
 * Stand-in for Google Play in-app billing's IabResult (the billing service can't be had here).
 */
package com.norvefen.sdk.google;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Prints the bare response number, where Google's IabResult adds a text description of the
	 * response.
	 */
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
