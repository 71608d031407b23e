/*
 * Shows a splash layout and asks the server once for the channel switch. It saves the answer as
 * the key_show_pay preference, then moves to TipActivity through next() and closes itself. Back
 * and home key presses are swallowed while the answer is pending.
 */
package com.elnolin.pho1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolin.rutrace.R;
import com.umeng.analytics.MobclickAgent;
import com.util.GlobalUtil;
import com.util.HService;
import com.util.HttpApiManager;
import com.util.XMLPreferenceUtil;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	private ViewGroup container;
	TextView mTip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		container = (ViewGroup) this.findViewById(R.id.splash_container);
		mTip = (TextView) findViewById(R.id.tip);
		// Every outcome of this request stores "key_show_pay", which TipActivity reads, before
		// moving on. Server and network errors, and an answer that is not JSON, fall back to true.
		HService.requestChannelSwitch("xiaomi_yaru_1", new HttpApiManager.HttpApiResponseCallback() {
			@Override
			public void onServerError() {
				// Skips all work when GlobalUtil.isActivityExist returns false, so a callback that
				// arrives after this screen is gone sets no text and starts no activity.
				if(GlobalUtil.isActivityExist(SplashActivity.this)){
					mTip.setText("网络异常");
					XMLPreferenceUtil.putBoolean(SplashActivity.this, "key_show_pay", true);
					next();
				}
			}
			
			@Override
			public void onNetworkError() {
				if(GlobalUtil.isActivityExist(SplashActivity.this)){
					mTip.setText("网络异常");
					XMLPreferenceUtil.putBoolean(SplashActivity.this, "key_show_pay", true);
					next();
				}
			}
			
			@Override
			public void onApiReponse(String json) {
				try{
					if(GlobalUtil.isActivityExist(SplashActivity.this)){
						// A missing status_code counts as 0, so {} stores true and
						// {"status_code":1} stores false.
						int status = new JSONObject(json).optInt("status_code",0);
						if(status == 0){
							XMLPreferenceUtil.putBoolean(SplashActivity.this, "key_show_pay", true);
						}else{
							XMLPreferenceUtil.putBoolean(SplashActivity.this, "key_show_pay", false);
						}
						next();
					}
				}catch(Exception e){
					e.printStackTrace();
					// Reuses the server-error path, which repeats the activity check, shows the
					// network tip and moves on.
					onServerError();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(SplashActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(SplashActivity.this);
	}
	
	private void next() {
		Intent intent = new Intent(this, TipActivity.class);
		startActivity(intent);
		// Finishing after starting TipActivity keeps the splash off the back stack, so backing out
		// of the next screen does not return here.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back and home presses so they cannot close the splash before
		// next() runs; any other key gets the default handling.
		return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) ? true : super.onKeyDown(keyCode, event);
	}
}
