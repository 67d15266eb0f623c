/*
 * Helpers shared by the tests. They start PlatformServer, reset static SDK state left by earlier
 * tests and bring the platform up through the game's StartActivity. waitFor turns asynchronous
 * server replies into bounded waits by advancing the main looper between checks. GameListener
 * records each callback as a string in calls, in arrival order.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUpdateManager;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;

import com.zaldanex.org.StartActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

/** Starts the server stand-in, initialises the platform as the game does and waits for answers. */
public final class PlatformTestSupport {

	/** The game's listener: records what the platform tells it. */
	public static class GameListener extends TwoPlatformListener {
		public final List<String> calls = new ArrayList<String>();
		public TwoUser user;
		/** The game's own screen, where it calls the platform from. */
		public StartActivity activity;

		@Override
		public void loginResult(int code, TwoUser user) {
			// Keeps the user from the latest loginResult, so tests can read the logged-in
			// account's fields.
			this.user = user;
			calls.add("loginResult " + code);
		}

		@Override
		public void logout() {
			calls.add("logout");
		}

		@Override
		public void leavePlatform() {
			calls.add("leavePlatform");
		}

		@Override
		public void paymentResult(int code, String message) {
			calls.add("paymentResult " + code);
		}
	}

	private PlatformTestSupport() {
	}

	public static void startServer() throws Exception {
		PlatformServer.start();
	}

	/** Sets a private static field, for state that lasts from one test to the next. */
	public static void setStatic(Class<?> owner, String field, Object value) throws Exception {
		// getDeclaredField finds private fields, but only ones declared on owner itself; a renamed
		// field throws NoSuchFieldException.
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		// The null receiver works only because the field is static.
		f.set(null, value);
	}

	/** Starts the game, which initialises the platform; logged out, with a one-second auto-login countdown. */
	public static GameListener initPlatform() throws Exception {
		startServer();
		// Static login, guest, auto-login view and update flags are reset before the game screen
		// is built, because building it starts the platform.
		LoginService.isLogin = false;
		TwoGuestSignInService.GUESTISLOGIN = false;
		TwoUserManager.setOPENGUEST(false);
		TwoUserManager.setShowAutoLoginView(true);
		setStatic(TwoUpdateManager.class, "isUpdate", false);
		GameListener listener = new GameListener();
		listener.activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The one-second countdown is set after the screen exists and before the wait, alongside
		// the listener that receives its login.
		TwoUserManager.setDelayLogin(true, 1);
		TwoPlatform.getInstance().setListener(listener);
		waitFor("session id", () -> !TwoPlatform.two_sessionid.isEmpty());
		return listener;
	}

	/** Runs the main looper, its clock going on, until the condition holds; at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Wall-clock deadline of 10000 ms; each round advances the looper's clock 10 ms and sleeps
		// 10 ms so background threads can answer.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// Checks once more after the loop, so a condition that turns true in the last round still
		// passes; otherwise the failure names what.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
