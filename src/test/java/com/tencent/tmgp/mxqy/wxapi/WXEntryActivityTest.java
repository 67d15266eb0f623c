/*
 * Checks that WXEntryActivity, started with a bare ACTION_VIEW intent and no extras, finishes
 * during setup instead of staying open.
 */
package com.tencent.tmgp.mxqy.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat's entry starts on the MSDK stand-in, takes the intent and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void entryTakesWeChatsIntentAndCloses() {
		Intent fromWeChat = new Intent(Intent.ACTION_VIEW);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
		assertTrue(entry.isFinishing());
	}
}
