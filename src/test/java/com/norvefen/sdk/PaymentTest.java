/*
 * Runs the SDK's payment flows under Robolectric against PlatformServer. Each test starts with a
 * logged-in user whose uid comes from a freshly added server account, and opens the charge centre
 * through TwoPlatform.TwoPayment. It then clicks channel views and builds each activity the centre
 * starts from its intent, handing popup results back with receiveResult. The shared listener
 * appends one string per callback to heard, so assertions check both which callbacks fired and
 * their order. Server replies arrive asynchronously, so tests wait through
 * PlatformTestSupport.waitFor, and the server's paying flag is cleared after every test.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.sdk.google.IabHelper;
import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.widget.TwoGameDailog;

import com.zaldanex.org.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Callbacks in arrival order, compared against exact lists, so an extra, missing or reordered
	 * callback fails a test; JUnit makes a new instance per test, so each test starts with it
	 * empty.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Set as the platform listener and also passed into every TwoPayment call; entries keep only
	 * the code, so changed messages never affect the assertions.
	 */
	private final TwoPlatformListener listener = new TwoPlatformListener() {
		@Override
		public void leavePlatform() {
			heard.add("leavePlatform");
		}

		@Override
		public void paymentResult(int code, String message) {
			heard.add("paymentResult " + code);
		}

		@Override
		public void googlepaymentResult(int code, String message, Purchase purchase) {
			heard.add("googlepaymentResult " + code);
		}
	};
	private Activity game;
	/**
	 * Filled in by initAndLogIn before it is handed to LoginService, so every test runs as this
	 * logged-in user.
	 */
	private final TwoUser user = new TwoUser();

	/**
	 * The order matters: the server must be up before initTwoPlatform asks for a session, and the
	 * account is added only after the session id has arrived.
	 */
	@Before
	public void initAndLogIn() throws Exception {
		PlatformTestSupport.startServer();
		// Static flag that paymentChecksAmountRoleServerAndGuests sets to true; clearing it here
		// keeps the guest branch out of every other test.
		TwoGuestSignInService.GUESTISLOGIN = false;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		TwoPlatform.initTwoPlatform(game, game.getString(R.string.game_id), "gameclient", "gameclient-key");
		PlatformTestSupport.waitFor("session id", () -> !TwoPlatform.two_sessionid.isEmpty());
		// The nanoTime suffix gives each setup a distinct address, so adding the account never
		// meets one already registered; the uid is the only field taken from the server, and name
		// and email are set to a fixed address.
		user.uid = PlatformServer.addAccount("payer" + System.nanoTime() + "@mail.example", "secret1").uid;
		user.email = user.name = "payer@mail.example";
		LoginService.setLoginUserInfo(user);
		TwoPlatform.getInstance().setListener(listener);
	}

	@After
	public void unpaid() {
		// Server state is static, so a test that turned paying on would otherwise make later
		// tests' orders come back paid.
		PlatformServer.setPaying(false);
	}

	/**
	 * Takes the intent off the shadow's started-activity queue, so each call sees the next launch
	 * once; the assertion fails with a message instead of a later NullPointerException.
	 */
	private Intent next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the message view of the newest dialog, so it works only when that dialog uses the
	 * TwoGameDailog layout; otherwise findViewById returns null and this throws.
	 */
	private String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twogame_dialog_message)).getText().toString();
	}

	/**
	 * Polls until the newest dialog is a showing TwoGameDailog whose message equals the text
	 * exactly; the text also labels the timeout failure.
	 */
	private void waitForDialog(String message) throws Exception {
		PlatformTestSupport.waitFor(message, () -> ShadowDialog.getLatestDialog() instanceof TwoGameDailog
				&& ShadowDialog.getLatestDialog().isShowing() && message.equals(dialogText()));
	}

	/** The game's TwoPayment with the channel map, the amount 10 and the product gold100. */
	private ChargeCenterActivity openCentre(String... shown) {
		return openCentreFor("10", shown);
	}

	/**
	 * Every channel key goes into the map, 1 for those named in shown and 0 for the rest;
	 * openCentre("MCD") gives MCD 1 and the other six 0. A return of 10 means the centre was
	 * started, and the activity is built from the intent the game received.
	 */
	private ChargeCenterActivity openCentreFor(String amount, String... shown) {
		Map<String, Integer> channels = new HashMap<String, Integer>();
		for (String channel : new String[] { "MCD", "MCDCARD", "FUN", "PALPAY", "GOOGLEPLAY", "MOL", "MOL_WALLET" }) {
			channels.put(channel, Arrays.asList(shown).contains(channel) ? 1 : 0);
		}
		assertEquals(10, TwoPlatform.getInstance().TwoPayment(game, "gold100", "Dragon", amount, channels,
				"role1", "s1", listener));
		return Robolectric.buildActivity(ChargeCenterActivity.class, next(game)).setup().get();
	}

	/** Opens the popup that picking a channel starts and hands its result back to the centre. */
	private Activity popup(ChargeCenterActivity centre, int channel, Class<? extends Activity> type) {
		centre.findViewById(channel).performClick();
		Intent intent = next(centre);
		// Checks the popup's class before building it, so a wrong channel view fails here instead
		// of during a cast.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Fills the card popup's number and password and clicks its confirm button, then passes the
	 * popup's own intent, result code and result intent to the centre as its result.
	 */
	private void confirmCard(ChargeCenterActivity centre, String number, String password) {
		Activity card = popup(centre, R.id.chargecenter_qudao2, PopumycardActivity.class);
		((EditText) card.findViewById(R.id.popu_mycardetname)).setText(number);
		((EditText) card.findViewById(R.id.popu_mycardetpass)).setText(password);
		// The button row is the fourth child of the password field's parent; index 1 confirms and
		// index 0 cancels, as refusedCardPaymentsShowAMessage relies on, so a layout change breaks
		// both tests.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) card.findViewById(R.id.popu_mycardetpass).getParent()).getChildAt(3);
		buttons.getChildAt(1).performClick();
		shadowOf(centre).receiveResult(card.getIntent(), shadowOf(card).getResultCode(),
				shadowOf(card).getResultIntent());
	}

	/** Waits for the payment page that an order opens and returns the page's intent. */
	private Intent waitForPage(Activity from) throws Exception {
		// Peeks so that polling leaves the launch queued; next then removes it, and later calls
		// see only later launches.
		PlatformTestSupport.waitFor("payment page", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent page = next(from);
		assertEquals(TwoGamePaymentWebActivity.class.getName(), page.getComponent().getClassName());
		return page;
	}

	/** The centre shows the mapped channels and the amount; a web order ends on its page's pay-over. */
	@Test
	public void paymentCentreOrdersAndThePagesPayOverReportsPayment() throws Exception {
		ChargeCenterActivity centre = openCentre("MCD");
		// Header fields joined by spaces: game name, amount, then the uid of the account added in
		// setup.
		assertEquals("Dragon 10 " + user.uid, text(centre, R.id.chargecenter_gameneme) + " "
				+ text(centre, R.id.chargecenter_num) + " " + text(centre, R.id.chargecenter_userid));
		// Only MCD was mapped to 1, so its view shows and the view for an unmapped channel is
		// gone.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.chargecenter_qudao1).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.chargecenter_qudao3).getVisibility());

		centre.findViewById(R.id.chargecenter_qudao1).performClick();
		assertEquals("300.0MyCard點", text(centre, R.id.chargecenter_unitcont) + text(centre, R.id.chargecenter_unitbit));
		centre.findViewById(R.id.twogame_order_commit).performClick();
		Intent page = waitForPage(centre);
		// ORDERID holds the most recent order id, read right after this order's page opened.
		String order = TwoGameApi.ORDERID;
		String url = page.getStringExtra("loadUrl");
		assertEquals("http://pay.acme-play.example/payment/page?order=" + order, url);
		Map<String, String> stored = PlatformServer.orders().get(order);
		assertEquals("300 role1 s1", stored.get("amount") + " " + stored.get("roleid") + " " + stored.get("serverid"));

		TwoGamePaymentWebActivity web = Robolectric.buildActivity(TwoGamePaymentWebActivity.class, page).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.chargecenter_webview_web);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// Loading must report 100 before the pay-over URL is intercepted, as in a real page load.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"http://pay.acme-play.example/payover?order=" + order);
		// The pay-over URL reports leavePlatform first and then paymentResult 1, and closes the
		// page.
		assertEquals(Arrays.asList("leavePlatform", "paymentResult 1"), heard);
		assertTrue(web.isFinishing());
		// Handing the page's result code back to the centre makes the centre finish too.
		shadowOf(centre).receiveResult(page, shadowOf(web).getResultCode(), null);
		assertTrue(centre.isFinishing());
	}

	/** The MyCard card popup pays by card; a MOL currency from its popup orders at once. */
	@Test
	public void cardAndWalletChannelsPay() throws Exception {
		ChargeCenterActivity centre = openCentre("MCDCARD", "MOL");
		// With paying on, the server answers the card order as paid, which the success dialog
		// below reflects.
		PlatformServer.setPaying(true);
		confirmCard(centre, "MC0001", "PW0001");
		waitForDialog("提示:支付成功");
		// The typed card number is stored on the order under card_no.
		assertEquals("MC0001", PlatformServer.orders().get(TwoGameApi.ORDERID).get("card_no"));
		// Callbacks are sent only once the dialog's confirm button is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.twogame_dialog_commint).performClick();
		assertEquals(Arrays.asList("leavePlatform", "paymentResult 1"), heard);

		// The same centre is reused for the second channel; its view opens the currency list
		// popup.
		Activity currencies = popup(centre, R.id.chargecenter_qudao6, PopuActivity.class);
		ListView list = (ListView) currencies.findViewById(R.id.popu_listview);
		assertEquals("MYR(林吉特)", list.getAdapter().getItem(0));
		// Picking a row sets the popup's result; delivering it to the centre places the order
		// straight away, with no commit click.
		shadowOf(list).performItemClick(0);
		shadowOf(centre).receiveResult(currencies.getIntent(), shadowOf(currencies).getResultCode(),
				shadowOf(currencies).getResultIntent());
		assertTrue(waitForPage(centre).getStringExtra("loadUrl").endsWith("?order=" + TwoGameApi.ORDERID));
		Map<String, String> stored = PlatformServer.orders().get(TwoGameApi.ORDERID);
		// The amount is converted to the chosen currency before it is stored: 10 at 3.3 gives 33,
		// and the currency code travels in the custom JSON.
		assertEquals("mol_new 33", stored.get("payment_method") + " " + stored.get("amount"));
		assertTrue(stored.get("custom").contains("\"CUID\":\"MYR\""));

		// The MOL wallet shows the converted amount: 3 at 3.3 MYR is 9.9.
		ChargeCenterActivity wallet = openCentreFor("3", "MOL_WALLET");
		Activity walletCurrencies = popup(wallet, R.id.chargecenter_qudao7, PopuActivity.class);
		shadowOf((ListView) walletCurrencies.findViewById(R.id.popu_listview)).performItemClick(0);
		shadowOf(wallet).receiveResult(walletCurrencies.getIntent(), shadowOf(walletCurrencies).getResultCode(),
				shadowOf(walletCurrencies).getResultIntent());
		// The converted amount appears in the unit field before the order page opens.
		assertEquals("9.9", text(wallet, R.id.chargecenter_unitcont));
		waitForPage(wallet);
	}

	/** The centre's Google Play channel, committed: the Google Play screen. */
	private GooglepaymentActivity openGooglePlay() {
		ChargeCenterActivity centre = openCentre("GOOGLEPLAY");
		// Picks the Google Play channel, then commits, which starts the Google Play screen.
		centre.findViewById(R.id.chargecenter_qudao5).performClick();
		centre.findViewById(R.id.twogame_order_commit).performClick();
		// Runs queued main-looper work so the Google Play screen's launch is queued before next
		// reads it.
		ShadowLooper.idleMainLooper();
		return Robolectric.buildActivity(GooglepaymentActivity.class, next(centre)).setup().get();
	}

	/** Google Play sets up, queries the inventory and ends a refused purchase unpaid. */
	@Test
	public void googlePlayPurchaseEndsUnpaid() throws Exception {
		GooglepaymentActivity google = openGooglePlay();
		// The screen shows the amount 10 passed to TwoPayment.
		assertEquals("將要儲值10美金", text(google, R.id.txt_money));
		// Idling lets setup and the inventory query finish, after which the newest dialog is no
		// longer showing.
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		google.findViewById(R.id.but_ok).performClick();
		ShadowLooper.idleMainLooper();
		Intent buy = next(google);
		// The purchase intent carries the product id given to TwoPayment.
		assertEquals("gold100", buy.getStringExtra("sku"));
		// A cancelled purchase closes the dialog, keeps the screen open and sends no callback.
		shadowOf(google).receiveResult(buy, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(google.isFinishing());
		assertTrue(heard.isEmpty());

		// The screen's other two buttons open the Google Play help page and customer care.
		google.findViewById(R.id.but_google).performClick();
		assertEquals(GoogleplayWebActivity.class.getName(), next(google).getComponent().getClassName());
		google.findViewById(R.id.but_error).performClick();
		assertEquals(CustomerCareActivity.class.getName(), next(google).getComponent().getClassName());
	}

	/** A purchase the billing stand-in makes is verified over HTTPS, consumed and reported. */
	@Test
	public void googlePlayPaidPurchaseIsVerifiedAndReported() throws Exception {
		GooglepaymentActivity google = openGooglePlay();
		ShadowLooper.idleMainLooper();
		PlatformServer.setPaying(true);
		// Queued in IabHelper before the buy click, so the purchase step finds this purchase
		// waiting.
		IabHelper.setPendingPurchase(new Purchase("gold100", "", "{\"productId\":\"gold100\"}", "signed"));
		google.findViewById(R.id.but_ok).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(google).receiveResult(next(google), Activity.RESULT_OK, new Intent());
		// Verification goes through the server off the main thread, so the test polls until
		// googlepaymentResult 1 arrives.
		PlatformTestSupport.waitFor("verification", () -> heard.contains("googlepaymentResult 1"));
		assertEquals("googleplay", PlatformServer.orders().get(TwoGameApi.ORDERID).get("payment_method"));
		assertTrue(google.isFinishing());
	}

	/** The start's button shows the payment views on the built-in config's channels; each orders. */
	@Test
	public void startShowsThePaymentViewsAndEachOrders() throws Exception {
		// The game's own screen is used here, so the channels come from its built-in configuration
		// instead of a channel map.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		TextView status = (TextView) start.findViewById(R.id.tips);
		ViewGroup buttons = (ViewGroup) status.getParent();
		// Index 0 is skipped and every other child is cast to TextView; the payment button is
		// found by its label.
		for (int i = 1; i < buttons.getChildCount(); i++) {
			if ("儲值視圖".equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		ShadowLooper.idleMainLooper();
		// The payment views sit two levels below the dialog content: index 0 is points, 1 card, 2
		// the third channel.
		ViewGroup views = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		views = (ViewGroup) views.getChildAt(0);

		View points = views.getChildAt(0);
		// Each view's scale text shows its rate, here 50.0 to 1500 coins.
		assertEquals("50.0 = 1500金幣", ((TextView) points.findViewById(R.id.twogame_payment_scale)).getText().toString());
		points.findViewById(R.id.twogame_order_commit).performClick();
		assertEquals("http://pay.acme-play.example/payment/page?order=" + TwoGameApi.ORDERID,
				waitForPage(start).getStringExtra("loadUrl"));

		View fun = views.getChildAt(2);
		assertEquals("300=300金幣", ((TextView) fun.findViewById(R.id.twogame_payment_scale)).getText().toString());
		fun.findViewById(R.id.twogame_order_commit).performClick();
		// Unlike the points order, this channel's page URL is PAYMENTPAGEURL with amount=300 as
		// its first query parameter.
		assertTrue(waitForPage(start).getStringExtra("loadUrl").startsWith(TwoGameApi.PAYMENTPAGEURL + "?amount=300&"));

		View card = views.getChildAt(1);
		assertEquals("50=1500金幣", ((TextView) card.findViewById(R.id.twogame_card_payment_scale)).getText().toString());
		((EditText) card.findViewById(R.id.twogame_payment_card_number)).setText("MC0002");
		((EditText) card.findViewById(R.id.twogame_payment_card_pwd)).setText("PW0002");
		PlatformServer.setPaying(true);
		card.findViewById(R.id.twogame_card_order_commit).performClick();
		waitForDialog("支付成功");
		ShadowDialog.getLatestDialog().findViewById(R.id.twogame_dialog_commint).performClick();
		// After the dialog is confirmed, the start screen's listener writes the callback into the
		// tips view.
		assertEquals("paymentResult 1", status.getText().toString());
	}

	/** TwoPayment's checks: amount below the minimum 6, no role 5, no server 4, a guest 19 and binding. */
	@Test
	public void paymentChecksAmountRoleServerAndGuests() {
		TwoPlatform platform = TwoPlatform.getInstance();
		// The int-amount overload takes amount, role, server, then the custom parameter; amount 0
		// gives 6.
		assertEquals(6, platform.TwoPayment(game, 0, "role1", "s1", "gold100", listener));
		// A role of a single space counts as missing, giving 5.
		assertEquals(5, platform.TwoPayment(game, 10, " ", "s1", "gold100", listener));
		assertEquals(4, platform.TwoPayment(game, 10, "role1", "", "gold100", listener));
		// None of the three refusals starts an activity.
		assertNull(shadowOf(game).getNextStartedActivity());

		TwoGuestSignInService.GUESTISLOGIN = true;
		// A guest is refused with 19, sent to the bind-account screen and shown a toast.
		assertEquals(19, platform.TwoPayment(game, 10, "role1", "s1", "gold100", listener));
		assertEquals(BindAccountActivity.class.getName(), next(game).getComponent().getClassName());
		assertEquals("遊客儲值前需綁定賬號", ShadowToast.getTextOfLatestToast());
	}

	/** The int-amount TwoPayment opens the centre on that amount; its order carries the game's custom parameter. */
	@Test
	public void intAmountPaymentOrdersWithTheCustomParameter() throws Exception {
		// The custom parameter sits in the overload's last text slot and ends up unchanged in the
		// order's custom field.
		assertEquals(10, TwoPlatform.getInstance().TwoPayment(game, 10, "role1", "s1", "custom-7", listener));
		// Returning 10 means the centre was started; it is built from the game's started intent as
		// in openCentreFor.
		ChargeCenterActivity centre = Robolectric.buildActivity(ChargeCenterActivity.class, next(game)).setup().get();
		assertEquals("10 " + user.uid, text(centre, R.id.chargecenter_num) + " " + text(centre, R.id.chargecenter_userid));
		centre.findViewById(R.id.chargecenter_qudao1).performClick();
		centre.findViewById(R.id.twogame_order_commit).performClick();
		waitForPage(centre);
		assertEquals("custom-7", PlatformServer.orders().get(TwoGameApi.ORDERID).get("custom"));
	}

	/** Card payments refused: empty card fields, a cancelled card popup, then the stand-in's unpaid answer. */
	@Test
	public void refusedCardPaymentsShowAMessage() throws Exception {
		// Empty card number and password are rejected with the error dialog.
		confirmCard(openCentre("MCDCARD"), "", "");
		waitForDialog("提示:您輸入的卡號和密碼有誤");
		ChargeCenterActivity centre = openCentre("MCDCARD");
		Activity cancelled = popup(centre, R.id.chargecenter_qudao2, PopumycardActivity.class);
		((ViewGroup) ((ViewGroup) cancelled.findViewById(R.id.popu_mycardetpass).getParent()).getChildAt(3)).getChildAt(0)
				.performClick();
		// The cancel button sets no result intent, so null is delivered, and the commit that
		// follows still has no card data.
		shadowOf(centre).receiveResult(cancelled.getIntent(), shadowOf(cancelled).getResultCode(), null);
		centre.findViewById(R.id.twogame_order_commit).performClick();
		waitForDialog("提示:您輸入的卡號和密碼有誤");
		// Paying is left off, so the server refuses this card and the failure dialog appears;
		// heard stays empty through all three cases.
		confirmCard(openCentre("MCDCARD"), "MC0003", "PW0003");
		waitForDialog("支付失敗：未能完成扣款");
		assertTrue(heard.isEmpty());
	}

	/** Leaving the payment page before paying asks first and reports no payment. */
	@Test
	public void leavingThePaymentPageUnpaidAsksFirst() {
		// The page opens on PAYMENTPAGEURL with no order, so nothing is ever paid on it.
		Intent page = new Intent(game, TwoGamePaymentWebActivity.class).putExtra("loadUrl", TwoGameApi.PAYMENTPAGEURL);
		TwoGamePaymentWebActivity web = Robolectric.buildActivity(TwoGamePaymentWebActivity.class, page).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.chargecenter_webview_web);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		web.findViewById(R.id.chargecenter_close).performClick();
		// Clicking close only asks; the confirm click that follows reports leavePlatform alone and
		// finishes the page.
		assertEquals("提示:請確認是否退出支付中心", dialogText());
		assertTrue(heard.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.twogame_dialog_commint).performClick();
		assertEquals(Arrays.asList("leavePlatform"), heard);
		assertTrue(web.isFinishing());
	}
}
