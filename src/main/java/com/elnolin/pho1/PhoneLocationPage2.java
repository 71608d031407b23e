/*
 * Main activity with a two-page ViewPager, the phone lookup first and the courses second, and one
 * bottom tab per page. Tab clicks set the pager's page, and the page-change listener recolors the
 * tabs, so both ways of switching keep the highlight in step. onResume and onPause report each
 * visit to the analytics SDK.
 */
package com.elnolin.pho1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elnolin.rutrace.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 主界面: 号码定位 and 精品课, switched by the bottom tabs or by swiping.
 */
public class PhoneLocationPage2 extends FragmentActivity {
	ViewPager mViewPager;
	TextView[] mTabs;
	/**
	 * The order matters: index 0 is the lookup page and 1 is the course page, matching mTabs and
	 * the course index other code jumps to.
	 */
	Fragment[] mFragments = { new PageFragPhoneLocation(), new PageFragCourse() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_first_activity_layout);
		mViewPager = (ViewPager) findViewById(R.id.page_first_content_viewpager);
		mTabs = new TextView[] { (TextView) findViewById(R.id.op_devices), (TextView) findViewById(R.id.op_course) };
		// FragmentPagerAdapter calls getItem only when it has no fragment yet for a position.
		// Returning the same stored instances is therefore consistent.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (int i = 0; i < mTabs.length; i++) {
			// Copied to a final local so that each anonymous listener captures its own page index.
			final int page = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(page);
				}
			});
		}
		// Called directly because ViewPager does not fire onPageSelected for the initial page 0.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.op_selected_color : R.color.op_unselected_color));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
