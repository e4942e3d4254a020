/*
 * Follows the launcher's path. The class named in the splash screen's queued start intent is
 * rebuilt from that same intent, so any extras the splash set reach it. The header text and the
 * visibility of both header icons are read by view id. A dialog title is printed only while a
 * dialog is still showing, and the window's decor view is then drawn into a bitmap and saved.
 */
package txl.com.actionaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher would (README: the start command): SplashScreen,
 * then the activity it starts; prints what the home screen shows and writes target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception
    {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes by name from the intent, so the cast cannot be checked, which is why the
        // unchecked warning is suppressed.
        Class<? extends Activity> homeClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(homeClass, next).setup().get();
        // Runs the work that setup posted to the main looper before anything on screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + homeClass.getSimpleName());
        System.out.println("Header title: " + ((TextView) home.findViewById(R.id.txtHeaderCenter)).getText());
        System.out.println("Email icon shown: " + (home.findViewById(R.id.imgHeaderLeft).getVisibility() == View.VISIBLE));
        System.out.println("Add icon shown: " + (home.findViewById(R.id.imgHeaderRight).getVisibility() == View.VISIBLE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog over it: " + ((TextView) dialog.findViewById(R.id.txt_alert_title)).getText());

        View decor = home.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the decor to have been laid
        // out by setup.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png"))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home-screen.png");
    }
}
