/*
 * Robolectric tests of the account centre and the account-level platform calls. Each test starts
 * from a platform initialised by PlatformTestSupport and a logged-in user with uid "42". Because
 * Robolectric only records started intents, each screen is built from the intent the previous
 * screen started, and the GameListener's recorded calls show what the game was told.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.sdk.PlatformTestSupport.GameListener;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

	private GameListener game;
	private final TwoPlatform platform = TwoPlatform.getInstance();

	@Before
	public void logIn() throws Exception {
		game = PlatformTestSupport.initPlatform();
		TwoUser user = new TwoUser();
		user.uid = "42";
		user.name = "max@mail.example";
		LoginService.setLoginUserInfo(user);
	}

	/**
	 * Asserts TwoAccountCenter's return code and then builds the AccountCenterActivity from the
	 * intent it started; withRole selects the overload that takes a role id and a server id.
	 */
	private AccountCenterActivity open(int expectedCode, boolean withRole) {
		int code = withRole ? platform.TwoAccountCenter(game.activity, "role1", "s1", game)
				: platform.TwoAccountCenter(game.activity, game);
		assertEquals(expectedCode, code);
		Intent next = shadowOf(game.activity).getNextStartedActivity();
		return Robolectric.buildActivity(AccountCenterActivity.class, next).setup().get();
	}

	/**
	 * Builds the row view through the adapter and clicks it, with the position also serving as the
	 * item id.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void accountCentreShowsTheUserAndItsRows() {
		AccountCenterActivity centre = open(10, true);
		assertEquals("max@mail.example", ((TextView) centre.findViewById(R.id.accountcenter_username)).getText().toString());
		ListView actions = (ListView) centre.findViewById(R.id.list1);
		// With a role and server given, the first list has two rows, and its first row opens the
		// charge centre.
		assertEquals(2, actions.getAdapter().getCount());
		click(actions, 0);
		Intent charge = shadowOf(centre).getNextStartedActivity();
		assertEquals(ChargeCenterActivity.class.getName(), charge.getComponent().getClassName());
		ChargeCenterActivity payment = Robolectric.buildActivity(ChargeCenterActivity.class, charge).setup().get();
		assertEquals("42", ((TextView) payment.findViewById(R.id.chargecenter_userid)).getText().toString());
		// The charge screen shows the logged-in uid "42" and "1" in its number field.
		assertEquals("1", ((TextView) payment.findViewById(R.id.chargecenter_num)).getText().toString());
		click((ListView) centre.findViewById(R.id.list2), 0);
		assertEquals(CustomerCareActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		click((ListView) centre.findViewById(R.id.list2), 1);
		assertEquals(AboutTwoActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		// The back button sends the game exactly one leavePlatform call and finishes the centre.
		centre.findViewById(R.id.accountcenter_back).performClick();
		assertEquals("[leavePlatform]", game.calls.toString());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void withoutRoleTheChargeRowIsHiddenAndChangeAccountAsksFirst() {
		AccountCenterActivity centre = open(10, false);
		ListView actions = (ListView) centre.findViewById(R.id.list1);
		// Without a role the first list has only one row, and that row asks for confirmation
		// before logging out.
		assertEquals(1, actions.getAdapter().getCount());
		click(actions, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("妳確定要注銷當前賬號嗎？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the confirmation, so the logout has finished
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LoginService.isLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		// A game that hands in no listener can still use the back key.
		assertEquals(10, platform.TwoAccountCenter(game.activity, null));
		AccountCenterActivity noListener = Robolectric.buildActivity(AccountCenterActivity.class,
				shadowOf(game.activity).getNextStartedActivity()).setup().get();
		// This step passes if the back key is handled without a listener and no exception is
		// thrown.
		noListener.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void guestsAreRefusedTheChargeAndMissingIdsAreReported() {
		// With the guest flag set, the centre shows the guest label and the charge row shows a
		// toast without starting any screen.
		TwoGuestSignInService.GUESTISLOGIN = true;
		AccountCenterActivity centre = open(10, true);
		assertEquals("遊客", ((TextView) centre.findViewById(R.id.accountcenter_username)).getText().toString());
		click((ListView) centre.findViewById(R.id.list1), 0);
		assertEquals("遊客充值前需綁定賬號", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(centre).getNextStartedActivity());

		// An empty role id answers 5 and an empty server id answers 4; each call leaves only one
		// id empty.
		assertEquals(5, platform.TwoAccountCenter(game.activity, "", "s1", game));
		assertEquals(4, platform.TwoAccountCenter(game.activity, "role1", "", game));
	}

	@Test
	public void changeAccountAndLogoutTellTheGame() {
		// The first change answers 10, tells the game logout, turns auto-login off and opens the
		// login screen; a second change and a logout then answer 0.
		assertEquals(10, platform.TwoChangeAccount(game.activity, game));
		assertEquals("[logout]", game.calls.toString());
		assertFalse(GeneraryUsing.getIsAutoLogin(game.activity));
		assertEquals(LoginActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, platform.TwoChangeAccount(game.activity, game));
		assertEquals(0, platform.TwoLogout(game));

		// Storing a fresh TwoUser makes logout answer 10 again and report a second logout call.
		LoginService.setLoginUserInfo(new TwoUser());
		assertEquals(10, platform.TwoLogout(game));
		assertEquals("[logout, logout]", game.calls.toString());
	}

	@Test
	public void callsBeforeInitAnswerNine() {
		// With the init flag cleared, login, account centre and logout all answer 9.
		TwoConfigManager.setInitSDK(game.activity, false);
		assertEquals(9, platform.TwoLogin(game.activity, game));
		assertEquals(9, platform.TwoAccountCenter(game.activity, game));
		assertEquals(9, platform.TwoLogout(game));
	}
}
