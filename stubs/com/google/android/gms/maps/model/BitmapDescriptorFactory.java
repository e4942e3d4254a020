/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (see com.google.android.gms.maps.GoogleMap).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0;
	public static final float HUE_YELLOW = 60;
	public static final float HUE_GREEN = 120;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}

	/**
	 * Only the id is kept; the real factory loads the image.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, HUE_RED);
	}
}
