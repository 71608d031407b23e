package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elnolin.rutrace.R;

public class GlobalUtil {
	/** The course page's place in PhoneLocationPage2's pager. */
	private static final int PAGE_COURSE = 1;

	/** Whether the activity is still there to be shown to and navigated from. */
	public static boolean isActivityExist(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Brings up the course page (PageFragCourse) of the activity's pager. */
	public static void openJingpinke(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.page_first_content_viewpager);
		pager.setCurrentItem(PAGE_COURSE);
	}

	/** Opens the video in the device's video player; the timestamp goes with it. */
	public static void openMediaPlayer(Activity activity, String url, int timestamp) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		intent.putExtra("timestamp", timestamp);
		activity.startActivity(intent);
	}
}
