/*
 * Robolectric tests of the email screen. The home map's email icon saves a map snapshot and passes
 * its path as "key.mapSnapshotPath". Valid fields build a chooser around a message/rfc822 send
 * intent with that file attached, and the chooser's return shows a sent alert. Bad fields, a
 * missing connection or a missing attachment are each reported. The tests type into the EditTexts
 * and click the header's right text, then read the started intent, the latest dialog or the latest
 * toast.
 */
package txl.com.actionaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailTest
{
    private static Activity startEmail(String attachmentPath)
    {
        // The snapshot path is the only extra. The tests also pass a path to a file that does not
        // exist, to reach the attachment error.
        return Robolectric.buildActivity(EmailActivity.class,
                new Intent().putExtra("key.mapSnapshotPath", attachmentPath)).setup().get();
    }

    private static void type(Activity email, int id, String text)
    {
        ((EditText) email.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emailIconOpensTheEmailScreenWithAMapSnapshot()
    {
        MarkOnMapActivity home = MapScreensTest.startHome();
        home.findViewById(R.id.imgHeaderLeft).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), intent.getComponent().getClassName());
        // The snapshot is a real file on disk, and its width matches the map view's width.
        Bitmap snapshot = BitmapFactory.decodeFile(intent.getStringExtra("key.mapSnapshotPath"));
        assertEquals(MapScreensTest.mapView(home).getWidth(), snapshot.getWidth());
    }

    @Test
    public void validFieldsGoToTheChooserAndItsReturnShowsTheSentAlert() throws Exception
    {
        File attachment = File.createTempFile("map", ".jpg");
        // Three bytes are enough for the attachment file to exist; its contents play no part in
        // the checks.
        Files.write(attachment.toPath(), new byte[] {1, 2, 3});
        Activity email = startEmail(attachment.getPath());
        type(email, R.id.edit_email_to, "mayor@example.com");
        type(email, R.id.edit_email_cc, "council@example.com");
        type(email, R.id.edit_email_msg, "The crossing is dark at night.");
        email.findViewById(R.id.txtHeaderRight).performClick();

        // Started for a result, so the chooser's return can bring up the sent alert.
        Intent chooser = shadowOf(email).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[] {"mayor@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"council@example.com"}, send.getStringArrayExtra(Intent.EXTRA_CC));
        // An empty Bcc adds no extra at all, rather than an empty array.
        assertNull(send.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("Safe City map", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The crossing is dark at night.", send.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment travels as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(attachment), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // RESULT_OK from the chooser shows the "Email sent" dialog, and its OK button closes the
        // screen.
        shadowOf(email).receiveResult(chooser, Activity.RESULT_OK, null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Email sent", text(sent, R.id.txt_info_title));
        sent.findViewById(R.id.txt_info_ok).performClick();
        assertTrue(email.isFinishing());
    }

    @Test
    public void sendChecksFieldsConnectionAndAttachment()
    {
        Activity email = startEmail("/no/such/map.jpg");
        View cc = email.findViewById(R.id.edit_email_cc);
        // Touching the Cc field reveals the Bcc row and labels the Cc field "Cc:".
        cc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, email.findViewById(R.id.rel_email_bcc).getVisibility());
        assertEquals("Cc:", ((TextView) email.findViewById(R.id.txt_email_cc)).getText().toString());

        // An empty To, a malformed Cc and an empty message give three alert lines, in field order.
        type(email, R.id.edit_email_cc, "council-at-example");
        email.findViewById(R.id.txtHeaderRight).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please correct the following", text(alert, R.id.txt_info_title));
        assertEquals(email.getString(R.string.email_receiver) + "\n" + email.getString(R.string.invalid_email_cc) + "\n"
                + email.getString(R.string.email_message), text(alert, R.id.txt_info_message));
        alert.findViewById(R.id.txt_info_ok).performClick();
        // Dismissing the alert keeps the screen open so the fields can be corrected.
        assertTrue(!email.isFinishing());

        type(email, R.id.edit_email_to, "mayor@example.com");
        type(email, R.id.edit_email_cc, "");
        type(email, R.id.edit_email_msg, "Dark crossing");
        ConnectivityManager connectivity = (ConnectivityManager) email.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the attachment step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        email.findViewById(R.id.txtHeaderRight).performClick();
        // With no network only a toast appears, and the chooser is not started.
        assertEquals(email.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        email.findViewById(R.id.txtHeaderRight).performClick();
        // A snapshot path that points to no file gives the "Attachment Error" toast and closes the
        // screen.
        assertEquals("Attachment Error", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isFinishing());

        // No snapshot extra at all follows the same path. This is the third toast of the test,
        // after the no-internet and attachment toasts, and the screen finishes.
        Activity noSnapshot = Robolectric.buildActivity(EmailActivity.class).setup().get();
        type(noSnapshot, R.id.edit_email_to, "mayor@example.com");
        type(noSnapshot, R.id.edit_email_msg, "Dark crossing");
        noSnapshot.findViewById(R.id.txtHeaderRight).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(noSnapshot.isFinishing());
    }
}
