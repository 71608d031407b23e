/*
 * Sends GET requests for three backend endpoints, each made of a path plus one query parameter,
 * through HttpApiManager with the caller's callback. The base address is read from manifest
 * meta-data on every call through the Application context, so it can change at runtime, as the
 * tests do. MyApplication must have been created first.
 */
package com.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elnolin.pho1.MyApplication;

/**
 * The backend's requests. Its address is the manifest's "backend_url" meta-data.
 */
public class HService {

	public static void requestChannelSwitch(String channel, HttpApiManager.HttpApiResponseCallback callback) {
		request("channel_switch", "channel", channel, callback);
	}

	public static void requestCourseList(String type, HttpApiManager.HttpApiResponseCallback callback) {
		request("course_list", "type", type, callback);
	}

	public static void requestPhoneLoc(String phone, HttpApiManager.HttpApiResponseCallback callback) {
		request("phone_loc", "phone", phone, callback);
	}

	private static void request(String path, String param, String value, HttpApiManager.HttpApiResponseCallback callback) {
		Context context = MyApplication.globalContext();
		String url = Uri.parse(backendUrl(context) + path).buildUpon().appendQueryParameter(param, value).build().toString();
		HttpApiManager.get(context, url, callback);
	}

	private static String backendUrl(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("backend_url");
		} catch (PackageManager.NameNotFoundException e) {
			// Rethrown unchecked so that callers need not handle a missing own package.
			throw new IllegalStateException(e);
		}
	}
}
