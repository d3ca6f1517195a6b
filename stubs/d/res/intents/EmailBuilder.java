// A small replacement for the outside library d.res, written from its callers.
package d.res.intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the user's choice of email app with a new message.
 */
public class EmailBuilder {

    private final Context context;

    private final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

    public EmailBuilder(Context context) {
        this.context = context;
    }

    public EmailBuilder addRecipients(String... recipients) {
        String[] old = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String[] all = old == null ? recipients : new String[old.length + recipients.length];
        if (old != null) {
            System.arraycopy(old, 0, all, 0, old.length);
            System.arraycopy(recipients, 0, all, old.length, recipients.length);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, all);
        return this;
    }

    public EmailBuilder setSubject(String subject) {
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return this;
    }

    /**
     * Starts the chooser; without any app to take it, only a warning is logged.
     */
    public void start() {
        try {
            context.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Log.w("EmailBuilder", e.getMessage(), e);
        }
    }
}
