package com.amap.api.maps.model;

/** Stand-in for the map SDK's BitmapDescriptor, a marker's look; nothing is drawn here. */
public class BitmapDescriptor {
}
