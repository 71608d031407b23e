package com.amap.api.maps.model;

/** Stand-in for the map SDK's BitmapDescriptorFactory. */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
