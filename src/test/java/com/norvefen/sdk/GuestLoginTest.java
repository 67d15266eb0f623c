/*
 * Robolectric tests of guest sign-in from the login screen and the bind offer that follows. The
 * signInAsGuest helper takes the guest path and checks the guest flags, then the tests check that
 * the game is told only after the user picks later or finishes binding, and that binding clears
 * guest mode and sends the server a guest_bind event.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvefen.sdk.PlatformTestSupport.GameListener;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.util.GeneraryUsing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

	private GameListener game;

	@Before
	public void setUp() throws Exception {
		game = PlatformTestSupport.initPlatform();
	}

	/** The login screen's guest button, after openGuest(true), signs the device in and offers binding. */
	private TwoBindDialog signInAsGuest() throws Exception {
		TwoPlatform.openGuest(true);
		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game.activity).getNextStartedActivity())
				.setup().get();
		login.findViewById(R.id.twogame_guest_login).performClick();
		PlatformTestSupport.waitFor("bind offer", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TwoBindDialog.class.getName(), next.getComponent().getClassName());
		assertTrue(TwoGuestSignInService.GUESTISLOGIN);
		assertTrue(GeneraryUsing.getGuestFlag(login));
		assertTrue(login.isFinishing());
		return Robolectric.buildActivity(TwoBindDialog.class, next).setup().get();
	}

	@Test
	public void guestLaterTellsTheGameItIsLoggedIn() throws Exception {
		TwoBindDialog offer = signInAsGuest();
		String uid = LoginService.getUser().uid;
		// Choosing later sends loginResult 1 for the guest's own uid and closes the offer.
		offer.findViewById(R.id.twogame_unbind_account).performClick();
		assertEquals("[loginResult 1]", game.calls.toString());
		assertEquals(uid, game.user.uid);
		assertTrue(offer.isFinishing());
	}

	@Test
	public void bindingEndsGuestModeAndTellsTheGame() throws Exception {
		TwoBindDialog offer = signInAsGuest();
		offer.findViewById(R.id.twogame_bind_account).performClick();
		Intent next = shadowOf(offer).getNextStartedActivity();
		BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, next).setup().get();

		EditText email = (EditText) bind.findViewById(R.id.bind_username);
		EditText password = (EditText) bind.findViewById(R.id.bind_password);
		// An address without a domain suffix is refused first, then a five-character password,
		// each with its own toast and before any request.
		email.setText("jon@mail");
		password.setText("secret10");
		bind.findViewById(R.id.two_bind_btn).performClick();
		assertEquals("親，郵箱是不是寫錯啦?", ShadowToast.getTextOfLatestToast());
		email.setText("jon@mail.example");
		password.setText("short");
		bind.findViewById(R.id.two_bind_btn).performClick();
		assertEquals("親，密碼必須爲6-16位數字/字母哦", ShadowToast.getTextOfLatestToast());

		password.setText("secret10");
		bind.findViewById(R.id.two_bind_btn).performClick();
		// Binding completes asynchronously, so finishing is awaited. The game is then told
		// loginResult 1 with the new e-mail, both guest flags are cleared and the server stores
		// the password.
		PlatformTestSupport.waitFor("binding", () -> bind.isFinishing());
		assertEquals("[loginResult 1]", game.calls.toString());
		assertEquals("jon@mail.example", game.user.email);
		assertFalse(TwoGuestSignInService.GUESTISLOGIN);
		assertFalse(GeneraryUsing.getGuestFlag(bind));
		assertEquals("secret10", PlatformServer.account("jon@mail.example").password);
		// The bind event may reach the stub server after the screen finishes, so it is polled; it
		// must carry the bound user's uid.
		PlatformTestSupport.waitFor("bind event", () -> PlatformServer.events().stream()
				.anyMatch(e -> "guest_bind".equals(e.get("event")) && game.user.uid.equals(e.get("uid"))));
	}
}
