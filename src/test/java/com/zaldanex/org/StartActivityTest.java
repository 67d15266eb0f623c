/*
 * Checks that building StartActivity initialises the platform and fetches a session id from
 * PlatformServer. It also checks that each button beside the tips view reaches the platform and
 * writes its answer into the tips text, and that initTwoPlatform checks its three settings in
 * order.
 */
package com.zaldanex.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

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
		// The session id arrives after setup returns, so the test polls until it is non-empty.
		PlatformTestSupport.waitFor("session id", () -> !TwoPlatform.two_sessionid.isEmpty());
	}

	@Test
	public void eachButtonReachesThePlatform() throws Exception {
		StartActivity activity = PlatformTestSupport.initPlatform().activity;
		TextView status = (TextView) activity.findViewById(R.id.tips);
		ViewGroup buttons = (ViewGroup) status.getParent();
		List<String> answers = new ArrayList<String>();
		// Starts at 1, so the layout's first child is never clicked; the expected list follows the
		// remaining children in order.
		for (int i = 1; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).performClick();
			// Read right after each click, so each answer is the text that click's handler left.
			answers.add(status.getText().toString());
		}
		assertEquals("[TwoLogin 10, TwoGeustLogin 10, TwoAccountCenter 10, TwoPayment 10, paymentViews 儲值前請先登錄, TwoChangeAccount 0, TwoLogout 0,"
				+ " updateAppVersionCheck 10, updateAppVersion 10, events 10 10 10 10, events 10 10 10 10, events 10 10 10 10]",
				answers.toString());
	}

	@Test
	public void initRejectsEmptySettingsInOrder() {
		// Built without setup(), so onCreate has not run and the activity has not initialised the
		// platform.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).get();
		assertEquals(7, TwoPlatform.initTwoPlatform(activity, "", "", ""));
		assertEquals(20, TwoPlatform.initTwoPlatform(activity, "1", "", ""));
		// The first empty setting decides the answer: 7, then 20, then 21; null counts as empty
		// for the third.
		assertEquals(21, TwoPlatform.initTwoPlatform(activity, "1", "u", null));
	}
}
