/*
 * Stores the Application in onCreate so that globalContext() can give code without a Context an
 * app-wide one. It returns null before onCreate runs.
 */
package com.elnolin.pho1;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
	private static MyApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Context globalContext() {
		return sInstance;
	}
}
