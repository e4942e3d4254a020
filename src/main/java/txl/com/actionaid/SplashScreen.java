/*
 * Starts the home screen during creation and closes itself at once, without setting any layout of
 * its own.
 */
package txl.com.actionaid;

import android.app.Activity;
import android.os.Bundle;

import txl.com.actionaid.utils.Utility;

/**
 * Launcher: opens the home map and closes.
 */
public class SplashScreen extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utility.startHomeScreen(this);
        finish();
    }
}
