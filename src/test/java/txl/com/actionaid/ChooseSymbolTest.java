/*
 * Robolectric tests of the choose-symbol grid and InfoTextScreen. They check the grid's two
 * columns and ten titles. They check that tapping a cell puts that symbol's pin on the home map
 * and that back from the grid brings the markers into view. They also check which text
 * InfoTextScreen shows for each calling source, or for none.
 */
package txl.com.actionaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import txl.com.actionaid.CONSTANTS.Enum.CallingSource;
import txl.com.actionaid.utils.RunOrder;

@RunWith(RobolectricTestRunner.class)
public class ChooseSymbolTest
{
    private static RecyclerView grid(Activity activity)
    {
        return (RecyclerView) activity.findViewById(R.id.recycleChooseSymbol);
    }

    @Test
    public void gridShowsTheTenSymbolsInTwoColumns()
    {
        RecyclerView grid = grid(Robolectric.buildActivity(ChooseSymbolActivity.class).setup().get());
        // The span count of the grid's GridLayoutManager sets the two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        String[] titles = {"Water", "Education", "Youth clinic", "Justice", "Lighting", "Garbage / recycling",
                "Transport", "Safe spaces", "Vegetation", "Toilets"};
        RecyclerView.Adapter adapter = grid.getAdapter();
        assertEquals(titles.length, adapter.getItemCount());
        for (int i = 0; i < titles.length; i++)
        {
            // Each position is bound into a fresh holder, so every title is read whether or not
            // that row is laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(titles[i], ((TextView) holder.itemView.findViewById(R.id.txt_symbol_title)).getText().toString());
        }
    }

    @Test
    public void tappedSymbolGoesOnTheHomeMapAndBackShowsAllMarkers()
    {
        // A marked spot must exist first, because OnAddSymbolSelected places nothing without one.
        RunOrder.getInstance().setMarkedOnMapLocation(new LatLng(10, 20));
        MarkOnMapActivity home = MapScreensTest.startHome();

        Activity chooser = Robolectric.buildActivity(ChooseSymbolActivity.class).setup().get();
        // Position 2 is "Youth clinic". findViewHolderForAdapterPosition finds it only because
        // setup() has already laid the grid out.
        grid(chooser).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(chooser.isFinishing());
        // The home map gets the map-pin drawable for that symbol, not the image shown in the grid
        // cell.
        assertEquals(R.drawable.map_pin_youth_clinic, home.markerList.get(0).getIcon().resourceId);

        // Move the camera away, then the device back on the grid brings the markers into view.
        home.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
        Activity secondChooser = Robolectric.buildActivity(ChooseSymbolActivity.class).setup().get();
        secondChooser.onBackPressed();
        assertTrue(secondChooser.isFinishing());
        ViewGroup map = MapScreensTest.mapView(home);
        // With one marker on the map, its view should sit at half the map width less 24, within
        // half a pixel.
        assertEquals(map.getWidth() / 2f - 24, map.getChildAt(0).getTranslationX(), 0.5f);
    }

    private static String infoText(CallingSource source)
    {
        Intent intent = new Intent();
        // A null source leaves the extra out entirely, which is the case that yields the general
        // text.
        if (source != null)
            intent.putExtra("key.infoTextSource", source);
        Activity info = Robolectric.buildActivity(InfoTextScreen.class, intent).setup().get();
        return ((TextView) info.findViewById(R.id.txt_info)).getText().toString();
    }

    @Test
    public void headerInfoOpensTheSymbolText()
    {
        Activity chooser = Robolectric.buildActivity(ChooseSymbolActivity.class).setup().get();
        chooser.findViewById(R.id.txtHeaderRight).performClick();
        // The started intent is reused below, so the info screen gets exactly the extras the
        // chooser sent.
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(InfoTextScreen.class.getName(), intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(InfoTextScreen.class, intent).setup().get();
        assertTrue(((TextView) info.findViewById(R.id.txt_info)).getText().toString().startsWith("Choose a symbol"));
    }

    @Test
    public void infoTextFollowsItsCallingSource()
    {
        assertTrue(infoText(CallingSource.ACTIVITY_CHOOSE_SYMBOL).startsWith("Choose a symbol\n"));
        assertTrue(infoText(CallingSource.ACTIVITY_MARK_ON_ROAD).startsWith("Mark a road\n"));
        // With no source, the screen falls back to the general Safe City text.
        assertTrue(infoText(null).startsWith("Safe City\n"));
    }
}
