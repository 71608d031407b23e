package com.elnolin.pho1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolin.rutrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity under Robolectric, with the stub backend running,
 * and walks the way a first-time user goes, printing each screen:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(splash);
		Backend.await(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity tip = Robolectric.buildActivity(TipActivity.class, next).setup().get();
		print(tip);
		tip.findViewById(R.id.try_phone_trace).performClick();
		next = shadowOf(tip).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(PhoneLocationPage2.class, next).setup().get();
		main.findViewById(R.id.op_course).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.grid_view);
		Backend.await(() -> grid.getChildCount() > 0 && loaded(grid));
		print(main);
	}

	/** Whether the grid's first course picture came from the backend. */
	private static boolean loaded(GridView grid) {
		ImageView picture = (ImageView) grid.getChildAt(0).findViewById(R.id.course_img);
		return picture.getDrawable().getConstantState()
				!= grid.getResources().getDrawable(R.drawable.course_default_item_bg).getConstantState();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable picture = (BitmapDrawable) ((ImageView) view).getDrawable();
			System.out.println("  [picture " + picture.getBitmap().getWidth() + "x" + picture.getBitmap().getHeight() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
