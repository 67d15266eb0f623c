/*
 * Checks the SDK's plain web screens. Each screen loads its TwoGameApi URL into a WebView, shows a
 * loading dialog while progress is below 100 and dismisses it at 100. With neither a network nor
 * wifi it shows a toast and loads nothing. url builds a screen and returns the last URL its
 * WebView loaded, or null when none was.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.norvefen.sdk.services.TwoGameApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private static WebView page(Activity screen, int id) {
		return (WebView) screen.findViewById(id);
	}

	@Test
	public void eachPageLoadsItsUrlWithTheLoadingDialog() {
		assertEquals(TwoGameApi.kIPhoneAgreementURL, url(AgreementActivity.class, R.id.agreement_webview));
		assertEquals(TwoGameApi.FindPwdURL, url(FindPwdActivity.class, R.id.agreement_webview));
		assertEquals(TwoGameApi.kServiceURL, url(CustomerCareActivity.class, R.id.agreement_webview));
		assertEquals(TwoGameApi.AboutUrl, url(AboutTwoActivity.class, R.id.agreement_webview));
		assertEquals(TwoGameApi.googleplay, url(GoogleplayWebActivity.class, R.id.agreement_webview));

		AgreementActivity screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		WebView view = page(screen, R.id.agreement_webview);
		// Progress below 100 keeps the loading dialog showing.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 30);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		// Runs queued main-looper work so a dismiss posted at 100 has taken effect before the
		// check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String url(Class<? extends Activity> screen, int webView) {
		return shadowOf(page(Robolectric.buildActivity(screen).setup().get(), webView)).getLastLoadedUrl();
	}

	@Test
	public void offlineShowsAToastAndLoadsNothing() {
		Context app = RuntimeEnvironment.getApplication();
		// Both the active network and wifi are cleared, so the screen's check finds no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Null means loadUrl was never called on the WebView.
		assertNull(url(CustomerCareActivity.class, R.id.agreement_webview));
		assertEquals("當前網絡不可用,請檢查網絡設置", ShadowToast.getTextOfLatestToast());
	}
}
