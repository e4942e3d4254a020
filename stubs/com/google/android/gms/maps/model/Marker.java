/*
 * Stand-in for Google Maps' Marker (see com.google.android.gms.maps.GoogleMap).
 */
package com.google.android.gms.maps.model;

/**
 * No setters: position, title and icon stay fixed, unlike Maps markers.
 */
public final class Marker {
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
