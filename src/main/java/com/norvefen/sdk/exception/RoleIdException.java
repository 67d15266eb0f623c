/*
 * Thrown by DataVerification.verifyRoleId for a null or blank role id.
 */
package com.norvefen.sdk.exception;

public class RoleIdException extends DataException {
	private static final long serialVersionUID = 1L;

	public RoleIdException(String message) {
		super(message);
	}
}
