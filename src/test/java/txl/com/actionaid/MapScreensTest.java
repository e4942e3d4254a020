/*
 * Drives the home map and the mark-road map through their UI: header clicks, dialog buttons and
 * synthetic taps on the map view. Each test checks which activity a choice starts and what the map
 * holds afterwards. Started activities are read from Robolectric's queue of started intents, and
 * map contents from the map fragment's view, whose children are the pins. State in the RunOrder
 * singleton is set before each flow that depends on it.
 */
package txl.com.actionaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import txl.com.actionaid.utils.RunOrder;
import txl.com.actionaid.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest
{
    /**
     * Setup runs the lifecycle up to resumed, and the idle afterwards runs tasks posted to the
     * main looper, which is where MapFragment delivers its GoogleMap. The home map is therefore
     * usable when this returns, and the location and utility tests reuse it.
     */
    public static MarkOnMapActivity startHome()
    {
        MarkOnMapActivity home = Robolectric.buildActivity(MarkOnMapActivity.class,
                new Intent().putExtra("key.isSafeCityScreen", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static ViewGroup mapView(Activity activity)
    {
        return (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.map).getView();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each start is seen only once; with
     * nothing started, getComponent is called on null and throws.
     */
    static String startedClass(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static Dialog openAddDialog(Activity home)
    {
        home.findViewById(R.id.imgHeaderRight).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addIconOffersChooseSymbolMarkRoadAndCancel()
    {
        MarkOnMapActivity home = startHome();

        Dialog dialog = openAddDialog(home);
        assertEquals("Add to map", ((TextView) dialog.findViewById(R.id.txt_alert_title)).getText().toString());
        dialog.findViewById(R.id.txt_alert_positive).performClick();
        assertEquals(ChooseSymbolActivity.class.getName(), startedClass(home));

        openAddDialog(home).findViewById(R.id.txt_alert_negative).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(home));

        dialog = openAddDialog(home);
        dialog.findViewById(R.id.txt_alert_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Null because startedClass has already taken every earlier start.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    /**
     * A down and an up at one point and time. Only the up makes the map report a click, and a
     * point inside a pin's bounds goes to that pin instead.
     */
    private static void tap(ViewGroup view, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachTapOnTheMarkRoadMapLeavesOnePinAndStoresItsSpotAndBackCloses()
    {
        RunOrder.getInstance().currentBestLocation_ = null;
        MainActivity markRoad = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mark road", ((TextView) markRoad.findViewById(R.id.txtHeaderCenter)).getText().toString());
        ViewGroup map = mapView(markRoad);

        // The second tap lands 64 pixels right of and 128 pixels above the first, clear of the
        // first pin's 48-pixel square, so it reaches the map. 64 × 360 / 1024 gives 22.5 degrees
        // east, and 128 × 360 / 1024 gives 45 degrees north.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        // The camera starts at 0,0 at zoom 2: 360 / 1024 degrees a pixel.
        tap(map, map.getWidth() / 2f + 64, map.getHeight() / 2f - 128);

        // One pin after two taps means the second spot replaced the first.
        assertEquals(1, map.getChildCount());
        LatLng spot = RunOrder.getInstance().getMarkedOnMapLocation();
        assertEquals(45, spot.latitude, 1e-9);
        assertEquals(22.5, spot.longitude, 1e-9);
        // The yellow pin is drawn with its tip on the tapped spot.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(drawn));
        // The pin is 48 pixels tall with its tip on the spot, so the point 24 pixels above the
        // spot falls inside the pin's image.
        assertEquals(Color.YELLOW, drawn.getPixel(map.getWidth() / 2 + 64, map.getHeight() / 2 - 128 - 24));

        markRoad.findViewById(R.id.txtHeaderLeft).performClick();
        assertTrue(markRoad.isFinishing());
    }

    @Test
    public void aChosenSymbolGoesToTheMarkedSpotAndNothingWithoutOne()
    {
        MarkOnMapActivity home = startHome();
        // With no marked spot, adding a symbol is expected to add no marker, leaving markerList
        // null.
        RunOrder.getInstance().setMarkedOnMapLocation(null);
        Utility.startAddSymbolActivity(home, R.drawable.map_pin_water);
        assertNull(home.markerList);

        RunOrder.getInstance().setMarkedOnMapLocation(new LatLng(59.33, 18.06));
        Utility.startAddSymbolActivity(home, R.drawable.map_pin_water);

        assertEquals(1, home.markerList.size());
        Marker marker = home.markerList.get(0);
        assertEquals(59.33, marker.getPosition().latitude, 0);
        assertEquals(18.06, marker.getPosition().longitude, 0);
        assertEquals("Safe City", marker.getTitle());
        assertEquals(R.drawable.map_pin_water, marker.getIcon().resourceId);
        ViewGroup map = mapView(home);
        // One marker gives bounds of zero span, so the camera centres on it at maximum zoom. The
        // pin's left edge then sits 24 pixels (half its 48-pixel width) left of the middle.
        assertEquals(1, map.getChildCount());
        // The camera fits the markers: the only pin stands in the middle of the map.
        assertEquals(map.getWidth() / 2f - 24, map.getChildAt(0).getTranslationX(), 0.5f);
    }
}
