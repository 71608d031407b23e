package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's AMap (the real SDK needs Android native libraries and a renderer
 * that are not here). It draws nothing; it keeps the markers and the camera so they can be read.
 */
public class AMap {

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private CameraPosition mCameraPosition;

	public void clear() {
		mMarkers.clear();
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	/** The camera moves at once; the callback hears that it finished. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.position;
	}

	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
