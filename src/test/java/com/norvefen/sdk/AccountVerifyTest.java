/*
 * Tests AccountVerify's login and logout against the stub PlatformServer, checking each result
 * constant and the fields a successful login fills in.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvefen.sdk.services.AccountVerify;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AccountVerifyTest {

	@Test
	public void loginAnswersTheUsersFieldsAndLogoutEndsIt() throws Exception {
		// Starts the stub server before any account is added, so the accounts exist only in that
		// server.
		PlatformTestSupport.startServer();
		PlatformServer.Account kim = PlatformServer.addAccount("kim@mail.example", "secret11");
		AccountVerify verify = AccountVerify.getInstance();

		assertEquals(AccountVerify.LOGIN_SUCC, verify.Login("kim@mail.example", "secret11", "7"));
		assertTrue(verify.isLogin());
		assertEquals(kim.uid, verify.getM_strUID());
		assertEquals("kim@mail.example", verify.getDisplayName());
		// "300" is the repeat interval the stub server returns for a successful login.
		assertEquals("300", verify.getRepeatInterval());
		verify.Logout();
		assertFalse(verify.isLogin());
	}

	@Test
	public void unknownUserWrongPasswordAndEmptyInput() throws Exception {
		PlatformTestSupport.startServer();
		PlatformServer.addAccount("lee@mail.example", "secret12");
		AccountVerify verify = AccountVerify.getInstance();
		assertEquals(AccountVerify.LOGIN_ERR_NOUSER, verify.Login("nobody@mail.example", "secret12", "7"));
		// A failed login leaves isLogin false, and an empty password gives the generic error
		// rather than the password error.
		assertEquals(AccountVerify.LOGIN_ERR_PASS, verify.Login("lee@mail.example", "wrong12", "7"));
		assertFalse(verify.isLogin());
		assertEquals(AccountVerify.LOGIN_ERR_GENERIC, verify.Login("lee@mail.example", "", "7"));

		// Logout before any login: nothing to end.
		Constructor<AccountVerify> fresh = AccountVerify.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		fresh.newInstance().Logout();
	}
}
