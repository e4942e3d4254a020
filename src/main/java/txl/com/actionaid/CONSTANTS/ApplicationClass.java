package txl.com.actionaid.CONSTANTS;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the analytics tracker shared by every screen and the map screen that takes the symbol
 * chosen on ChooseSymbolActivity.
 */
public class ApplicationClass extends Application
{
    private Tracker mTracker;
    private Interfaces.OnMapActivityListener mapActivityListener = null;

    public synchronized Tracker getDefaultTracker()
    {
        if (mTracker == null)
            mTracker = new Tracker();
        return mTracker;
    }

    public Interfaces.OnMapActivityListener getMapActivityListener()
    {
        return mapActivityListener;
    }

    public void setMapActivityListener(Interfaces.OnMapActivityListener mapActivityListener)
    {
        this.mapActivityListener = mapActivityListener;
    }
}
