/*
 * Stand-in for Google Maps' GoogleMap. The served play-services-maps draws and works only through
 * the Google Play services app, which no machine here has. This plain map keeps its markers,
 * listeners and camera; its area draws as a plain colour, and a tap on it is a map click at the
 * point under the finger (equirectangular around the camera target).
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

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

	private final View mapView;
	private final List<Marker> markers = new ArrayList<>();
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private boolean myLocationEnabled;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;

	GoogleMap(View mapView) {
		this.mapView = mapView;
		mapView.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP && mapClickListener != null)
				mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
			return true;
		});
	}

	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, cameraZoom));
	}

	private LatLng fromScreen(float x, float y) {
		return new LatLng(cameraTarget.latitude - (y - mapView.getHeight() / 2f) * degreesPerPixel(),
				cameraTarget.longitude + (x - mapView.getWidth() / 2f) * degreesPerPixel());
	}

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
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds bounds = update.bounds;
			double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
					bounds.northeast.longitude - bounds.southwest.longitude);
			int pixels = Math.min(mapView.getWidth(), mapView.getHeight()) - 2 * update.padding;
			cameraTarget = bounds.getCenter();
			cameraZoom = span == 0 || pixels <= 0 ? MAX_ZOOM
					: (float) Math.min(MAX_ZOOM, Math.log(360 * pixels / (256 * span)) / Math.log(2));
		}
		if (update.target != null)
			cameraTarget = update.target;
		if (update.zoom != null)
			cameraZoom = update.zoom;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
				Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}
}
