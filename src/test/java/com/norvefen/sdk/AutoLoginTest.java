/*
 * Robolectric tests of login from a saved account, whether it is stored as a password, as a
 * third-party cookie or in another game's SD-card cache. A saved account makes TwoLogin show a
 * TwoLoginDialog that fills in the account and counts down before logging in. The tests check that
 * the dialog shows the right account, that the game's listener gets the login result, and that
 * pressing change-account during the countdown stops it.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.norvefen.sdk.PlatformTestSupport.GameListener;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.widget.TwoLoginDialog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	private GameListener game;

	@Before
	public void setUp() throws Exception {
		game = PlatformTestSupport.initPlatform();
	}

	/** The auto-login dialog, once it shows the saved account. */
	private TwoLoginDialog loginDialog() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		PlatformTestSupport.waitFor("the account shown", () -> account(dialog).length() > 0);
		assertTrue(String.valueOf(dialog), dialog instanceof TwoLoginDialog);
		return (TwoLoginDialog) dialog;
	}

	private static String account(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.twogame_current_account)).getText().toString();
	}

	@Test
	public void savedAccountCountsDownThenLogsIn() throws Exception {
		// The account must exist on the stub server for the login after the countdown to succeed
		// with loginResult 1.
		PlatformServer.addAccount("cat@mail.example", "secret3");
		GeneraryUsing.saveLoginUser(game.activity, "cat@mail.example", "secret3");

		assertEquals(10, TwoPlatform.getInstance().TwoLogin(game.activity, game));
		TwoLoginDialog dialog = loginDialog();
		assertEquals("cat@mail.example", account(dialog));
		assertEquals("正常帳號", ((TextView) dialog.findViewById(R.id.twogame_account_type)).getText().toString());
		PlatformTestSupport.waitFor("auto login", () -> game.calls.contains("loginResult 1"));
		assertEquals("cat@mail.example", game.user.email);
	}

	@Test
	public void changeAccountButtonOpensTheLoginScreen() throws Exception {
		GeneraryUsing.saveLoginUser(game.activity, "dan@mail.example", "secret4");
		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		loginDialog().findViewById(R.id.twogame_change_user).performClick();

		assertEquals(LoginActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
		// Two seconds of main-looper time would let a countdown run; the empty call list shows the
		// login never happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(game.calls.isEmpty());

		// The same during a third-party account's countdown: its user-info request never goes out.
		GeneraryUsing.saveThirdLoginUser(game.activity, "4", "cookie-2", "Ned");
		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		TwoLoginDialog third = loginDialog();
		third.findViewById(R.id.twogame_change_user).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The wait label still shows its checking text, so the countdown never started.
		assertEquals("檢測賬號中...", ((TextView) third.findViewById(R.id.twogame_wait_time)).getText().toString());
	}

	@Test
	public void withoutTheSwitchViewItLogsInBehindAProgressDialog() throws Exception {
		PlatformServer.addAccount("eve@mail.example", "secret5");
		GeneraryUsing.saveLoginUser(game.activity, "eve@mail.example", "secret5");
		// With the switch view off, the saved account logs in behind a progress dialog instead of
		// a countdown dialog.
		TwoPlatform.getInstance().setShowSwitchAccount(false);

		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TwoProgressDialog);
		PlatformTestSupport.waitFor("login", () -> game.calls.contains("loginResult 1"));
	}

	@Test
	public void accountCachedByAnotherGameLogsInFast() throws Exception {
		// External storage must be mounted before the SD-card cache can be written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformServer.addAccount("fay@mail.example", "secret6");
		String otherGame = "20001";
		// The cache is JSON in which AllLoginUser is itself a JSON string, which is why its quotes
		// are backslash-escaped. It maps the name to the encrypted password, and gameids names
		// only the other game.
		GeneraryUsing.saveCacheDataToSDCard(game.activity, "{\"LastLoginName\":\"fay@mail.example\",\"gameids\":\"" + otherGame
				+ "\",\"AllLoginUser\":\"{\\\"fay@mail.example\\\":\\\""
				+ com.norvefen.sdk.util.SimpleCrypto.encrypt("YOUR_ENCRYPTION_KEY", "secret6") + "\\\"}\"}");

		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		assertEquals("fay@mail.example", account(loginDialog()));
		PlatformTestSupport.waitFor("fast login", () -> game.calls.contains("loginResult 1"));
		// After the login, the cache's gameids includes 10002.
		assertTrue(GeneraryUsing.getCacheDataByKey(game.activity, "gameids").contains("10002"));
	}

	@Test
	public void savedThirdPartyCookieTheServerDoesNotKnowIsRefused() throws Exception {
		// Saves a type "4" account with a cookie the stub server does not know. The dialog shows
		// its type label and publishes the cookie in TwoGameApi.iQiyiAuthCookie, then the refusal
		// arrives as loginResult 0 with a toast, and the dialog is dismissed.
		GeneraryUsing.saveThirdLoginUser(game.activity, "4", "cookie-1", "Ned");
		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		TwoLoginDialog dialog = loginDialog();
		assertEquals("騰訊", ((TextView) dialog.findViewById(R.id.twogame_account_type)).getText().toString());
		assertEquals("cookie-1", TwoGameApi.iQiyiAuthCookie);
		PlatformTestSupport.waitFor("refusal", () -> game.calls.contains("loginResult 0"));
		assertEquals("登錄已過期", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
