/*
 * Decides on launch whether to show the guide screen or forward straight to PhoneLocationPage2,
 * using a first-launch preference and an open_splash intent extra. The guide shows one of two
 * tips, chosen by the key_show_pay preference. It offers one button to continue and one to leave.
 * Leaving goes through onBackPressed, which asks for confirmation unless the screen was opened
 * with the extra.
 */
package com.elnolin.pho1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolin.rutrace.R;
import com.umeng.Umeng;
import com.umeng.analytics.MobclickAgent;
import com.util.XMLPreferenceUtil;

import java.util.ArrayList;

/*
 * 引导页
 */
public class TipActivity extends Activity {
	View mBtnTryPhone, mBtnGoOut;
	TextView mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent preference reads as true, so only the first run or an open_splash=true extra
		// shows the guide; a later launch without the extra finds both false and forwards.
		boolean isFirstLogin = XMLPreferenceUtil.getBoolean(this, "flag_first_login", true);
		Intent intent = getIntent();
		if(intent != null){
			mFromPhonePage = intent.getBooleanExtra("open_splash",false);
		}
		if(isFirstLogin || mFromPhonePage){
			// Clearing the flag makes the next plain launch skip the guide; the millisecond
			// timestamp is rewritten on every guide display, including those caused by the extra.
			XMLPreferenceUtil.putBoolean(this,"flag_first_login",false);
			XMLPreferenceUtil.putLong(this, "first_login_time", System.currentTimeMillis());
			// setContentView must come before initView, whose findViewById calls need this layout,
			// and initView before initAction, which sets listeners on the views it found.
			setContentView(R.layout.activity_tip);
			initView();
			initAction();
		}else{
			Intent i = new Intent();
			i.setClass(this, PhoneLocationPage2.class);
			startActivity(i);
			finish();
		}
	}
	
	private void initAction(){
		mBtnTryPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Umeng.onEvent(TipActivity.this, "tryphone", "key", "1");
				Intent i = new Intent();
				i.setClass(TipActivity.this, PhoneLocationPage2.class);
				startActivity(i);
				finish();
			}
		});
		
		mBtnGoOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Umeng.onEvent(TipActivity.this, "goout", "key", "1");
				// Goes through onBackPressed so this button follows the same confirmation rule as
				// the back key.
				onBackPressed();
			}
		});
	}
	
	private void initView(){
		mBtnTryPhone = findViewById(R.id.try_phone_trace);
		mBtnGoOut  = findViewById(R.id.go_out);
		mTip = (TextView) findViewById(R.id.layout_2);
		// Defaults to true when SplashActivity has not stored the key, which selects the paid tip
		// text.
		boolean showPay = XMLPreferenceUtil.getBoolean(this, "key_show_pay", true);
		mTip.setText(getString(showPay?R.string.tip_pay:R.string.tip_no_pay));
		fillViewData();
	}

	ViewPager mViewPager;
	MyFragmentAdapter mFragmentAdapter;
	ArrayList<Fragment> mFragments;
	boolean mFromPhonePage = false;
	
	private void fillViewData(){
	}
	
	class MyFragmentAdapter extends FragmentStatePagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// With mFragments null the adapter reports zero pages and returns null for any item.
			return mFragments == null ? null : mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(TipActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(TipActivity.this);
	}
	
	@Override
	public void onBackPressed() {
		// When opened with open_splash, back behaves as usual; otherwise a dialog asks first, and
		// only its confirm button finishes the activity.
		if(mFromPhonePage){
			super.onBackPressed();
			return;
		}
		final DialogCommonTitleContent dialog = new DialogCommonTitleContent(TipActivity.this);
		dialog.setContent("恭喜您作出最优选择，点击“确认”退出程序").setTitle("温馨提示").setOnClickListener(new DialogCommonTitleContent.OnClickListener() {
			@Override
			public void onEnsureClick(Dialog dialog) {
				dialog.dismiss();
				TipActivity.this.finish();
			}

			@Override
			public void onCancelClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
