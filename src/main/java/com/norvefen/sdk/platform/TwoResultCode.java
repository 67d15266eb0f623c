/*
 * Integer result codes returned by the init, login, payment, update and config methods, grouped
 * into general success, login and payment results, input errors and update states.
 */
package com.norvefen.sdk.platform;

public class TwoResultCode {
	
	
	/**
	 * General success for calls such as init and update; it is distinct from the 1 used for login
	 * and payment success.
	 */
	public static final int SUCCESSCODE = 10; // 操作成功
	/**
	 * Login and payment share 0 for failure and 1 for success, so a caller must know which
	 * operation a code came from.
	 */
	public static final int ERRORPAYMENT = 0; // 支付失败
	public static final int ERRORLOGIN = 0; // 登录失败
	public static final int SUCCESSLOGIN = 1; // 登录成功
	public static final int SUCCESSPAYMENT = 1; // 支付成功
	public static final int GAMEIDERROR = 7; //gameId传入的是空的
	public static final int SOAPUSERERROR = 20; //soapuser传入的是空的
	public static final int SOAPPWDERROR = 21; //soappwd传入的是空的
	public static final int QUDAOIDERROR = 8; //渠道ID错误
	public static final int ROLERIDERROR = 5; //roleId传入的roleid为空
	public static final int SERVERIDERROR= 4; //serverId传入的serverid为空
	public static final int INITSDKERROR= 9; //error:你尚未初始化SDK，请先初始化
	public static final int DEVSERVERIDERROR= 11; //设置dev渠道参数出错
	public static final int PAYMENTMONEYERROR= 6; //传入的金额数字过小
	
	//更新状态
	public static final int TWOUPDATESTATUS_NONE           = 12;//无需更新
	/**
	 * The update states use 12 to 17, values no other code here uses.
	 */
	public static final int TWOUPDATESTATUS_UNMOUNTED_SDCARD = 13;//SD卡未挂载
    public static final int TWOUPDATESTATUS_CANCEL_UPDATE    = 14;// 取消更新
    public static final int TWOUPDATESTATUS_CHECK_FAILURE    = 15;// 检查新版本失败
    public static final int TWOUPDATESTATUS_FORCES_LOADING   = 16;// 强制升级
    public static final int TWOUPDATESTATUS_RECOMMEND_LOADING= 17;// 建议升级
    //平台成功码
    public static final int TWOPLATFORM_SUCCESS = 18; //回调成功
    
    public static final int TWOGUESTLOGIN = 19; // 游客登录
    
 
	
}
