/*
 * Shows the rating layout as an alert dialog with a rate button and a cancel button, and handles
 * its own buttons. The constructor registers the fragment itself by ID, so Fad7 routes the button
 * messages back to handleFad7Msg. That method acts only on the positive button (-3): it records
 * the acceptance in AppSettings and opens the store URL. The cancel button (-4) is ignored.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.App;
import app.R;
import app.kit.AppSettings;

import d.fad7.Fad7;
import d.fad7.Fad7Handler;

/**
 * Dialog asking the user to rate the app. Accepting (message -3) records it and opens the app's
 * store page.
 */
public final class RatingFragment extends BaseFragment implements Fad7Handler {
    private static final String ID = "97f10175-dae2467a-a4cf7b5a-bdb3b878.RatingFragment";

    public RatingFragment() {
        setPositiveButton(R.string.cmd__rate);
        setNegativeButton(android.R.string.cancel);
        addFad7Handlers(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any other inflater gets null, so only the dialog's view is inflated.
        return Fad7.isUsedForAlertDialog(inflater) ? inflater.inflate(R.layout.fragment__rating, container, false) : null;
    }

    @NonNull
    @Override
    public String fad7HandlerId() {
        // This must equal the ID stored by addFad7Handlers, since Fad7 finds handlers by comparing
        // these strings.
        return ID;
    }

    @Override
    public void handleFad7Msg(@NonNull Fad7 fad7, String taskId, @NonNull Message message) {
        if (message.what == -3) {
            // This is recorded before the launch, so acceptance is kept even when no app opens the
            // link and the exception is only logged.
            AppSettings.setUserAcceptedToRateApp(getContext(), true);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.URL_GOOGLE_PLAY_STORE_APP)));
            } catch (ActivityNotFoundException ani) {
                Log.e(App.TAG, ani.getMessage(), ani);
            }
        }
    }
}
