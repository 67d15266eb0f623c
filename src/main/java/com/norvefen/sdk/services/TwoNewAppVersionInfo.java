/*
 * Plain holder for the fields of an update-check answer.
 */
package com.norvefen.sdk.services;

/**
 * 服务器返回的新版本信息
 */
public class TwoNewAppVersionInfo {
	public String tip_title;
	public String tip_content;
	public String tip_url;
	public String game_version;
	public int force_update;
	public int status;
}
