package com.elnolin.pho1;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records what reaches the analytics SDK's MobclickAgent. */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
	static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void onEvent(Context context, String event, Map<String, String> map) {
		calls.add(event + map);
	}

	@Implementation
	protected static void onResume(Context context) {
		calls.add("onResume " + context.getClass().getSimpleName());
	}

	@Implementation
	protected static void onPause(Context context) {
		calls.add("onPause " + context.getClass().getSimpleName());
	}
}
