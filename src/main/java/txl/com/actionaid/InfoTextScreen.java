/*
 * Shows one of three HTML help texts, chosen by the CallingSource passed as a serializable extra
 * under "key.infoTextSource". onCreate records a screen view, sets the layout, reads the extra and
 * then fills the text view. The extra therefore has to be read before initialize picks the text.
 */
package txl.com.actionaid;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import txl.com.actionaid.CONSTANTS.ApplicationClass;
import txl.com.actionaid.CONSTANTS.Enum.CallingSource;

public class InfoTextScreen extends Activity
{
    String name = "InfoTextScreen";
    private Tracker mTracker;
    /**
     * Stays null when the extra is missing, which selects the letter help text.
     */
    CallingSource callingSource = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationClass application = (ApplicationClass) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        setContentView(R.layout.activity_info);
        getDataFromIntent();
        initialize();
    }

    private void getDataFromIntent()
    {
        if (getIntent()!=null && getIntent().hasExtra("key.infoTextSource"))
        {
            callingSource = (CallingSource) getIntent().getSerializableExtra("key.infoTextSource");
        }
    }

    private void initialize()
    {
        String symbol_info_text = getResources().getString(R.string.symbol_info_text);
        String marker_info_text = getResources().getString(R.string.marker_info_text);
        String letter_info_text = getResources().getString(R.string.letter_info_text);

        TextView txtInfo = (TextView) findViewById(R.id.txt_info);

        // The choose-symbol and mark-on-road sources get their own texts; any other source, or
        // none, falls back to the letter text. Html.fromHtml turns the resource's markup into
        // styled text.
        if(callingSource == CallingSource.ACTIVITY_CHOOSE_SYMBOL)
        {
            txtInfo.setText(Html.fromHtml(symbol_info_text));
        }
        else if(callingSource == CallingSource.ACTIVITY_MARK_ON_ROAD)
        {
            txtInfo.setText(Html.fromHtml(marker_info_text));
        }
        else
        {
            txtInfo.setText(Html.fromHtml(letter_info_text));
        }
    }
}
