/*
 * Checks the floating ball shown over the game. showFloat adds an ImageButton window, and tapping
 * it swaps the ball for a big window on the side where the ball sits. The big window's buttons
 * open other windows or activities, and hideFloat removes one window per call. floating lists
 * window-manager views other than the decor view by class name after idling, and touches go to the
 * static btn_floatView.
 */
package com.zaldanex.org;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.norvefen.sdk.CustomerCareActivity;
import com.norvefen.sdk.R;
import com.norvefen.sdk.widget.TwofloatView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating ball, its big windows and their buttons, dismiss. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private StartActivity game;

	@Before
	public void showTheBall() {
		game = Robolectric.buildActivity(StartActivity.class).setup().get();
		game.showFloat(null);
		// Only the ball is on screen before each test.
		assertEquals("[ImageButton]", floating());
	}

	/** The floating windows on screen, once the main looper has run. */
	private String floating() {
		ShadowLooper.idleMainLooper();
		List<String> names = new ArrayList<>();
		// The activity's decor view is left out, so only windows the SDK added are listed.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view != game.getWindow().getDecorView()) {
				names.add(view.getClass().getSimpleName());
			}
		}
		return names.toString();
	}

	private static void touch(int action, int x) {
		// Down and event times are 0, y is 5 and meta state 0; only the action and x change
		// between calls.
		TwofloatView.btn_floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
	}

	private static void tap(int x) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
	}

	@Test
	public void tapOpensTheBigWindowAndDismissRemovesOneViewPerCall() {
		// A tap at x 5 with no move replaces the ball with the left-side big window.
		tap(5);
		assertEquals("[FloatWindowBigView]", floating());
		// The message button swaps the big window for the email view and brings the ball back.
		TwofloatView.bigWindow.findViewById(R.id.float_bigmassge).performClick();
		assertEquals("[ImageButton, FloatWindowEmailView]", floating());

		game.hideFloat(null);
		assertEquals("[ImageButton]", floating());
		tap(5);
		// With one big window on screen, one hideFloat clears everything, and a further call on an
		// empty screen changes nothing.
		game.hideFloat(null);
		assertEquals("[]", floating());
		game.hideFloat(null);
		assertEquals("[]", floating());
	}

	@Test
	public void ballDraggedRightOpensTheRightWindow() {
		touch(MotionEvent.ACTION_DOWN, 5);
		// A move to x 2000 drags the ball to the right edge; releasing leaves only the ball.
		touch(MotionEvent.ACTION_MOVE, 2000);
		touch(MotionEvent.ACTION_UP, 2000);
		assertEquals("[ImageButton]", floating());
		// With the ball on the right, a tap opens the right-side window instead.
		tap(2000);
		assertEquals("[FloatWindowBigViewb]", floating());

		// The help button closes the window, restores the ball and starts customer care from the
		// application context.
		TwofloatView.bigWindowb.findViewById(R.id.twogame_floating_helpb).performClick();
		assertEquals("[ImageButton]", floating());
		assertEquals(CustomerCareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
