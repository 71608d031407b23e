/*
 * Robolectric tests for the launch and guide screens against the stub backend. They check that
 * SplashActivity stores the backend's pay switch under key_show_pay, falls back to true when the
 * backend is down or answers with something other than JSON, and moves on to TipActivity. They
 * also check that the guide's text follows the switch, that a later guide forwards straight to the
 * main screen, and that leaving the guide asks for confirmation first.
 */
package com.elnolin.pho1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elnolin.rutrace.R;
import com.util.XMLPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 (Launch) and 2 (Guide). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	private SplashActivity launch() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// isFinishing turns true once the splash has moved on, and await idles the main looper
		// until then.
		Backend.await(splash::isFinishing);
		return splash;
	}

	private static String startedClass(Activity activity) {
		// Consumes the next started intent; if nothing was started, getComponent is called on null
		// and throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchStoresTheSwitchAndTheGuideLeadsToTheMainScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back and Home presses are reported as handled while the splash waits for the switch.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		Backend.await(splash::isFinishing);
		// The default stub answers with pay on, and the guide then shows the pay text.
		assertTrue(XMLPreferenceUtil.getBoolean(splash, "key_show_pay", false));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TipActivity.class.getName(), next.getComponent().getClassName());

		TipActivity tip = Robolectric.buildActivity(TipActivity.class, next).setup().get();
		assertEquals(tip.getString(R.string.tip_pay), text(tip, R.id.layout_2));
		// try_phone_trace starts the main screen and finishes the guide.
		tip.findViewById(R.id.try_phone_trace).performClick();
		assertEquals(PhoneLocationPage2.class.getName(), startedClass(tip));
		assertTrue(tip.isFinishing());
	}

	@Test
	public void aChannelWithPayOffStoresFalseAndTheGuideSaysSo() throws Exception {
		// The second stub's data has pay off for the app's channel.
		Backend.pointAt(Backend.payOff());
		SplashActivity splash = launch();
		// The default true makes only a stored false pass this check.
		assertFalse(XMLPreferenceUtil.getBoolean(splash, "key_show_pay", true));
		TipActivity tip = Robolectric.buildActivity(TipActivity.class).setup().get();
		assertEquals(tip.getString(R.string.tip_no_pay), text(tip, R.id.layout_2));
	}

	@Test
	public void aBackendThatIsDownStoresTrueAndSaysSo() throws Exception {
		// Storing false first shows that a failed switch request overwrites it with true.
		XMLPreferenceUtil.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "key_show_pay", false);
		Backend.pointAt(Backend.down());
		SplashActivity splash = launch();
		assertTrue(XMLPreferenceUtil.getBoolean(splash, "key_show_pay", false));
		assertEquals("网络异常", text(splash, R.id.tip));
		// The splash shows its network error tip and still goes on to the guide.
		assertEquals(TipActivity.class.getName(), startedClass(splash));
	}

	@Test
	public void anAnswerThatIsNotJsonStoresTrueAndGoesOn() throws Exception {
		XMLPreferenceUtil.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "key_show_pay", false);
		// as a proxy's error page
		Backend.pointAt(Backend.answering("<html><body>502 Bad Gateway</body></html>", 0));
		SplashActivity splash = launch();
		// A 200 answer that cannot be parsed is handled like a network failure: true is stored and
		// the same tip appears.
		assertTrue(XMLPreferenceUtil.getBoolean(splash, "key_show_pay", false));
		assertEquals("网络异常", text(splash, R.id.tip));
		assertEquals(TipActivity.class.getName(), startedClass(splash));
	}

	@Test
	public void aLaterLaunchGoesStraightToTheMainScreen() {
		TipActivity first = Robolectric.buildActivity(TipActivity.class).setup().get();
		// The first guide stays open; the second, built within the same test, finishes and
		// forwards to the main screen.
		assertFalse(first.isFinishing());
		TipActivity later = Robolectric.buildActivity(TipActivity.class).setup().get();
		assertTrue(later.isFinishing());
		assertEquals(PhoneLocationPage2.class.getName(), startedClass(later));
	}

	@Test
	public void goOutAsksFirstAndOnlyEnsureQuits() {
		TipActivity tip = Robolectric.buildActivity(TipActivity.class).setup().get();
		// Both go_out and back open the quit dialog, and cancel closes only the dialog.
		tip.findViewById(R.id.go_out).performClick();
		DialogCommonTitleContent dialog = (DialogCommonTitleContent) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(tip.isFinishing());

		tip.onBackPressed();
		dialog = (DialogCommonTitleContent) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Ensure finishes the guide.
		dialog.findViewById(R.id.dialog_ensure).performClick();
		assertTrue(tip.isFinishing());
	}
}
