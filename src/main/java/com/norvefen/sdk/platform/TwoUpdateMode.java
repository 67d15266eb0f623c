/*
 * Three update choices: the SDK's flow, managed by the game, or no check.
 */
package com.norvefen.sdk.platform;

public  enum TwoUpdateMode {
	/**
	 * 走two检查更新流程
	 */
	TWOUPDATE,  
	/**
	 * 用户自行管理更新
	 */
	GAMEUPDATE,
	/**
	 * 不进行检查更新
	 */
	NOTUPDATE
}
