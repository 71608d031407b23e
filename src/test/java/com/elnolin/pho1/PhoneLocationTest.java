/*
 * Robolectric tests for the main screen's lookup page, its tabs and shortcuts, run against the
 * stub backend. open() presets the pay switch and stored lookup chances before building the
 * activity. locate() types a number, taps find and waits on the main looper for the answer's
 * toast. The tests cover the map marker and camera, paying when no chance is left, errors in the
 * input and in the answer, the guide and course shortcuts, and the analytics events sent.
 */
package com.elnolin.pho1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.elnolin.rutrace.R;
import com.ipay.IpayInterface;
import com.util.XMLPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 3 (Main screen), 4 (Locate a number), 5 (Pay for a lookup), 6, 7 and 10. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLocationTest {
	private PhoneLocationPage2 page;
	private AMap map;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	private void open(boolean showPay, int chance) {
		// Written before the activity is built so that the page sees both values from the start.
		XMLPreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "key_show_pay", showPay);
		XMLPreferenceUtil.putInt(RuntimeEnvironment.getApplication(), "chance", chance);
		page = Robolectric.buildActivity(PhoneLocationPage2.class).setup().get();
		// The map the page draws markers on, which the assertions read back.
		map = ((MapView) page.findViewById(R.id.map)).getMap();
	}

	private void find(String number) {
		((EditText) page.findViewById(R.id.phonenum)).setText(number);
		page.findViewById(R.id.findlocation).performClick();
	}

	/** Looks a number up and waits for the answer's toast. */
	private String locate(String number) throws Exception {
		ShadowToast.reset();
		find(number);
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The dialog shown while the request runs must exist and be closed by the time the toast
		// appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	private int chance() {
		// The default -1 tells a missing value apart from zero chances.
		return XMLPreferenceUtil.getInt(page, "chance", -1);
	}

	private ViewPager pager() {
		return (ViewPager) page.findViewById(R.id.page_first_content_viewpager);
	}

	@Test
	public void theTabsSwitchBetweenTheTwoPages() {
		open(false, 0);
		assertEquals(0, pager().getCurrentItem());
		page.findViewById(R.id.op_course).performClick();
		assertEquals(1, pager().getCurrentItem());
		assertNotNull(page.findViewById(R.id.grid_view));
		page.findViewById(R.id.op_devices).performClick();
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void aNumberIsPutOnTheMapAndUsesUpTheChance() throws Exception {
		open(true, 1);
		// With one chance, a lookup spends it. The stub places this number inside a 0.01-degree
		// box, and the camera centers on the marker.
		assertEquals("已使用一次查询机会", locate("13800138000"));
		LatLng marker = map.getMarkers().get(0).getPosition();
		assertTrue(marker.latitude >= 39.9042 && marker.latitude < 39.9142);
		assertTrue(marker.longitude >= 116.4074 && marker.longitude < 116.4174);
		assertEquals(marker.latitude, map.getCameraPosition().target.latitude, 0);
		assertEquals(0, chance());
	}

	@Test
	public void withoutAChanceTheLookupIsPaidForFirst() throws Exception {
		open(true, 0);
		find("13800138000");
		// With pay on and no chance, find goes to payment first. An incomplete payment sends no
		// request and shows no dialog.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, chance());
		assertNull(ShadowDialog.getLatestDialog());

		// A payment answered false gives a different toast but no chance; one answered true adds a
		// chance.
		IpayInterface.answerNextPaid(false);
		find("13800138000");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, chance());

		IpayInterface.answerNextPaid(true);
		find("13800138000");
		assertEquals("支付成功，获得一次查询机会", ShadowToast.getTextOfLatestToast());
		assertEquals(1, chance());
	}

	@Test
	public void withPayOffNoChanceIsNeeded() throws Exception {
		// With pay off, the lookup runs without a chance and still places a marker.
		open(false, 0);
		assertEquals("已使用一次查询机会", locate("13902101234"));
		assertEquals(1, map.getMarkers().size());
	}

	@Test
	public void badNumbersAndBadAnswersEachGetTheirToast() throws Exception {
		open(false, 0);
		// Empty and ten-digit input are rejected before any request, each with its own toast.
		find("");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		find("1380013800");
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		// The stub rejects this eleven-digit number, which gives the data error toast.
		assertEquals("数据异常,请联系管理员", locate("12345678901"));
		// Swapping /api/ for /none/ keeps the server reachable but the answer is an HTTP error,
		// which ends in the server error toast.
		Backend.pointAt(Backend.URL.replace("/api/", "/none/"));
		assertEquals("服务器异常", locate("13800138000"));
		// A port with nothing listening gives the network error toast, and none of these cases
		// places a marker.
		Backend.pointAt(Backend.down());
		assertEquals("网络异常", locate("13800138000"));
		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void introduceOpensTheGuideThatBackJustCloses() {
		open(false, 0);
		// A false flag_first_login would normally make the guide forward, but opened with
		// open_splash it stays.
		XMLPreferenceUtil.putBoolean(page, "flag_first_login", false);
		page.findViewById(R.id.introduce).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("open_splash", false));
		TipActivity tip = Robolectric.buildActivity(TipActivity.class, intent).setup().get();
		assertFalse(tip.isFinishing());
		// Opened from introduce, back closes the guide at once with no quit dialog.
		tip.onBackPressed();
		assertTrue(tip.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void jingpinkeBringsUpTheCourses() {
		open(false, 0);
		// jingpinke turns the pager to the course page.
		page.findViewById(R.id.jingpinke).performClick();
		assertEquals(1, pager().getCurrentItem());
	}

	@Test
	@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
	public void usageEventsReachTheAnalyticsSdk() {
		// calls is static, so it is cleared to drop events left by earlier tests.
		ShadowMobclickAgent.calls.clear();
		ActivityController<PhoneLocationPage2> controller = Robolectric.buildActivity(PhoneLocationPage2.class).setup();
		page = controller.get();
		page.findViewById(R.id.jingpinke).performClick();
		page.findViewById(R.id.findlocation).performClick();
		controller.pause();
		// In order, the events are the screen's resume, the course shortcut, the lookup tap and
		// the screen's pause.
		assertEquals(Arrays.asList("onResume PhoneLocationPage2", "courseclick{open_courselist=0}",
				"phoneloc{key=1}", "onPause PhoneLocationPage2"), ShadowMobclickAgent.calls);
	}
}
