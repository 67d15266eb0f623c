/*
 * Tests the registration screen reached the way a player gets there: initPlatform brings the game
 * up, TwoLogin starts LoginActivity and its register link starts RegisterActivity, each built by
 * hand from its started intent. register fills address and password and clicks register. Success
 * shows up as loginResult 1 on the game listener, and each refusal as a toast with no listener
 * call.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvefen.sdk.PlatformTestSupport.GameListener;
import com.norvefen.sdk.platform.TwoPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private GameListener game;
	private RegisterActivity screen;

	@Before
	public void openRegisterScreen() throws Exception {
		game = PlatformTestSupport.initPlatform();
		// TwoLogin starts LoginActivity from the game's screen; its intent is taken from that
		// screen's queue.
		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game.activity).getNextStartedActivity())
				.setup().get();
		login.findViewById(R.id.login_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		screen = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	/**
	 * Leaves the agreement box as it is, so a test that unchecks it sees the rejection on its next
	 * call.
	 */
	private void register(String email, String password) {
		((EditText) screen.findViewById(R.id.register_username)).setText(email);
		((EditText) screen.findViewById(R.id.register_password)).setText(password);
		screen.findViewById(R.id.two_register_register).performClick();
	}

	@Test
	public void newAccountIsRegisteredAndLoggedIn() throws Exception {
		register("gus@mail.example", "secret7");
		// Registration goes through the server, so the test polls for the login callback.
		PlatformTestSupport.waitFor("login", () -> game.calls.contains("loginResult 1"));
		assertEquals("gus@mail.example", game.user.email);
		// The server stored the password exactly as typed.
		assertEquals("secret7", PlatformServer.account("gus@mail.example").password);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emailPasswordAndAgreementRules() {
		// Each rule is rejected with its own toast: an address that is not an email, the
		// three-character password abc outside 6 to 16, then the unchecked agreement.
		register("not-an-email", "secret7");
		assertEquals("親，郵箱是不是寫錯啦?", ShadowToast.getTextOfLatestToast());
		register("hal@mail.example", "abc");
		assertEquals("親，密碼必須為6-16位數字/字母哦", ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.register_agree)).setChecked(false);
		register("hal@mail.example", "secret8");
		assertEquals("請同意用戶服務協議", ShadowToast.getTextOfLatestToast());
		assertTrue(game.calls.isEmpty());

		// The agreement link starts AgreementActivity even with the box unchecked.
		screen.findViewById(R.id.register_agreement).performClick();
		assertEquals(AgreementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The typed address outlasts a rotation when no guest account was handed in.
		ActivityController<RegisterActivity> rotated = Robolectric.buildActivity(RegisterActivity.class, screen.getIntent()).setup();
		((EditText) rotated.get().findViewById(R.id.register_username)).setText("hal@mail.example");
		// recreate destroys and rebuilds the activity, so the address must come back from saved
		// state.
		rotated.recreate();
		assertEquals("hal@mail.example", ((EditText) rotated.get().findViewById(R.id.register_username)).getText().toString());
	}

	@Test
	public void addressAlreadyTakenShowsTheServersMessage() throws Exception {
		// The address is registered first, so registration fails and the toast shows the server's
		// message word for word.
		PlatformServer.addAccount("ivy@mail.example", "secret9");
		register("ivy@mail.example", "other99");
		PlatformTestSupport.waitFor("refusal", () -> "This customer email already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(game.calls.isEmpty());
	}
}
