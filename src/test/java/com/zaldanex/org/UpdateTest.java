/*
 * Drives the update check and the update install through StartActivity's checkUpdate and update
 * handlers, while PlatformServer serves a descriptor built per test. The tips text carries each
 * answer, and updateDialog starts an update and returns the AlertDialog it shows.
 * TwoUpdateManager's isUpdate static is set to false before each flow, and the descriptor is
 * cleared after each test, because both outlive a single test.
 */
package com.zaldanex.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norvefen.sdk.PlatformTestSupport;
import com.norvefen.sdk.R;
import com.norvefen.sdk.platform.TwoUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.PlatformServer;

/** The update check and the update install, from the start's buttons. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private StartActivity game;

	@Before
	public void setUp() throws Exception {
		PlatformTestSupport.startServer();
		PlatformTestSupport.setStatic(TwoUpdateManager.class, "isUpdate", false);
		// Mounted so the download can be written under external storage, where the install test
		// expects the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	@After
	public void serveTheDataFileAgain() {
		// Null makes the server read stubs/update.json again instead of this test's descriptor.
		PlatformServer.setUpdateDescriptor(null);
	}

	private static void serve(String version, int force) {
		// force is spliced in as a JSON number and the version as a string.
		PlatformServer.setUpdateDescriptor("{\"status\":1,\"force_update\":" + force + ",\"game_version\":\"" + version
				+ "\",\"tip_title\":\"New\",\"tip_content\":\"Fixes\",\"tip_url\":\"http://updates.example/download/g.apk\"}");
	}

	private void waitForTips(String text) throws InterruptedException {
		TextView tips = (TextView) game.findViewById(R.id.tips);
		PlatformTestSupport.waitFor(text, () -> tips.getText().toString().equals(text));
	}

	private AlertDialog updateDialog() throws InterruptedException {
		game.update(null);
		PlatformTestSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void checkDeliversTheDescriptor() throws Exception {
		serve("1.1", 0);
		game.checkUpdate(null);
		waitForTips("update check 18 1.1");
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// The package manager reads the downloaded file as this app, signed alike.
		Signature[] signed = { new Signature("c0ffee") };
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures = signed;
		PackageInfo archive = new PackageInfo();
		archive.packageName = game.getPackageName();
		archive.applicationInfo = game.getApplicationInfo();
		archive.signatures = signed;
		String apk = Environment.getExternalStorageDirectory() + "/2twotwo/Security.apk";
		// Maps the download path to this archive info, so the package manager answers for the file
		// even though the server sends only text.
		shadowOf(game.getPackageManager()).setPackageArchiveInfo(apk, archive);
		serve("1.1", 0);

		AlertDialog dialog = updateDialog();
		assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("以後更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForTips("update 18 17");
		// Read right after the tips change; the test expects the latest dialog at that moment to
		// be the download's progress dialog.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		// The test waits for the activity to finish as the sign that the install was started.
		PlatformTestSupport.waitFor("install", () -> game.isFinishing());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The progress dialog must be closed by the time the install intent has been sent.
		assertFalse(progress.isShowing());
	}

	@Test
	public void laterAndForcedUpdate() throws Exception {
		serve("1.1", 0);
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForTips("update 18 14");

		// Reset again so the second update call starts from the same flag value as the first.
		PlatformTestSupport.setStatic(TwoUpdateManager.class, "isUpdate", false);
		serve("1.1", 1);
		// With force 1 the negative button is hidden, so the update can't be put off.
		assertEquals(View.GONE, updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void sameVersionAnswers12() throws Exception {
		serve("1.0", 0);
		// No versionName is set here, so the comparison uses the one the package info already
		// holds; serving 1.0 is expected to answer 12.
		game.update(null);
		waitForTips("update 18 12");
	}

	@Test
	public void versionsCompareNumberByNumber() throws Exception {
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "1.9";
		serve("1.10", 0);
		// As text "1.10" sorts before "1.9", and as a decimal 1.10 < 1.9; only comparing 10 with 9
		// as numbers offers the update this asserts.
		assertEquals("更新", updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void descriptorThatIsNotJson() throws Exception {
		PlatformServer.setUpdateDescriptor("<html>no update</html>");
		game.checkUpdate(null);
		// For a body that isn't JSON, the check reports "-" where checkDeliversTheDescriptor saw
		// 1.1.
		waitForTips("update check 18 -");
		game.update(null);
		waitForTips("update 18 15");

		// A game that asks for the update with no listener of its own.
		PlatformTestSupport.setStatic(TwoUpdateManager.class, "isUpdate", false);
		TwoUpdateManager.updateAppVersion(game, null);
		// Taken right after the call; with no listener to answer, the test still expects this
		// dialog to close.
		Dialog checking = ShadowDialog.getLatestDialog();
		PlatformTestSupport.waitFor("check ended", () -> !checking.isShowing());
	}
}
