/*
 * Checks, against the in-process PlatformServer, that game events reach the stats endpoint and the
 * ad log. It also checks that an ad-log post that fails is kept in SharedPreferences and sent on a
 * later call, that empty ids are refused, and that calls made with the init flag cleared answer 9.
 * The server's lists and the SDK's flags are statics shared by every test in the JVM, so setUp and
 * tearDown reset them each time.
 */
package com.zaldanex.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.norvefen.sdk.PlatformTestSupport;
import com.norvefen.sdk.R;
import com.norvefen.sdk.platform.TwoAdManager;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUpdateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;

/** Role and game events, the ad log; calls before init. */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

	private StartActivity game;

	@Before
	public void setUp() throws Exception {
		PlatformTestSupport.startServer();
		// Cleared before the activity is built, so each test starts with it false, whatever an
		// earlier test left.
		PlatformTestSupport.setStatic(TwoAdManager.class, "ISPOSTOPEN", false);
		PlatformServer.events().clear();
		PlatformServer.adLog().clear();
		game = Robolectric.buildActivity(StartActivity.class).setup().get();
		Bundle meta = new Bundle();
		meta.putBoolean("POSTBAIDU", true);
		// Set after setup(), so the POSTBAIDU meta-data is seen only by code that reads it after
		// the activity was created.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
	}

	@After
	public void tearDown() throws Exception {
		PlatformTestSupport.setStatic(TwoAdManager.class, "ISPOSTBAIDU", false);
		// Reset even when a test fails midway, so later tests don't find the ad log dropping
		// connections.
		PlatformServer.setAdLogDown(false);
	}

	@Test
	public void gameEventsReachTheServerAndTheAdLog() throws Exception {
		game.gameEvents(null);

		assertEquals("events 10 10 10 10", ((TextView) game.findViewById(R.id.tips)).getText().toString());
		// The events arrive after gameEvents returns, so the test polls until there are exactly
		// three.
		PlatformTestSupport.waitFor("events", () -> PlatformServer.events().size() == 3);
		List<String> events = new ArrayList<>();
		PlatformServer.events().forEach(event -> events.add(event.get("event")));
		// The server handles each request on a pooled thread, so arrival order can vary; sorting
		// makes the check independent of order.
		Collections.sort(events);
		assertEquals("[activate, open, togame]", events.toString());
		assertEquals("s1 role1 10002", PlatformServer.events().get(0).get("serverid") + " "
				+ PlatformServer.events().get(0).get("roleid") + " " + PlatformServer.events().get(0).get("gameid"));
		PlatformTestSupport.waitFor("ad log", () -> PlatformServer.adLog().size() == 2);
		// Two entries in either order, each with op activate or start; the leading .* lets other
		// parameters come before op.
		assertTrue(String.join(" ", PlatformServer.adLog()).matches(".*op=(activate|start) .*op=(activate|start)"));
	}

	@Test
	public void unreachableAdLogKeepsThePostAndSendsItAgain() throws Exception {
		SharedPreferences kept = game.getSharedPreferences("baiduadvertisement", 0);
		PlatformServer.setAdLogDown(true);
		TwoPlatform.createRole(game, "s1");
		// The server closes the connection unanswered, and the test expects the failed post to be
		// kept under twobaidu.
		PlatformTestSupport.waitFor("kept post", () -> kept.getString("twobaidu", "").equals("activate"));

		PlatformServer.setAdLogDown(false);
		TwoPlatform.createRole(game, "s1");
		// Once the second call goes through, two entries are expected and the kept value emptied.
		PlatformTestSupport.waitFor("resent post", () -> PlatformServer.adLog().size() == 2);
		assertEquals("", kept.getString("twobaidu", ""));
		// Only the ad log was down, so both createRole calls are expected to reach the stats
		// endpoint.
		PlatformTestSupport.waitFor("events", () -> PlatformServer.events().size() == 2);
	}

	@Test
	public void emptyIdsAreRefused() {
		assertEquals(5, TwoPlatform.getInstance().setRoleIdAndServerId("", "s1"));
		assertEquals(4, TwoPlatform.getInstance().setRoleIdAndServerId("role1", ""));
		assertEquals(4, TwoPlatform.createRole(game, ""));
		// A server id of one space counts as empty too.
		assertEquals(4, TwoPlatform.enterGame(game, " "));
	}

	@Test
	public void callsBeforeInitAnswer9() throws Exception {
		TwoConfigManager.setInitSDK(game, false);
		// Set to false so a value left by another test can't change these answers.
		PlatformTestSupport.setStatic(TwoUpdateManager.class, "isUpdate", false);

		assertEquals(9, TwoPlatform.getInstance().setRoleIdAndServerId("role1", "s1"));
		assertEquals(9, TwoPlatform.createRole(game, "s1"));
		assertEquals(9, TwoPlatform.enterGame(game, "s1"));
		assertEquals(9, TwoPlatform.startGame(game));
		assertEquals(9, TwoPlatform.updateAppVersionCheck(game, null));
		assertEquals(9, TwoPlatform.updateAppVersion(game, null));
	}
}
