/*
 * Keeps one process-wide location tracker that listens to both the GPS and network providers and
 * remembers the best location reported so far. startRunOrder has to run before updates arrive,
 * because it stores the Context and LocationManager that the other methods use, warns through
 * Utility's dialog when a provider is off, and registers both listeners. Every update passes
 * through useBetterLocation, which may replace currentBestLocation_, refresh the lat_/lon_ strings
 * and copy them into the "Location" preferences. startOrder polls those same fields while waiting
 * on this object's monitor, and removeLocationListeners detaches both listeners.
 */
package txl.com.actionaid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import txl.com.actionaid.CONSTANTS.Enum.AlertPurpose;
import txl.com.actionaid.R;

public class RunOrder {

	/**
	 * The one shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static RunOrder runOrderInstance_ = null;
	
	private Context context_;
	public String lon_ = "";
	public String lat_ = "";
	private LocationManager locationManager_ = null;
	private LocationListener locationListenerGPS_ = null;
	private LocationListener locationListenerNetwork_ = null;
	/**
	 * Time in milliseconds of the last accepted update, taken from Location.getTime. The value 0
	 * means nothing has been accepted since the last reset, so the next update always passes the
	 * 90-second test.
	 */
	private Long updateCoordTime_ = 0L;
	public Location currentBestLocation_ = null;
	public LatLng markedOnMapLocation = null;
	/**
	 * Set here when a provider is off; other code reads and clears it through the accessors below.
	 */
	private boolean isProviderDisabled = false;
	/**
	 * Set to true by Utility when the user declines the location-settings dialog.
	 */
	private boolean isProviderScreenLaunched = false;

	private RunOrder() {

	}

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized RunOrder getInstance() {
		// if there is no instance available... create new one
		if (runOrderInstance_ == null) {
			runOrderInstance_ = new RunOrder();
		}

		return runOrderInstance_;
	}

	public synchronized void startRunOrder(Context context) {

		context_ = context;
		
		locationManager_ = (LocationManager) context_
				.getSystemService(Context.LOCATION_SERVICE);
		
		// The warning appears when either provider is off, not only when both are. Listeners are
		// registered afterwards in every case.
		if (!locationManager_ .isProviderEnabled( LocationManager.GPS_PROVIDER ) || !locationManager_ .isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
			
			isProviderDisabled = true;
			
			Utility.showCustomAlertBox(context_,
					AlertPurpose.ENABLE_GPS,
					context_.getString(R.string.turn_on_location_title),
					context_.getString(R.string.turn_on_location_msg),
					context_.getString(R.string.location_settings),
					context_.getString(R.string.cancel), false);
		}
		
		runOrder();

	}

	/**
	 * Clears the coordinates and waits up to 60 seconds for any location. If one arrives within 20
	 * seconds, it then keeps waiting until the 20-second mark for a GPS reading. Only when
	 * coordinates exist is responseCode mapped: "0" gives 0, "7" gives 7, and anything else leaves
	 * -1.
	 */
	public synchronized int startOrder(String symbolID, boolean isNew) {
		int hasError = -1;

		String responseCode = "";

		Long curTime = new Date().getTime();
		lat_ = "";
		lon_ = "";
		updateCoordTime_ = 0L;

		//wait for some time to get coordinate
		while (((lon_.equals("") || (lat_.equals("")))
				&& (new Date().getTime() - curTime < 60000))) {

			try {

				// wait releases this object's monitor, so the synchronized useBetterLocation can
				// run and fill lat_/lon_ meanwhile. An interrupt is swallowed and the loop simply
				// checks again.
				wait(500);

			} catch (Exception e) {

			}
		}

		//wait for gps
		if (new Date().getTime() - curTime < 20000) {
			while ((!currentBestLocation_.getProvider().equals(LocationManager.GPS_PROVIDER))
					&& (new Date().getTime() - curTime < 20000)) {

				try {

					wait(500);
				} catch (Exception e) {

				}
			}

			if (currentBestLocation_.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			}
		}

		if (!lon_.equals("") && !lat_.equals("")) {

			if (responseCode != null) {
				if (responseCode.equals("0")) {
					hasError = 0;
				} else if (responseCode.equals("7")) {
					hasError = 7;
				}
			}
		}
		return hasError;
	}

	/**
	 * The null checks let this run before startRunOrder or after only part of the setup.
	 */
	public void removeLocationListeners() {
		if (locationManager_ != null) {
			if (locationListenerGPS_ != null)
				locationManager_.removeUpdates(locationListenerGPS_);
			if (locationListenerNetwork_ != null)
				locationManager_.removeUpdates(locationListenerNetwork_);
		}
	}

	/**
	 * A minimum time of 0 and a minimum distance of 0 ask each provider for every update it
	 * produces. Both listeners feed the same useBetterLocation.
	 */
	private synchronized void runOrder() {

		locationListenerGPS_ = new LocationListener() {
			public void onLocationChanged(Location location) {

				useBetterLocation(location, currentBestLocation_);
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

		};

		locationManager_.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 0, locationListenerGPS_);

		locationListenerNetwork_ = new LocationListener() {
			public void onLocationChanged(Location location) {

				useBetterLocation(location, currentBestLocation_);
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

		};

		locationManager_.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0,
				locationListenerNetwork_);

	}

	/**
	 * The first matching branch decides. An update is taken when there is no current location,
	 * when it is more than 90 s newer than the last accepted one, when GPS replaces network, or
	 * when its accuracy radius is smaller. A network update never replaces GPS within the 90 s
	 * window.
	 */
	protected synchronized void useBetterLocation(Location newLocation,
			Location currentBestLocation) {

		boolean updateLocationFlag = false;

		if (currentBestLocation == null) {

			updateLocationFlag = true;
		} else if (newLocation.getTime() - updateCoordTime_ > 90000) {

			// more than 1.5 minutes since the last update, use it

			updateLocationFlag = true;

		} else if (newLocation.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& currentBestLocation.getProvider().equals(
						LocationManager.NETWORK_PROVIDER)) {

			// favor gps
			updateLocationFlag = true;

		} else if (newLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER)
				&& currentBestLocation.getProvider().equals(
						LocationManager.GPS_PROVIDER)) {

			// favor gps

			updateLocationFlag = false;

		} else if (((int) (newLocation.getAccuracy() - currentBestLocation
				.getAccuracy())) < 0) {

			// The difference is truncated by the int cast. For example, 10 against 15 gives -5 and
			// is accepted, but 12.4 against 13.0 gives (int)-0.6 = 0 and is rejected.
			updateLocationFlag = true;
		}

		if (updateLocationFlag) {

			currentBestLocation_ = newLocation;

			updateCoordTime_ = newLocation.getTime();

			// Once these strings are non-empty, the first waiting loop in startOrder ends.
			lat_ = Double.toString(currentBestLocation_
					.getLatitude());
			lon_ = Double.toString(currentBestLocation_
					.getLongitude());

			//-- save this coordinates in shared preferences
			SharedPreferences settings = context_.getSharedPreferences("Location", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("Latitude", lat_);
			editor.putString("Longitude", lon_);

			// commit writes synchronously on the calling thread before returning.
			editor.commit();
			
		}

	}

	/**
	 * @return the markedOnMapLocation
	 */
	public LatLng getMarkedOnMapLocation() {
		return markedOnMapLocation;
	}

	/**
	 * @param markedOnMapLocation the markedOnMapLocation to set
	 */
	public void setMarkedOnMapLocation(LatLng markedOnMapLocation) {
		this.markedOnMapLocation = markedOnMapLocation;
	}

	/**
	 * @return the isProviderDisabled
	 */
	public boolean isProviderDisabled() {
		return isProviderDisabled;
	}

	/**
	 * @param isProviderDisabled the isProviderDisabled to set
	 */
	public void setProviderDisabled(boolean isProviderDisabled) {
		this.isProviderDisabled = isProviderDisabled;
	}

	/**
	 * @return the isProviderScreenLaunched
	 */
	public boolean isProviderScreenLaunched() {
		return isProviderScreenLaunched;
	}

	/**
	 * @param isProviderScreenLaunched the isProviderScreenLaunched to set
	 */
	public void setProviderScreenLaunched(boolean isProviderScreenLaunched) {
		this.isProviderScreenLaunched = isProviderScreenLaunched;
	}

	

}
