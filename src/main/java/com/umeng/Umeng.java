package com.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/** Reports the app's usage events to the analytics SDK. */
public class Umeng {

	public static void onEvent(Context context, String event, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, event, map);
	}
}
