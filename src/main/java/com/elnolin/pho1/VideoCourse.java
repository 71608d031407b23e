package com.elnolin.pho1;

import org.json.JSONObject;

/**
 * Plain data holder filled from one JSON object by fromJson, where each missing field takes a
 * fixed default.
 */
public class VideoCourse {
	public int id;
	public String title;
	public String url_video;
	public String url_pic;
	public boolean isfree;
	public float charge;
	public int level;
	public int att;
	public static VideoCourse fromJson(JSONObject jobject) {
		VideoCourse v = new VideoCourse();
		v.id = jobject.optInt("id", -1);
		v.title = jobject.optString("title", "***");
		v.url_video = jobject.optString("url_video", "");
		v.url_pic = jobject.optString("url_pic", "");
		v.isfree = jobject.optBoolean("isfree", false);
		// A missing or non-numeric charge becomes 29.98, narrowed from double to float.
		v.charge = (float) jobject.optDouble("charge", 29.98);
		v.level= jobject.optInt("level", 0);
		v.att = jobject.optInt("att", 0);
		return v;
	}
}
