/*
 * Robolectric tests for the course page of PhoneLocationPage2, run against the stub backend that
 * Backend.start() launches before each test. The helpers open the main screen on the course tab,
 * wait on the main looper until the grid's adapter fills, and read course ids and item views in
 * grid order. Other helpers backdate payment times in the course_list preferences, set the active
 * network type, and tap a course, returning the started video URL or null. The tests cover
 * ordering, reuse of the last answer, fragment recreation, leaving early, payment and playback.
 */
package com.elnolin.pho1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 (Course list) and 9 (Watch a course) on PhoneLocationPage2's course page. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	/**
	 * One hour in milliseconds, used to backdate payment times.
	 */
	private static final long HOUR = 3600 * 1000L;
	private PhoneLocationPage2 page;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** Opens the main screen and turns to the course page. */
	private void openCourses() {
		// setup() runs the lifecycle up to resume, and the click on op_course turns the pager to
		// page 1.
		page = Robolectric.buildActivity(PhoneLocationPage2.class).setup().get();
		page.findViewById(R.id.op_course).performClick();
		grid = (GridView) page.findViewById(R.id.grid_view);
	}

	private void awaitCourses() throws Exception {
		// Answers arrive on the main looper, so Backend.await idles it between checks. A null
		// adapter or zero count means nothing is listed yet.
		Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
	}

	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item is a VideoCourse, so this list follows the order the page shows.
			ids.add(((VideoCourse) grid.getAdapter().getItem(i)).id);
		}
		return ids;
	}

	private View item(int id) {
		// Builds a fresh item view at the course's position instead of reading one off the screen.
		return grid.getAdapter().getView(ids().indexOf(id), null, grid);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void paid(String id, long ago) {
		// Stores, under the course id, a payment time that lies ago milliseconds in the past.
		// coursesPaidInTheLast24HoursGoLast shows the page reads this file.
		RuntimeEnvironment.getApplication().getSharedPreferences("course_list", Context.MODE_PRIVATE).edit()
				.putLong(id, System.currentTimeMillis() - ago).commit();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the shadow ConnectivityManager report a connected network of this type, which
		// steers the page's mobile-network check.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private String watch(int id) {
		// Reset so that the latest toast can only come from this tap.
		ShadowToast.reset();
		item(id).findViewById(R.id.container).performClick();
		// getNextStartedActivity consumes the intent, so null means this tap started no player.
		Intent video = shadowOf(page).getNextStartedActivity();
		return video == null ? null : video.getDataString();
	}

	@Test
	public void theCoursesAreListedByLevelWithPriceAndTag() throws Exception {
		openCourses();
		awaitCourses();
		assertEquals(Arrays.asList(106, 102, 103, 101, 104, 105), ids());
		View first = item(106);
		assertEquals("定位安全与隐私", text(first, R.id.course_title));
		assertEquals("￥5.9", text(first, R.id.course_charge));
		assertEquals("推荐", text(first, R.id.course_tag));
		assertEquals("精品", text(item(102), R.id.course_tag));
		assertEquals("火爆", text(item(103), R.id.course_tag));
		assertEquals(View.INVISIBLE, item(104).findViewById(R.id.course_tag).getVisibility());
		assertEquals("免费", text(item(101), R.id.course_charge));

		// Closing the tip hides the whole bottom container, not only the tip.
		page.findViewById(R.id.tip_close).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.bottom_container).getVisibility());
	}

	@Test
	public void theLastAnswerIsReusedForTenMinutesThenAskedAgain() throws Exception {
		openCourses();
		awaitCourses();
		// With the backend down, a reopen can only show courses from the saved last answer.
		Backend.pointAt(Backend.down());
		openCourses();
		// Checked without waiting: the six courses come from the first open's answer, still within
		// its ten-minute window.
		assertEquals(6, grid.getAdapter().getCount());

		// Backdating key_last_request by 11 minutes puts it outside the window, so the next open
		// asks the down backend and fails.
		XMLPreferenceUtil.putLong(page, "key_last_request", System.currentTimeMillis() - 11 * 60 * 1000L);
		openCourses();
		final PageFragCourse courses = (PageFragCourse) page.mFragments[1];
		// mIsRequesting turns false once the request ends, here with a network error.
		Backend.await(() -> !courses.mIsRequesting);
		assertNull(grid.getAdapter());
		assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());

		// try_again must send a fresh request, and that request now reaches the stub.
		Backend.pointAt(Backend.URL);
		page.findViewById(R.id.try_again).performClick();
		awaitCourses();
	}

	@Test
	public void aRecreatedCoursePageShowsTheCoursesAgain() throws Exception {
		openCourses();
		awaitCourses();
		Fragment courses = page.mFragments[1];
		FragmentManager fm = page.getSupportFragmentManager();
		// Detach and attach rebuild the fragment's view while the fragment object stays, so the
		// grid is looked up again from the new view.
		fm.beginTransaction().detach(courses).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(courses).commit();
		fm.executePendingTransactions();
		grid = (GridView) courses.getView().findViewById(R.id.grid_view);
		assertEquals(Arrays.asList(106, 102, 103, 101, 104, 105), ids());
	}

	@Test
	public void leavingBeforeTheCoursesArriveStillKeepsThem() throws Exception {
		// The two-second delay keeps the request in flight while the activity is torn down.
		String answer = "{\"status_code\":0,\"data\":{\"courses\":[{\"id\":1}]}}";
		Backend.pointAt(Backend.answering(answer, 2000));
		ActivityController<PhoneLocationPage2> main = Robolectric.buildActivity(PhoneLocationPage2.class).setup();
		final PageFragCourse courses = (PageFragCourse) main.get().mFragments[1];
		assertTrue(courses.mIsRequesting);
		// The answer still lands in key_last_response_json after destroy, so saving it does not
		// need the page to be alive.
		main.pause().stop().destroy();
		Backend.await(() -> !courses.mIsRequesting);
		assertEquals(answer, XMLPreferenceUtil.getString(RuntimeEnvironment.getApplication(), "key_last_response_json", ""));
	}

	@Test
	public void coursesPaidInTheLast24HoursGoLast() throws Exception {
		// Paid an hour ago, course 102 moves from second place to last, and the others keep their
		// order.
		paid("102", HOUR);
		openCourses();
		awaitCourses();
		assertEquals(Arrays.asList(106, 103, 101, 104, 105, 102), ids());
	}

	@Test
	public void aFreeCoursePlaysAndOnAMobileNetworkAsksFirst() throws Exception {
		openCourses();
		awaitCourses();
		network(ConnectivityManager.TYPE_WIFI);
		// On wifi a free course plays at once, from the backend host's video/101.mp4.
		assertEquals(Backend.URL.replace("api/", "video/101.mp4"), watch(101));

		network(ConnectivityManager.TYPE_MOBILE);
		// On a mobile network the tap starts nothing and shows a dialog asking first.
		assertNull(watch(101));
		DialogCommonTitleContent ask = (DialogCommonTitleContent) ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.course_watch_in_float), ask.mContent.getText().toString());
		// Cancel starts nothing and the next tap asks again. Ensure on that second dialog starts
		// the player.
		ask.findViewById(R.id.dialog_cancel).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertNull(watch(101));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The timestamp extra, compared in seconds, must lie after now.
		assertTrue(video.getIntExtra("timestamp", 0) > System.currentTimeMillis() / 1000);
	}

	@Test
	public void aCourseIsPaidForThenPlaysFor24Hours() throws Exception {
		// Paid 25 hours ago, course 103 is past its 24-hour window and has to be paid for again.
		paid("103", 25 * HOUR);
		openCourses();
		awaitCourses();
		network(ConnectivityManager.TYPE_WIFI);
		// With no paid answer queued, the payment is not completed, so neither course plays and
		// each tap shows the same toast.
		assertNull(watch(106));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertNull(watch(103));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

		// A successful payment first shows a tip dialog with a checkbox, and playback waits for
		// Ensure.
		IpayInterface.answerNextPaid(true);
		assertNull(watch(106));
		DialogCheckBoxTitleContent tip = (DialogCheckBoxTitleContent) ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.course_pay_success_tip), tip.mContent.getText().toString());
		((CheckBox) tip.findViewById(R.id.dialog_common_checkbox)).setChecked(true);
		// Ensure with the box checked plays 106 and stores course_paytip_do_not_show as true.
		tip.findViewById(R.id.dialog_ensure).performClick();
		assertTrue(shadowOf(page).getNextStartedActivity().getDataString().endsWith("106.mp4"));
		assertTrue(XMLPreferenceUtil.getBoolean(page, "course_paytip_do_not_show", false));

		// Course 106 now plays without a new payment. Course 102 plays right after its payment
		// with no tip, because the box was checked, and no toast appears.
		assertTrue(watch(106).endsWith("106.mp4"));
		IpayInterface.answerNextPaid(true);
		assertTrue(watch(102).endsWith("102.mp4"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
