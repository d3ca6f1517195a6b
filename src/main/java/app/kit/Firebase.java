/*
 * Sends Firebase Analytics events that are meant to be logged at most once while their stored flag
 * remains. Each OneTimeEvent constant carries an event name. Sending checks a SimpleSettings
 * boolean keyed by ID, the event name and ".sent", and returns early if that flag is set.
 * Otherwise it logs the event with at most one string parameter and then sets the flag. The flag
 * is written only after logEvent returns, so an exception during logging leaves the event eligible
 * to be sent again.
 */
package app.kit;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.App;

import com.google.firebase.analytics.FirebaseAnalytics;

import d.sp.simplesettings.SimpleSettingsProvider.SimpleSettings;

/**
 * Helpers and utils for Firebase.
 */
public final class Firebase {
    private static final String ID = "f5920b32-65f4c183-844dfe7c-9543c483.Firebase";
    /**
     * Of these limits, only MAX_STRING_PARAM_LEN is applied in this class.
     */
    public static final int MAX_EVENT_NAME_LEN = 40;
    public static final int MAX_PARAM_NAME_LEN = 40;
    public static final int MAX_STRING_PARAM_LEN = 100;

    public enum OneTimeEvent {
        USER_SAW_3_INTERSTITIALS("user_saw_3_interstitials"),
        USER_SAW_5_INTERSTITIALS("user_saw_5_interstitials"),
        USER_SAW_10_INTERSTITIALS("user_saw_10_interstitials"),
        USER_KEPT_APP_FOR_3PLUS_DAYS("user_kept_app_for_3plus_days"),
        USER_KEPT_APP_FOR_10PLUS_DAYS("user_kept_app_for_10plus_days"),
        USER_KEPT_APP_OPEN_5_MINS("user_kept_app_open_5_mins"),
        USER_KEPT_APP_OPEN_10_MINS("user_kept_app_open_10_mins"),
        USER_ADD_FAVORITE_METRONOME("user_add_favorite_metronome"),
        USER_OPEN_APP_3RD_TIME("user_open_app_3rd_time"),
        METRONOMO_PURCHASE_REMOVE_ADS("metronomo_purchase_remove_ads");

        private final String eventName;

        OneTimeEvent(final String eventName) {
            this.eventName = eventName;
        }

        public void send(final Context context) {
            // With a null name and value no Bundle is built, and the event is logged with null
            // params.
            sendWithData(context, null, null);
        }

        public void sendWithData(final Context context, final String paramName, final String paramValue) {
            // Each constant gets its own flag key, so events are tracked separately; changing an
            // eventName creates a new key, and that event would be sent again.
            final String key = ID + "." + eventName + ".sent";
            if (SimpleSettings.getBoolean(context, key, false)) {
                return; // already sent
            }

            Bundle params = null;
            // A parameter is attached only when both its name and value are non-null; the name
            // itself is not shortened.
            if (paramName != null && paramValue != null) {
                params = new Bundle();
                // Values longer than MAX_STRING_PARAM_LEN (100) are cut to their first 100
                // characters.
                String s = paramValue.length() > Firebase.MAX_STRING_PARAM_LEN
                        ? paramValue.substring(0, Firebase.MAX_STRING_PARAM_LEN) : paramValue;
                params.putString(paramName, s);
            }

            final FirebaseAnalytics fba = FirebaseAnalytics.getInstance(context);
            Log.d(App.TAG, ID + " -> sending event: " + eventName);
            fba.logEvent(eventName, params);

            SimpleSettings.setValue(context, key, true);
        }
    }

    private Firebase() {
    }
}
