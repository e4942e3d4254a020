/*
 * Lets the user write an email around a map snapshot whose file path arrives in the starting
 * intent under "key.mapSnapshotPath". When the device has internet, the header's right button runs
 * validateData. It gathers every problem with the To, Cc, Bcc and message fields into one
 * newline-separated alert. When all fields pass, it builds an ACTION_SEND intent with the snapshot
 * attached and opens a chooser. When the chooser returns with request code 10001, an email-sent
 * alert appears. getDataFromIntent has to run before initializeView, because the preview image is
 * loaded from the path it stores.
 */
package txl.com.actionaid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import txl.com.actionaid.CONSTANTS.ApplicationClass;
import txl.com.actionaid.CONSTANTS.Enum.AlertPurpose;
import txl.com.actionaid.utils.Utility;
import txl.com.actionaid.views.GlobalHeader;

public class EmailActivity extends Activity implements View.OnClickListener
{

    String name = "EmailActivity";
    private Tracker mTracker;
    GlobalHeader globalHeader;
    EditText editEmailTo, editEmailMsg, editEmailCc, editEmailBcc, editEmailSubject;
    TextView txtEmailCc;
    ImageView imgEmailAttachment;
    RelativeLayout relEmailBcc, relEmailTo;
    View viewDividerBcc;
    /**
     * Path of the snapshot file; it stays null when the intent lacks the extra, and a null path
     * later stops the email from being offered.
     */
    String emailAttachmentPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationClass application = (ApplicationClass) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        setContentView(R.layout.activity_email);
        getDataFromIntent();
        initializeView();
    }

    private void getDataFromIntent()
    {
        if (getIntent() != null && getIntent().hasExtra("key.mapSnapshotPath"))
        {
            emailAttachmentPath = getIntent().getStringExtra("key.mapSnapshotPath");
        }
    }

    private void initializeView()
    {
        globalHeader = (GlobalHeader) findViewById(R.id.rel_global_header);
        // Only the header's right text view is wired to onClick, where it acts as the send button.
        globalHeader.findViewById(R.id.txtHeaderRight).setOnClickListener(this);
        editEmailTo = (EditText) findViewById(R.id.edit_email_to);
        editEmailMsg = (EditText) findViewById(R.id.edit_email_msg);
        editEmailCc = (EditText) findViewById(R.id.edit_email_cc);
        editEmailBcc = (EditText) findViewById(R.id.edit_email_bcc);
        editEmailSubject = (EditText) findViewById(R.id.edit_email_subject);
        txtEmailCc = (TextView) findViewById(R.id.txt_email_cc);
        relEmailBcc = (RelativeLayout) findViewById(R.id.rel_email_bcc);
        relEmailTo = (RelativeLayout) findViewById(R.id.rel_email_to);
        viewDividerBcc = findViewById(R.id.view_divider_bcc);


        // Touching Cc reveals the Bcc row and its divider and sets the Cc label from resources.
        // Returning false leaves the touch to the EditText, so it still gains focus.
        editEmailCc.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                relEmailBcc.setVisibility(View.VISIBLE);
                viewDividerBcc.setVisibility(View.VISIBLE);
                txtEmailCc.setText(getString(R.string.email_cc));
                return false;
            }
        });

        // Touching To clears its hint, and nothing in this class restores the hint.
        editEmailTo.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                editEmailTo.setHint("");
                return false;
            }
        });

        // A touch anywhere on the To row clears the hint and moves focus into the To field, so the
        // whole row works as the field's target.
        relEmailTo.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                editEmailTo.setHint("");
                editEmailTo.requestFocus();
                return false;
            }
        });


        imgEmailAttachment = (ImageView) findViewById(R.id.img_email_attachment);
        // The preview is loaded through a file URI only when the path is non-null and non-empty.
        if (emailAttachmentPath != null && emailAttachmentPath.length() > 0)
        {
            imgEmailAttachment.setImageURI(Uri.fromFile(new File(emailAttachmentPath)));
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.txtHeaderRight:
                // Validation and sending run only when Utility.checkInternet reports a connection;
                // otherwise a short toast asks the user to check it. The boolean returned by
                // validateData is not used here.
                if (Utility.checkInternet(this))
                    validateData();
                else
                    Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Returns true when every field passes. The first failure starts the message and each later
     * one is appended after a newline. With an empty To and a malformed Cc, the alert reads the
     * receiver message, a newline, then the invalid-Cc message.
     */
    private boolean validateData()
    {
        boolean isIncomplete = false;
        String messages = "";
        // To is mandatory: an empty field gives the missing-receiver message, and only a non-empty
        // value is checked for email format.
        if (editEmailTo.getText() == null || editEmailTo.getText().toString() == null || editEmailTo.getText().toString().length() <= 0)
        {
            if (isIncomplete)
                messages = messages + "\n" + getString(R.string.email_receiver);
            else
            {
                isIncomplete = true;
                messages = getString(R.string.email_receiver);
            }
        }
        else if (!Utility.isValidEmail(editEmailTo.getText()))
        {
            if (isIncomplete)
                messages = messages + "\n" + getString(R.string.invalid_email_receiver);
            else
            {
                isIncomplete = true;
                messages = getString(R.string.invalid_email_receiver);
            }
        }


        // Cc and Bcc are optional; each fails only when it is non-empty and Utility.isValidEmail
        // rejects its whole text.
        if ((editEmailCc.getText() != null && editEmailCc.getText().length() > 0) && !Utility.isValidEmail(editEmailCc.getText()))
        {
            if (isIncomplete)
                messages = messages + "\n" + getString(R.string.invalid_email_cc);
            else
            {
                isIncomplete = true;
                messages = getString(R.string.invalid_email_cc);
            }
        }


        if ((editEmailBcc.getText() != null && editEmailBcc.getText().length() > 0) && !Utility.isValidEmail(editEmailBcc.getText()))
        {
            if (isIncomplete)
                messages = messages + "\n" + getString(R.string.invalid_email_bcc);
            else
            {
                isIncomplete = true;
                messages = getString(R.string.invalid_email_bcc);
            }
        }

        // The message body is mandatory; the subject is never validated.
        if (editEmailMsg.getText() == null || editEmailMsg.getText().toString() == null || editEmailMsg.getText().toString().length() <= 0)
        {
            if (isIncomplete)
                messages = messages + "\n" + getString(R.string.email_message);
            else
            {
                isIncomplete = true;
                messages = getString(R.string.email_message);
            }
        }

        // All failures are shown at once under the correct-the-following title; nothing is sent in
        // that case.
        if (isIncomplete)
            Utility.showInfoAlertBox(this, AlertPurpose.EMAIL_VALIDATION, getString(R.string.correct_the_following), messages, false);
        else
        {


            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // The message/rfc822 type narrows the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            // Recipient extras take String arrays; the whole field text becomes a single element,
            // and Cc and Bcc are passed the same way below.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{editEmailTo.getText().toString()});
            // An empty subject falls back to a default subject from resources.
            if (editEmailSubject != null && editEmailSubject.getText() != null && editEmailSubject.getText().length() > 0)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, editEmailSubject.getText().toString());
            else
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_message));

            emailIntent.putExtra(Intent.EXTRA_TEXT, editEmailMsg.getText().toString());

            if (editEmailCc.getText() != null && editEmailCc.getText().length() > 0)
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{editEmailCc.getText().toString()});
            if (editEmailBcc.getText() != null && editEmailBcc.getText().length() > 0)
                emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{editEmailBcc.getText().toString()});


            // The attachment is required. A null path, a missing file or an unreadable file shows
            // a toast, closes this screen and returns false even though every field passed, so no
            // email is offered.
            final File file = emailAttachmentPath == null ? null : new File(emailAttachmentPath);
            if (file == null || !file.exists() || !file.canRead())
            {
                Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
            // The snapshot is shared through EXTRA_STREAM as a file URI built from its path.
            Uri uri = Uri.fromFile(file);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // Request code 10001 ties the chooser's return to onActivityResult.
            startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.email_title)), 10001);

        }

        // Reached after validation failed, returning false, or after the chooser was started,
        // returning true.
        return !isIncomplete;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not examined, so the sent alert appears whenever the chooser returns with
        // this request code.
        if(requestCode == 10001)
        {
            Utility.showInfoAlertBox(this, AlertPurpose.EMAIL_SENT, getString(R.string.email_sent), null, true);
        }

    }
}
