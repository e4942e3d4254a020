/*
 * Hosts a map fragment in one of two modes taken from the starting intent. Browse mode serves the
 * safe-city home screen; in mark mode a tap drops a single pin. initialize asks the fragment for
 * the map asynchronously, and onMapReady stores it and enables the my-location layer. It then
 * wires the listeners for the current mode and hides the loading view. The RunOrder singleton
 * supplies the current location and receives the point the user marks. Header buttons either
 * snapshot the map for the email screen or open a three-option alert for adding to the map.
 */
package txl.com.actionaid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import txl.com.actionaid.CONSTANTS.ApplicationClass;
import txl.com.actionaid.CONSTANTS.Enum.AlertPurpose;
import txl.com.actionaid.network.NetCom;
import txl.com.actionaid.network.NetComResponse;
import txl.com.actionaid.utils.RunOrder;
import txl.com.actionaid.utils.Utility;

/**
 * The activity is its own map, marker, info-window and click listener; which map listeners get
 * attached depends on isMarkLocation.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback, NetCom.NetComListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, View.OnClickListener
{

    /**
     * Set only in onMapReady, so it is null until the asynchronous map load completes.
     */
    GoogleMap googleMap;

    /**
     * Null until filled. makeAllMarkersVisible guards against null, but showNearestMarker
     * iterates it directly whenever a location is known.
     */
    protected ArrayList<Marker> markerList = null;
    /**
     * Last camera update built by showNearestMarker or makeAllMarkersVisible.
     */
    private CameraUpdate cameraUpdate = null;

    /**
     * True in mark mode; set once from the intent before the map loads.
     */
    boolean isMarkLocation = false;
    /**
     * Picks the pin colour in mark mode, green when true and yellow when false.
     */
    boolean isMarkerFree = false;
    /**
     * Cleared after showNearestMarker has positioned the camera.
     */
    boolean isAnimationRequired = true;
    RelativeLayout relMapFooter = null;
    TextView searchCount = null;

    /**
     * Loading indicator, hidden once the map is ready in either mode.
     */
    private View progressLoadingView = null;

    String name = "MapActivity";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationClass application = (ApplicationClass) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        setContentView(R.layout.activity_map);
        getDataFromIntent();
        initialize();
    }


    private void getDataFromIntent()
    {
        // The home screen is started with "key.isSafeCityScreen" true; without it the map is in
        // mark mode.
        isMarkLocation = !getIntent().getBooleanExtra("key.isSafeCityScreen", false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }


    @Override
    public void response(NetComResponse netComResponse)
    {

    }

    private void placeMarkerOnMap()
    {

    }


    protected void addMarker()
    {

    }


    /**
     * Method is to get the marker title
     **/
    protected String getMarkerTitle()
    {
        return "Safe City";
    }


    private BitmapDescriptor getMarkerPin()
    {
        // Returns the library's default pin tinted red.
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    }


    /**
     * Method is to show the nearest marker on the map, if current location is known
     * otherwise it will show all the markers
     **/
    private void showNearestMarker()
    {
        // Finds by a linear scan the marker nearest the current location, then frames that marker
        // and the user together.
        Marker nearestMarker = null;

        LatLngBounds.Builder bc = new LatLngBounds.Builder();
        // The location comes from the RunOrder singleton; null means no fix, and then all markers
        // are shown instead.
        Location currentBestLocation = RunOrder.getInstance().currentBestLocation_;

        if (currentBestLocation != null)
        {
            // Starting at Float.MAX_VALUE makes the first marker the nearest; the strict less-than
            // keeps the earlier marker on ties.
            float oldDistance = Float.MAX_VALUE;

            for (Marker marker : markerList)
            {
                // Copying the current location keeps its provider, and only latitude and longitude
                // are replaced; distanceTo then gives the distance in metres.
                Location markerLocation = new Location(currentBestLocation);
                markerLocation.setLatitude(marker.getPosition().latitude);
                markerLocation.setLongitude(marker.getPosition().longitude);

                float currentDistance = currentBestLocation.distanceTo(markerLocation);

                if (currentDistance < oldDistance)
                {
                    oldDistance = currentDistance;
                    nearestMarker = marker;
                }

            }

            if (nearestMarker != null)
            {
                bc.include(nearestMarker.getPosition());
            }

            // The user's position is always included, so with an empty marker list the bounds hold
            // just that one point.
            bc.include(new LatLng(currentBestLocation.getLatitude(), currentBestLocation.getLongitude()));

            LatLngBounds latLngBounds = bc.build();
            int padding = 200; // offset from edges of the map in pixels
            // The bounds are fitted with a 200-pixel margin on each side of the map.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
            googleMap.moveCamera(cameraUpdate);
            // After the fit, the camera animates to zoom 16 over 2000 ms. zoomTo keeps the centre
            // the fit produced but replaces its zoom level; the null argument means no completion
            // callback.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(16), 2000, null);
        }
        else
            makeAllMarkersVisible();

        // Cleared in both branches, whether or not a location was known.
        isAnimationRequired = false;
    }

    /**
     * Method is provide information to zoom the map to make all the markers as visible
     **/
    protected void makeAllMarkersVisible()
    {
        LatLngBounds.Builder bc;
        // Does nothing for a null or empty list, since LatLngBounds.Builder.build throws when no
        // point was included.
        if (markerList != null && markerList.size() > 0)
        {
            bc = new LatLngBounds.Builder();

            for (Marker marker : markerList)
            {
                bc.include(marker.getPosition());
            }

            LatLngBounds latLngBounds = bc.build();
            // Uses a 100-pixel margin, half the nearest-marker margin, and animates over 2000 ms
            // with no zoom override.
            int padding = 100; // offset from edges of the map in pixels
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
            googleMap.animateCamera(cameraUpdate, 2000, null);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;

        // Turns on the map's my-location layer before the mode-specific setup.
        this.googleMap.setMyLocationEnabled(true);

        setMapViewContent();
    }


    private void setMapViewContent()
    {
        // Browse mode listens for marker and info-window clicks; mark mode listens for map taps
        // and centres on the user. Both branches hide the loading view, which initialize has
        // already looked up.
        if (!isMarkLocation)
        {
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);
            progressLoadingView.setVisibility(View.GONE);
        }
        else
        {
            googleMap.setOnMapClickListener(this);
            progressLoadingView.setVisibility(View.GONE);

            zoomToCurrentLocation();
        }

    }


    private void zoomToCurrentLocation()
    {
        Location currentBestLocation = RunOrder.getInstance().currentBestLocation_;
        // A zero latitude or longitude counts as no fix, so a fix lying exactly on the equator or
        // the prime meridian is skipped. Otherwise the camera animates to zoom 11 on the user.
        if (currentBestLocation != null && currentBestLocation.getLatitude() != 0 && currentBestLocation.getLongitude() != 0)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentBestLocation.getLatitude(), currentBestLocation.getLongitude()), 11));

    }


    /**
     * Method to initialize the View or component in the screen
     **/
    private void initialize()
    {
        // The loading view is looked up before the map is requested, so setMapViewContent can hide
        // it when the map arrives.
        progressLoadingView = findViewById(R.id.progress_loading);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady on this activity once the map is ready.
        mapFragment.getMapAsync(this);  //notifies when map is ready
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        showMarkerDetailScreen(marker);
        // Returning false keeps the map's default marker behaviour: the camera centres on the
        // marker and its info window opens.
        return false;
    }

    private void showMarkerDetailScreen(Marker marker)
    {
    }

    @Override
    public void onInfoWindowClick(Marker marker)

    {
        showMarkerDetailScreen(marker);
    }


    @Override
    public void onMapClick(LatLng latLng)
    {
        if (isMarkLocation)
        {
            // Clearing first keeps at most one pin on the map. isMarkerFree picks a green pin,
            // otherwise a yellow one.
            googleMap.clear();
            BitmapDescriptor pinIcon = null;
            if (isMarkerFree)
                pinIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
            else
                pinIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
            googleMap.addMarker(new MarkerOptions().position(latLng).icon(pinIcon));
            // The tapped point is passed to the RunOrder singleton through setMarkedOnMapLocation.
            RunOrder.getInstance().setMarkedOnMapLocation(latLng);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgHeaderLeft:
                // The map snapshot is saved as a JPEG and handed to the email screen as its attachment.
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback()
                {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot)
                    {
                        // The snapshot goes to a new path from Utility. If writing fails, the
                        // stack trace is printed and the email screen still opens with that path,
                        // where a missing or unreadable file keeps the email from being offered.
                        String snapshotPath = Utility.genrateImageFilePath();
                        try
                        {
                            FileOutputStream fileOutputStream = new FileOutputStream(snapshotPath);
                            // JPEG quality 90 on the 0 to 100 scale.
                            snapshot.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                            fileOutputStream.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(MapActivity.this, EmailActivity.class);
                        intent.putExtra("key.mapSnapshotPath", snapshotPath);
                        startActivity(intent);
                    }
                });
                break;

            case R.id.imgHeaderRight:
                // Offers choose-symbol, mark-on-road and cancel options under the add-to-map
                // title, with the alert tagged AlertPurpose.GO_TO_MAP_EDIT_SCREEN.
                Utility.show3OptionAlertBox(this, AlertPurpose.GO_TO_MAP_EDIT_SCREEN, getString(R.string.add_to_map),
                        getString(R.string.choose_symbol_title), getString(R.string.mark_road_title), getString(R.string.cancel), false);
                break;
        }
    }


}
