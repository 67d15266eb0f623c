/*
 * Thrown by DataVerification.verifyPayment for an amount below 1.
 */
package com.norvefen.sdk.exception;

public class PaymentMoneyException extends DataException {
	private static final long serialVersionUID = 1L;

	public PaymentMoneyException(String message) {
		super(message);
	}
}
