/*
 * Exercises how the home map reacts to location providers and fixes through Robolectric's shadow
 * LocationManager. Providers are switched on or off before the activity starts, fixes are pushed
 * with simulateLocation, and the main looper is idled so listener callbacks run. Results are read
 * from the shared RunOrder singleton. The last test calls RunOrder from a second thread while the
 * test thread waits in startOrder.
 */
package txl.com.actionaid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import txl.com.actionaid.MapScreensTest;
import txl.com.actionaid.MarkOnMapActivity;
import txl.com.actionaid.R;

@RunWith(RobolectricTestRunner.class)
public class LocationTest
{
    private ShadowLocationManager locationManager;

    @Before
    public void setUp()
    {
        // Both values live on the singleton and outlive any one activity, so they are cleared here
        // to keep one test's fix or prompt choice out of the next.
        RunOrder.getInstance().currentBestLocation_ = null;
        RunOrder.getInstance().setProviderScreenLaunched(false);
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void aProviderOffShowsTheTurnOnLocationPrompt()
    {
        // Network off while GPS is on is enough to bring up the prompt.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MarkOnMapActivity home = MapScreensTest.startHome();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.turn_on_location_title), ((TextView) prompt.findViewById(R.id.txt_alert_title)).getText().toString());

        prompt.findViewById(R.id.txt_alert_negative).performClick();
        assertTrue(RunOrder.getInstance().isProviderScreenLaunched());
        assertFalse(home.isFinishing());

        // A second home is built to try the other button; this one is expected to open the
        // location settings and finish.
        home = MapScreensTest.startHome();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_alert_positive).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(home.isFinishing());
    }

    private static Location fix(String provider, long time, float accuracy, double latitude)
    {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setLatitude(latitude);
        location.setLongitude(18);
        return location;
    }

    /** Delivers the fix through the LocationManager; returns the latitude of the fix kept. */
    private double deliver(String provider, long time, float accuracy, double latitude)
    {
        locationManager.simulateLocation(fix(provider, time, accuracy, latitude));
        shadowOf(Looper.getMainLooper()).idle();
        // Throws NullPointerException if no fix has been kept yet.
        return RunOrder.getInstance().currentBestLocation_.getLatitude();
    }

    @Test
    public void theHomeMapKeepsTheBetterFix()
    {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MarkOnMapActivity> controller = Robolectric.buildActivity(MarkOnMapActivity.class,
                new Intent().putExtra("key.isSafeCityScreen", true)).setup();
        Activity home = controller.get();
        assertNull(ShadowDialog.getLatestDialog());
        String gps = LocationManager.GPS_PROVIDER, network = LocationManager.NETWORK_PROVIDER;

        // Accuracies are in metres. The first fix (network, 50 m) is kept and its latitude saved
        // as text. A GPS fix 10 s later is kept though coarser (80 m). A network fix 10 s after
        // that is not kept, though finer (5 m). A 10 m GPS fix then replaces the GPS one, but a 30
        // m GPS fix 10 s later does not.
        assertEquals(59, deliver(network, 1_000_000, 50, 59), 0);
        assertEquals("59.0", home.getSharedPreferences("Location", 0).getString("Latitude", null));
        assertEquals(60, deliver(gps, 1_010_000, 80, 60), 0);
        assertEquals(60, deliver(network, 1_020_000, 5, 61), 0);
        assertEquals(62, deliver(gps, 1_030_000, 10, 62), 0);
        assertEquals(62, deliver(gps, 1_040_000, 30, 63), 0);
        assertEquals("62.0", home.getSharedPreferences("Location", 0).getString("Latitude", null));
        // 90,001 ms after the kept fix's time of 1,030,000, even a 500 m network fix replaces it.
        assertEquals(64, deliver(network, 1_030_000 + 90_001, 500, 64), 0);

        // simulateLocation reaches only listeners registered at that moment. Once the home is
        // destroyed, the finest fix of all (1 m) is not kept.
        controller.destroy();
        assertEquals(64, deliver(gps, 1_200_000, 1, 65), 0);
    }

    @Test
    public void startOrderWaitsForTheFixAndReturnsMinusOne() throws Exception
    {
        MapScreensTest.startHome();
        final RunOrder runOrder = RunOrder.getInstance();
        Thread listener = new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    // An interrupted sleep skips the fix entirely.
                    return;
                }
                // Offered 500 ms after the thread starts, while startOrder is already waiting on
                // the test thread.
                runOrder.useBetterLocation(fix(LocationManager.GPS_PROVIDER, 200_000, 5, 59), runOrder.currentBestLocation_);
            }
        };
        listener.start();
        long start = System.currentTimeMillis();
        assertEquals(-1, runOrder.startOrder("1", true));
        // The 20-second bound only shows that startOrder came back; the fix itself arrives after
        // half a second.
        assertTrue(System.currentTimeMillis() - start < 20_000);
        assertEquals("59.0", runOrder.lat_);
    }
}
