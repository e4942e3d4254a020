/*
 * Calls Utility's static helpers from a home map built by MapScreensTest.startHome, then checks
 * what they leave behind: the auth key in shared preferences and in CONSTANTS, any toasts and
 * dialogs shown, and the activity started next. Server replies are built by hand as a
 * NetComResponse holding a ServerResponse, so no network is involved. NATIVE graphics mode makes
 * Robolectric really encode and decode bitmaps, which the image round trip depends on.
 */
package txl.com.actionaid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import txl.com.actionaid.CONSTANTS.CONSTANTS;
import txl.com.actionaid.ChooseSymbolActivity;
import txl.com.actionaid.MainActivity;
import txl.com.actionaid.MapScreensTest;
import txl.com.actionaid.R;
import txl.com.actionaid.SplashScreen;
import txl.com.actionaid.beans.ServerResponse;
import txl.com.actionaid.network.NetComResponse;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest
{
    private static NetComResponse response(String message, String data)
    {
        ServerResponse serverResponse = new ServerResponse();
        serverResponse.setResponseMessage(message);
        serverResponse.setResponseData(data);
        NetComResponse response = new NetComResponse();
        response.mResponseObject = serverResponse;
        return response;
    }

    private static String savedKey(Activity activity)
    {
        // Returns null when no key was ever saved.
        return activity.getSharedPreferences("sp.UserData", 0).getString("sp.SearchFilterCity", null);
    }

    /** Logs in from a new home map; returns the dialog the success shows. */
    private static Dialog logIn(Activity home)
    {
        // A successful login returns false, and the key is expected both in the preferences and in
        // the static CONSTANTS field.
        assertFalse(Utility.handleUserLoginResponse(home, response("Success", "key-42"), true));
        assertEquals("key-42", savedKey(home));
        assertEquals("key-42", CONSTANTS.USER_AUTH_KEY);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginResponseBranches()
    {
        Activity home = MapScreensTest.startHome();
        logIn(home).findViewById(R.id.txt_alert_positive).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        home = MapScreensTest.startHome();
        logIn(home).findViewById(R.id.txt_alert_negative).performClick();
        assertEquals(ChooseSymbolActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        home = MapScreensTest.startHome();
        // A reply saying the data exists already returns true and shows no toast.
        assertTrue(Utility.handleUserLoginResponse(home, response("The data exists already", null), true));
        assertNull(ShadowToast.getLatestToast());
        // Uppercase SUCCESS with empty data and the last flag false is expected to show an OK
        // toast.
        Utility.handleUserLoginResponse(home, response("SUCCESS", ""), false);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // Any other message returns false and becomes the toast text, while a null message gives a
        // fixed text.
        assertFalse(Utility.handleUserLoginResponse(home, response("Wrong password", null), true));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        Utility.handleUserLoginResponse(home, response(null, null), true);
        assertEquals("No response from server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheKeyAndReturnsToTheSplash()
    {
        Activity home = MapScreensTest.startHome();
        Utility.saveUserAuthKey(home, "key-42");
        Utility.handleLogout(home);
        // Logout leaves an empty key rather than removing it, so savedKey reads an empty string,
        // not null.
        assertEquals("", savedKey(home));
        assertEquals("", CONSTANTS.USER_AUTH_KEY);
        assertEquals(SplashScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void imagesRoundTripThroughInternalMemory()
    {
        Utility.saveImageInInternalMemory(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), "avatar.png");
        Bitmap image = new Utility().getImageFromInternalMemory(RuntimeEnvironment.getApplication(), "avatar.png");
        // A 200 by 100 bitmap comes back 40 wide and 64 high, so the stored size does not follow
        // the input's shape.
        assertEquals(40, image.getWidth());
        assertEquals(64, image.getHeight());
        // A name that was never saved gives null rather than an exception.
        assertNull(new Utility().getImageFromInternalMemory(RuntimeEnvironment.getApplication(), "never-saved.png"));
    }
}
