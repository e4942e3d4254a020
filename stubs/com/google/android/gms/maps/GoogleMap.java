/*
 * Stand-in for Google Maps' GoogleMap. The served play-services-maps draws and works only through
 * the Google Play services app, which no machine here has. This plain map keeps its markers,
 * listeners and camera; its area is a plain colour with each marker's icon as a pin on it, a tap
 * on a pin is a marker click and a tap elsewhere a map click at the point under the finger
 * (equirectangular around the camera target).
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private static final float MAX_ZOOM = 21;
	private static final int PIN_SIZE = 48;

	private final FrameLayout mapView;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private boolean myLocationEnabled;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;

	GoogleMap(FrameLayout mapView) {
		this.mapView = mapView;
		mapView.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP && mapClickListener != null)
				mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
			return true;
		});
		mapView.addOnLayoutChangeListener((view, l, t, r, b, oldL, oldT, oldR, oldB) -> placePins());
	}

	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, cameraZoom));
	}

	private LatLng fromScreen(float x, float y) {
		return new LatLng(cameraTarget.latitude - (y - mapView.getHeight() / 2f) * degreesPerPixel(),
				cameraTarget.longitude + (x - mapView.getWidth() / 2f) * degreesPerPixel());
	}

	/** Puts each pin's tip on its marker's position. */
	private void placePins() {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View pin = mapView.getChildAt(i);
			LatLng position = ((Marker) pin.getTag()).getPosition();
			pin.setTranslationX((float) (mapView.getWidth() / 2f + (position.longitude - cameraTarget.longitude) / degreesPerPixel()) - PIN_SIZE / 2f);
			pin.setTranslationY((float) (mapView.getHeight() / 2f - (position.latitude - cameraTarget.latitude) / degreesPerPixel()) - PIN_SIZE);
		}
	}

	/**
	 * Only keeps the flag: no location dot is drawn and no permission is checked, whereas Maps
	 * throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		ImageView pin = new ImageView(mapView.getContext());
		if (marker.getIcon().resourceId != 0) {
			pin.setImageResource(marker.getIcon().resourceId);
		} else {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(Color.HSVToColor(new float[] { marker.getIcon().hue, 1, 1 }));
			dot.setIntrinsicWidth(PIN_SIZE);
			dot.setIntrinsicHeight(PIN_SIZE);
			pin.setImageDrawable(dot);
		}
		pin.setTag(marker);
		pin.setOnClickListener(view -> {
			if (markerClickListener != null)
				markerClickListener.onMarkerClick(marker);
		});
		mapView.addView(pin, new FrameLayout.LayoutParams(PIN_SIZE, PIN_SIZE));
		placePins();
		return marker;
	}

	public void clear() {
		mapView.removeAllViews();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds bounds = update.bounds;
			double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
					bounds.northeast.longitude - bounds.southwest.longitude);
			int pixels = Math.min(mapView.getWidth(), mapView.getHeight()) - 2 * update.padding;
			cameraTarget = bounds.getCenter();
			// With no size yet, this falls back to maximum zoom, whereas Maps throws
			// IllegalStateException for a bounds update before the map is laid out.
			cameraZoom = span == 0 || pixels <= 0 ? MAX_ZOOM
					: (float) Math.min(MAX_ZOOM, Math.log(360 * pixels / (256 * span)) / Math.log(2));
		}
		if (update.target != null)
			cameraTarget = update.target;
		if (update.zoom != null)
			cameraZoom = update.zoom;
		placePins();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Ignores durationMs and calls onFinish before returning, whereas Maps animates and reports
	 * completion later.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	/**
	 * Draws and calls back at once on the caller's thread, whereas Maps delivers the snapshot
	 * asynchronously.
	 */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
				Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}
}
