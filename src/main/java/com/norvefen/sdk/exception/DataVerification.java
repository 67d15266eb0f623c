/*
 * Static checks on values a game passes in, each throwing its own DataException subtype so the
 * caller can tell which value failed.
 */
package com.norvefen.sdk.exception;

/**
 * 校验游戏传入的角色ID、服务器ID和充值金额
 */
public class DataVerification {

	/** 角色ID为空时抛出 RoleIdException (TwoResultCode.ROLERIDERROR) */
	public static void verifyRoleId(String roleId) throws RoleIdException {
		// trim makes an all-space id count as empty, so "  " fails.
		if (roleId == null || roleId.trim().length() == 0) {
			throw new RoleIdException("roleId is empty");
		}
	}

	/** 服务器ID为空时抛出 ServerIdException (TwoResultCode.SERVERIDERROR)，否则返回该ID */
	public static String verifyServerId(String serverId) throws ServerIdException {
		if (serverId == null || serverId.trim().length() == 0) {
			throw new ServerIdException("serverId is empty");
		}
		// The value is returned as given, without trimming.
		return serverId;
	}

	/** 金额小于1时抛出 PaymentMoneyException (TwoResultCode.PAYMENTMONEYERROR) */
	public static void verifyPayment(int money) throws PaymentMoneyException {
		// Zero and negative amounts fail; 1 is the smallest amount that passes.
		if (money < 1) {
			throw new PaymentMoneyException("money too small: " + money);
		}
	}
}
