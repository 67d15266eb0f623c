package com.zaldanex.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norvefen.sdk.PlatformTestSupport;
import com.norvefen.sdk.R;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.TwoMobileStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startInitialisesThePlatformAndFetchesTheSession() throws Exception {
		PlatformTestSupport.startServer();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		TextView status = (TextView) activity.findViewById(R.id.tips);
		assertEquals("initTwoPlatform 10", status.getText().toString());
		assertTrue(TwoConfigManager.isInitSDK());
		assertEquals("gameclient", TwoMobileStatus.soapUser);
		PlatformTestSupport.waitFor("session id", () -> !TwoPlatform.two_sessionid.isEmpty());
	}

	@Test
	public void initRejectsEmptySettingsInOrder() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).get();
		assertEquals(7, TwoPlatform.initTwoPlatform(activity, "", "", ""));
		assertEquals(20, TwoPlatform.initTwoPlatform(activity, "1", "", ""));
		assertEquals(21, TwoPlatform.initTwoPlatform(activity, "1", "u", null));
	}
}
