package txl.com.actionaid;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import txl.com.actionaid.CONSTANTS.ApplicationClass;
import txl.com.actionaid.CONSTANTS.Interfaces;
import txl.com.actionaid.utils.RunOrder;

/**
 * Home map (safe-city mode). Tracks the location, opens the add-to-map screens and puts the chosen
 * symbols on the map at the spot marked on the mark-road screen.
 */
public class MarkOnMapActivity extends MapActivity implements Interfaces.OnAddToMapOptionSelected, Interfaces.OnMapActivityListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((ApplicationClass) getApplication()).setMapActivityListener(this);
        findViewById(R.id.imgHeaderLeft).setOnClickListener(this);
        findViewById(R.id.imgHeaderRight).setOnClickListener(this);
        RunOrder.getInstance().startRunOrder(this);
    }

    @Override
    protected void onDestroy()
    {
        RunOrder.getInstance().removeLocationListeners();
        super.onDestroy();
    }

    @Override
    public void OnMarkRoadSelected()
    {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void OnSafeCityScreenSelected()
    {
        makeAllMarkersVisible();
    }

    /**
     * Places the chosen pin at the spot marked on the mark-road screen; with no spot marked,
     * nothing is placed.
     */
    @Override
    public void OnAddSymbolSelected(int resId)
    {
        LatLng markedLocation = RunOrder.getInstance().getMarkedOnMapLocation();
        if (markedLocation == null)
            return;
        if (markerList == null)
            markerList = new ArrayList<>();
        markerList.add(googleMap.addMarker(new MarkerOptions().position(markedLocation).title(getMarkerTitle())
                .icon(BitmapDescriptorFactory.fromResource(resId))));
        makeAllMarkersVisible();
    }
}
