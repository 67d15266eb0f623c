/*
 * Plain holder for the logged-in user's id, names, email and picture.
 */
package com.norvefen.sdk.services;

/**
 * 当前登录的用户
 */
public class TwoUser {
	public String uid;
	public String name;
	public String email;
	public String nickName;
	public String face;
}
