/*
 * Robolectric tests of LoginActivity and the login paths it offers: a typed account, remembered
 * accounts, field checks, a facebook token, quick registration and a third-party web page. Each
 * test opens the screen from TwoLogin's intent and checks what the game's listener records. The
 * last test also shows that a third-party login saves a cookie that the next TwoLogin uses through
 * the countdown dialog.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvefen.sdk.PlatformTestSupport.GameListener;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.widget.TwoLoginDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private GameListener game;

	@Before
	public void setUp() throws Exception {
		game = PlatformTestSupport.initPlatform();
	}

	/** TwoLogin with no saved user opens the login screen; the game starts it as it would. */
	private LoginActivity openLoginScreen() {
		assertEquals(10, TwoPlatform.getInstance().TwoLogin(game.activity, game));
		Intent next = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/**
	 * The click starts the login; any server result arrives later, so callers wait for it.
	 */
	private void login(LoginActivity screen, String user, String password) {
		((EditText) screen.findViewById(R.id.login_username)).setText(user);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		screen.findViewById(R.id.login_login).performClick();
	}

	@Test
	public void accountLoginTellsTheGameAndRemembersTheAccount() throws Exception {
		PlatformServer.addAccount("ann@mail.example", "secret1");
		LoginActivity screen = openLoginScreen();
		login(screen, "ann@mail.example", "secret1");

		PlatformTestSupport.waitFor("login", () -> game.calls.contains("loginResult 1"));
		assertEquals("ann@mail.example", game.user.email);
		assertTrue(LoginService.isLogin());
		assertTrue(screen.isFinishing());
		// A successful login also remembers the account as the last user, along with its password.
		assertEquals("ann@mail.example", GeneraryUsing.getLastLoginUser(screen));
		assertEquals("secret1", GeneraryUsing.getPasswordByUsername(screen, "ann@mail.example"));
	}

	@Test
	public void rememberedAccountsAreOfferedAgain() {
		GeneraryUsing.saveLoginUser(game.activity, "oli@mail.example", "secret13");
		GeneraryUsing.saveLoginUser(game.activity, "pam@mail.example", "secret14");
		// Auto-login is off, so TwoLogin opens the screen despite the saved accounts, and the
		// field is prefilled with the last one saved.
		GeneraryUsing.setIsAutoLogin(game.activity, false);
		LoginActivity screen = openLoginScreen();
		EditText user = (EditText) screen.findViewById(R.id.login_username);
		assertEquals("pam@mail.example", user.getText().toString());

		screen.findViewById(R.id.login_down_arrow).performClick();
		AlertDialog users = ShadowAlertDialog.getLatestAlertDialog();
		// The list's order is not assumed; the test finds the index of the wanted account and
		// checks that choosing it fills in its password too.
		int oli = shadowOf(users).getItems()[0].toString().equals("oli@mail.example") ? 0 : 1;
		shadowOf(users).clickOnItem(oli);
		assertEquals("oli@mail.example", user.getText().toString());
		assertEquals("secret13", ((EditText) screen.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		PlatformServer.addAccount("bob@mail.example", "secret2");
		LoginActivity screen = openLoginScreen();
		login(screen, "", "");
		// Empty fields are refused at once with a toast, while the wrong password's refusal comes
		// from the server and is awaited.
		assertEquals("親，還沒有填寫賬號哦", ShadowToast.getTextOfLatestToast());
		login(screen, "bob@mail.example", "");
		assertEquals("親，還沒有填寫密碼哦", ShadowToast.getTextOfLatestToast());

		login(screen, "bob@mail.example", "wrong99");
		PlatformTestSupport.waitFor("refusal", () -> "Invalid login or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(game.calls.contains("loginResult 1"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void facebookTokenLogsIn() throws Exception {
		LoginActivity screen = openLoginScreen();
		// Calls faceBookLogin directly with a token, and the stub server answers with an account
		// whose e-mail ends in @facebook.example.
		new LoginService(new TwoHttpResultCallBack(screen, null, 0)).faceBookLogin(screen, "fb-token-1", false);
		PlatformTestSupport.waitFor("facebook login", () -> game.calls.contains("loginResult 1"));
		assertTrue(game.user.email.endsWith("@facebook.example"));
	}

	@Test
	public void quickRegisterShowsTheNewAccountAndConfirmingLogsIn() throws Exception {
		LoginActivity screen = openLoginScreen();
		// isDebug is a static that later tests share, so it is on only while registering and is
		// reset in finally even if the wait fails.
		TwoConfigManager.isDebug = true;
		try {
			screen.findViewById(R.id.login_qregister).performClick();
			PlatformTestSupport.waitFor("account dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			TwoConfigManager.isDebug = false;
		}
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		String account = ((EditText) screen.findViewById(R.id.login_username)).getText().toString();
		// The dialog names the generated account, the server holds it, and no log line contains
		// its password.
		assertTrue(shadowOf(shown).getMessage().toString().contains("賬號:" + account));
		assertTrue(PlatformServer.account(account) != null);
		String password = PlatformServer.account(account).password;
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(password)));

		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PlatformTestSupport.waitFor("login", () -> game.calls.contains("loginResult 1"));
		assertEquals(account, game.user.email);
	}

	@Test
	public void thirdPartyPageLogsInAndItsCookieLogsInAgain() throws Exception {
		LoginActivity screen = openLoginScreen();
		// The third-party button opens TwoThirdLoginActivity with type "4", and the web view loads
		// the login URL with that type.
		screen.findViewById(R.id.login_qq).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TwoThirdLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("type"));

		TwoThirdLoginActivity page = Robolectric.buildActivity(TwoThirdLoginActivity.class, next).setup().get();
		WebView web = (WebView) page.findViewById(R.id.thirdlogin_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(TwoGameApi.iQiyiThirdLogin + "?") && url.contains("type=4"));
		// What the page's script does once it has loaded: hands its body to local_obj.showSource.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Adding 6, the length of "<body>", starts the substring just after the tag, so only the
		// inner body is handed to showSource.
		String body = html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
		((TwoThirdLoginActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj")).showSource(body);
		assertEquals("[loginResult 1]", game.calls.toString());
		assertTrue(page.isFinishing());
		String uid = game.user.uid;

		// The next start logs the same account in with the saved cookie, through the countdown.
		game.calls.clear();
		TwoPlatform.getInstance().TwoLogin(game.activity, game);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TwoLoginDialog);
		PlatformTestSupport.waitFor("auto login", () -> game.calls.contains("loginResult 1"));
		assertEquals(uid, game.user.uid);
	}
}
