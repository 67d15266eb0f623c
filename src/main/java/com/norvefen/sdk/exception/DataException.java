/*
 * Checked base type for the validation failures, so one catch handles all three.
 */
package com.norvefen.sdk.exception;

/**
 * 游戏传入数据校验失败
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}
}
