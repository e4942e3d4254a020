/*
 * Checks the first hop of a launch: the splash screen queues the home map and finishes. The home
 * map, built from that same intent, is expected to show the Safe City title with both header icons
 * visible.
 */
package txl.com.actionaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void splashOpensTheSafeCityHomeMap()
    {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MarkOnMapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent so that it receives the extras the splash chose.
        Activity home = Robolectric.buildActivity(MarkOnMapActivity.class, next).setup().get();
        assertEquals("Safe City", ((TextView) home.findViewById(R.id.txtHeaderCenter)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgHeaderLeft).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgHeaderRight).getVisibility());
    }
}
