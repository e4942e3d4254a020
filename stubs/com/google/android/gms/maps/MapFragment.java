/*
 * Stand-in for Google Maps' MapFragment (see GoogleMap): its view is the plain map area.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap googleMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(getActivity());
		mapView.setBackgroundColor(0xFFE6E2D6);
		googleMap = new GoogleMap(mapView);
		return mapView;
	}

	/** Like the real one, calls back on the main thread once the map is there. */
	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(googleMap));
	}
}
