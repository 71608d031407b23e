package com.amap.api.maps.model;

/** Stand-in for the map SDK's MarkerOptions: where a marker goes (its look is not drawn here). */
public class MarkerOptions {
	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
