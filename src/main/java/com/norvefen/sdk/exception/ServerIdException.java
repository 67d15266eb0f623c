/*
 * Thrown by DataVerification.verifyServerId for a null or blank server id.
 */
package com.norvefen.sdk.exception;

public class ServerIdException extends DataException {
	private static final long serialVersionUID = 1L;

	public ServerIdException(String message) {
		super(message);
	}
}
