/*
 * Builds a two-column grid of ten fixed symbols and hands them to a grid adapter for display. Each
 * symbol pairs a map pin drawable, a symbol drawable and a title from string resources. onCreate
 * records a screen view with the application's analytics tracker, sets the layout, and then fills
 * the grid. Pressing back first notifies the application's map listener that the safe-city screen
 * was chosen, then closes this screen.
 */
package txl.com.actionaid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import txl.com.actionaid.CONSTANTS.ApplicationClass;
import txl.com.actionaid.adapter.ChooseSymbolGridAdpater;
import txl.com.actionaid.beans.SymbolList;

public class ChooseSymbolActivity extends Activity
{
    /**
     * Suffix of the screen name sent to analytics, reported as "Image~ChooseSymbolActivity".
     */
    String name = "ChooseSymbolActivity";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationClass application = (ApplicationClass) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The layout has to be set before initialize runs, because initialize looks up the
        // RecyclerView by id and would get null without it.
        setContentView(R.layout.activity_choose_symbol);
        initialize();
    }


    private void initialize()
    {
        // Two columns put the ten symbols into five rows.
        int spanCount = 2;
        // The layout manager fills rows left to right, so list indexes 0 and 1 share the first
        // row, 2 and 3 the second, and so on down to 8 and 9 in the fifth.
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        RecyclerView recycleChooseSymbol = (RecyclerView) findViewById(R.id.recycleChooseSymbol);
        recycleChooseSymbol.setLayoutManager(layoutManager);
        // The grid is disabled while the symbol list is assembled and is enabled again just before
        // the adapter is attached.
        recycleChooseSymbol.setEnabled(false);

        // The order of insertion below is the order of display, so moving an entry moves its cell
        // in the grid.
        ArrayList<SymbolList> symbolList = new ArrayList<>();

        // Every entry is built the same way: map pin icon, symbol drawable, then a title read
        // through getString, so titles follow the device locale.
        SymbolList symbolList1 = new SymbolList();
        symbolList1.setMapMarkerIcon(R.drawable.map_pin_water);
        symbolList1.setSymbolDrawableId(R.drawable.symbol_water);
        symbolList1.setTitle(getString(R.string.symbol_water));
        symbolList.add(symbolList1);

        SymbolList symbolList2 = new SymbolList();
        symbolList2.setMapMarkerIcon(R.drawable.map_pin_education);
        symbolList2.setSymbolDrawableId(R.drawable.symbol_education);
        symbolList2.setTitle(getString(R.string.symbol_education));
        symbolList.add(symbolList2);

        SymbolList symbolList3 = new SymbolList();
        symbolList3.setMapMarkerIcon(R.drawable.map_pin_youth_clinic);
        symbolList3.setSymbolDrawableId(R.drawable.symbol_youth_clinic);
        symbolList3.setTitle(getString(R.string.symbol_youth_clinic));
        symbolList.add(symbolList3);

        SymbolList symbolList4 = new SymbolList();
        symbolList4.setMapMarkerIcon(R.drawable.map_pin_justice);
        symbolList4.setSymbolDrawableId(R.drawable.symbol_justice);
        symbolList4.setTitle(getString(R.string.symbol_justice));
        symbolList.add(symbolList4);

        SymbolList symbolList5 = new SymbolList();
        symbolList5.setMapMarkerIcon(R.drawable.map_pin_lighting);
        symbolList5.setSymbolDrawableId(R.drawable.symbol_lighting);
        symbolList5.setTitle(getString(R.string.symbol_lighting));
        symbolList.add(symbolList5);

        SymbolList symbolList6 = new SymbolList();
        symbolList6.setMapMarkerIcon(R.drawable.map_pin_garbage_recycling);
        symbolList6.setSymbolDrawableId(R.drawable.symbol_garbage_recycling);
        symbolList6.setTitle(getString(R.string.symbol_garbage_recycling));
        symbolList.add(symbolList6);

        SymbolList symbolList7 = new SymbolList();
        symbolList7.setMapMarkerIcon(R.drawable.map_pin_transport);
        symbolList7.setSymbolDrawableId(R.drawable.symbol_transport);
        symbolList7.setTitle(getString(R.string.symbol_transport));
        symbolList.add(symbolList7);

        SymbolList symbolList8 = new SymbolList();
        symbolList8.setMapMarkerIcon(R.drawable.map_pin_safe_spaces);
        symbolList8.setSymbolDrawableId(R.drawable.symbol_safe_spaces);
        symbolList8.setTitle(getString(R.string.symbol_safe_sapce));
        symbolList.add(symbolList8);

        SymbolList symbolList9 = new SymbolList();
        symbolList9.setMapMarkerIcon(R.drawable.map_pin_vegetation);
        symbolList9.setSymbolDrawableId(R.drawable.symbol_vegetation);
        symbolList9.setTitle(getString(R.string.symbol_vegetation));
        symbolList.add(symbolList9);

        SymbolList symbolList10 = new SymbolList();
        symbolList10.setMapMarkerIcon(R.drawable.map_pin_toilets);
        symbolList10.setSymbolDrawableId(R.drawable.symbol_toilets);
        symbolList10.setTitle(getString(R.string.symbol_toilets));
        symbolList.add(symbolList10);


        // Tells the RecyclerView that changes in adapter content do not change its own size, so
        // item changes need not trigger a full relayout of the view.
        recycleChooseSymbol.setHasFixedSize(true);
        recycleChooseSymbol.setEnabled(true);

        // The adapter receives this activity as its context, together with the completed list of
        // ten entries.
        ChooseSymbolGridAdpater chooseSymbolGridAdapter = new ChooseSymbolGridAdpater(this, symbolList);

        recycleChooseSymbol.setAdapter(chooseSymbolGridAdapter);

    }

    /**
     * Back tells the application-wide map listener to switch to the safe-city screen; that call is
     * made before super.onBackPressed finishes this activity.
     */
    @Override
    public void onBackPressed()
    {
        ((ApplicationClass) getApplicationContext()).getMapActivityListener().OnSafeCityScreenSelected();

        super.onBackPressed();
    }
}
